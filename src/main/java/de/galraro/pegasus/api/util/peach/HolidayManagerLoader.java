/*
 * Lazily picks one PegasusHolidayManager for the whole process. If the peach HolidayManager class
 * is on the classpath, it creates PeachHolidayManager by reflection; otherwise, or if that
 * creation fails, it uses DummyHolidayManager. The choice is cached in a static field, so every
 * later call returns the same instance.
 */
package de.galraro.pegasus.api.util.peach;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HolidayManagerLoader {

    private static final Logger LOG = LogManager.getLogger(HolidayManagerLoader.class);

    /**
     * Null until the first getHolidayManager call; once set it is never replaced, even when the
     * dummy was chosen.
     */
    private static PegasusHolidayManager holidayManager;

    /**
     * Synchronized so that concurrent first calls cannot both run detection and create two
     * instances.
     */
    public static synchronized  PegasusHolidayManager getHolidayManager() {
        if (holidayManager == null) {
            try {
                // Only a probe: success means the peach classes can be resolved, and the loaded
                // class itself is not kept.
                Class.forName("de.hsc.peach.bo.HolidayManager");
                LOG.debug("Found peach in classpath");
                // Loaded by name rather than referenced directly, so this loader has no
                // compile-time link to the class that imports peach types.
                Class<? extends PegasusHolidayManager> phmCls = (Class<? extends PegasusHolidayManager>)Class.forName(HolidayManagerLoader.class.getPackageName()+".PeachHolidayManager");
                try {
                    holidayManager = phmCls.getConstructor().newInstance();
                    LOG.debug("relay for peach loaded.");
                } catch (Throwable t) {
                    LOG.error("Unable to load peach holiday manager. No holiday functions available",t);
                    holidayManager = new DummyHolidayManager();
                }
            } catch (ClassNotFoundException e) {
                LOG.debug("No peach in classpath. No holiday functions available");
                holidayManager = new DummyHolidayManager();
            }
        }
        return holidayManager;
    }

}
