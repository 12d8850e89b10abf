package de.galraro.pegasus.api.util.peach;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * A class loader over the test class path that does not find the PEACH classes, as on a class
 * path without PEACH.
 */
public final class WithoutPeach {

    public static ClassLoader classLoader() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Paths.get(entry).toUri().toURL());
        }
        // The platform loader as parent keeps the application class path out of delegation, so
        // every class here is loaded from these URLs.
        return new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Refused before any delegation, so no PEACH class can load through this loader.
                if (name.startsWith("de.hsc.peach.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
    }
}
