package cern.japc.directory.client;

import java.io.InputStream;

/**
 * Loads a class anew while a system property is set, so that settings the class reads once when it is loaded see
 * that property. Only the class (and its nested classes) is loaded anew; all others are shared with the test.
 */
final class FreshLoader {

    private FreshLoader() {
    }

    @SuppressWarnings("unchecked")
    static <T> T newInstanceWith(String property, Class<? extends T> type) throws Exception {
        ClassLoader parent = type.getClassLoader();
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith(type.getName())) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] code = in.readAllBytes();
                        return defineClass(name, code, 0, code.length);
                    } catch (Exception e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        System.setProperty(property, "true");
        try {
            return (T) Class.forName(type.getName(), true, loader).getDeclaredConstructor().newInstance();
        } finally {
            System.clearProperty(property);
        }
    }
}
