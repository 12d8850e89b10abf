package de.galraro.pegasus.api.util.doc;

import de.galraro.pegasus.api.util.peach.DummyHolidayManager;
import de.galraro.pegasus.api.util.peach.HolidayManagerLoader;
import de.galraro.pegasus.api.vo.doc.MethodDescription;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 
 * Holder for pegasus functions documentation.
 * Loads the documentation from the properties file supplied
 * by Pegasus or uses empty docs if file was not found.
 * 
 * @see MethodDescriptionDocletBuilder
 */
public class PegasusFunctionsDocumentation {
    private static final Logger LOG = LogManager.getLogger(PegasusFunctionsDocumentation.class);
    
    /**
     * Reads method descriptions from supplied properties file.
     * If an error was found or the properties list is empty,
     * an empty list is returned.
     * 
     * @return the method descriptions or empty list.
     */
    public static ArrayList<MethodDescription> readMethodDescriptions() {
        ArrayList<MethodDescription> docs = new ArrayList<>();
        Properties properties = new Properties();
        
        InputStream propertiesStream = null;
        try {
        	ClassLoader clsLoader = Thread.currentThread().getContextClassLoader();
			// The same path the doclet writes to is read back from the classpath.
			URL resource = clsLoader.getResource(MethodDescriptionDocletBuilder.PACKAGE_PATH);
			if (resource == null) {
				propertiesStream = PegasusFunctionsDocumentation.class.getResourceAsStream(MethodDescriptionDocletBuilder.PACKAGE_PATH);
			} else {
				propertiesStream = resource.openStream();
			}
        	
        	if (propertiesStream != null)
        		properties.load(propertiesStream);
        } catch (IOException e) {
            LOG.error("Unable to read pegasus functions doc.", e);
		} finally {
			if (propertiesStream != null)
				try {
					propertiesStream.close();
				} catch (IOException e) {
				}
		}
        
        // A missing or unreadable file gives an empty list instead of an error.
        if (properties.isEmpty())
            return docs;
        
        // Functions flagged as requiring peach are hidden when only the dummy holiday manager is
        // present.
        boolean hasPeach = !(HolidayManagerLoader.getHolidayManager() instanceof DummyHolidayManager);
        
        // A non-numeric count throws NumberFormatException; a missing count reads as zero entries.
        int methodCount = Integer.parseInt(properties.getProperty("method_count", "0"));
        for (int i = 0; i < methodCount; ++i) {
            MethodDescription md = new MethodDescription();
            md.fromProperties(Integer.toString(i), properties);
            if (hasPeach || !md.isRequiresPeach())
                docs.add(md);
        }
        
        return docs;
    }
}
