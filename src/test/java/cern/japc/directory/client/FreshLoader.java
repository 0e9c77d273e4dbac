package cern.japc.directory.client;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a class anew, in its own class loader, while a system property is set, so that settings the class reads
 * once when it is loaded see that property.
 */
final class FreshLoader {

    private FreshLoader() {
    }

    /**
     * Calls the named method on a new instance of the class, loaded anew while the property is set.
     */
    static Object callWith(String property, String className, String methodName, Object... args) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        System.setProperty(property, "true");
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Class<?> type = Class.forName(className, true, loader);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName)) {
                    return method.invoke(type.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new NoSuchMethodException(methodName);
        } finally {
            System.clearProperty(property);
        }
    }
}
