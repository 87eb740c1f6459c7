package com.talvora.syntheticafx;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Simple resource manager with no fall-back.
 */
public class ResourceManager {

    /**
     * One process-wide instance; the static methods are the only way to reach it.
     */
    private static ResourceManager manager = new ResourceManager();

    /**
     * A plain HashMap with no locking, so concurrent put and addBundle calls are not coordinated.
     */
    private HashMap<String, Object> map = new HashMap<>();

    private ResourceManager() {

    } 

    /**
     * Returns the value associated with the key or defaultValue if not found.
     * 
     * @param <T> the value type
     * @param key the key to look up
     * @param defaultValue the value returned if the key is not mapped
     * @return the mapped value or defaultValue
     */
    static public <T> T get(String key, T defaultValue) {

        return manager.getImpl(key, defaultValue);

    }

    /**
     * Maps the value to the key.
     * 
     * @param key the key
     * @param value the value
     */
    static public void put(String key, Object value) {

        manager.putImpl(key, value);

    }

    /**
     * Merges the contents of the resource bundle that has the same base name
     * to the manager using the JVM's current locale.
     * 
     * @param bundle the bundle base name
     */
    static public void addBundle(String bundle) {

        manager.addBundleImpl(bundle, null);

    }

    /**
     * Merges the contents of the resource bundle that has the same base name
     * to the manager using the specified locale.
     * 
     * @param bundle the bundle base name
     * @param locale the locale to use
     */
    static public void addBundle(String bundle, Locale locale) {

        manager.addBundleImpl(bundle, locale);

    }

    private <T> T getImpl(String key, T defaultValue) {

        T val = (T) map.get(key);

        // A stored null and a missing key look the same, and both return defaultValue. The cast is
        // unchecked, so a wrong T fails at the caller, not here.
        return val == null ? defaultValue : val;

    }

    private void putImpl(String key, Object value) {

        map.put(key, value);

    }

    private void addBundleImpl(String bundle, Locale locale) {

        // With no locale given, the JVM default is read when the bundle is added, not when values
        // are looked up later.
        if (locale == null) {

            locale = Locale.getDefault();

        }

        // Only .properties bundles are loaded; class-based bundles are never consulted. A missing
        // bundle throws MissingResourceException.
        ResourceBundle resBundle = ResourceBundle.getBundle(bundle, locale, 
                ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

        Enumeration<String> enumeration = resBundle.getKeys();

        while (enumeration.hasMoreElements()) {

            String key = enumeration.nextElement();

            // Every bundle value is stored as a String, even where put() stored other types.
            String value = resBundle.getString(key);

            // Existing entries take precedence over bundle values
            if (!map.keySet().contains(key)) {

                map.put(key, value);

            }

        }

    }

}
