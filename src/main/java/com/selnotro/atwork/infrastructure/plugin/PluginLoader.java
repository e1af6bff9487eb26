package com.selnotro.atwork.infrastructure.plugin;

import com.selnotro.atwork.infrastructure.utils.exception.PluginLoadException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads plugins, the device's add-ons that the app reaches through an interface of its own: a
 * plugin class is made once by its name and kept under each interface that it implements.
 */
public class PluginLoader {

    private static final Map<Class<?>, Object> PLUGINS = new ConcurrentHashMap<>();

    public static void registerPlugin(String className) throws PluginLoadException {
        try {
            // The class needs a no-argument constructor this code may call. A private or missing
            // one fails here and is wrapped below.
            Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
            // getInterfaces lists only the interfaces the class names itself, not its
            // superclass's. A later plugin with the same interface replaces the earlier one.
            for (Class<?> type : plugin.getClass().getInterfaces()) {
                PLUGINS.put(type, plugin);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new PluginLoadException("Cannot load plugin " + className, e);
        }
    }

    public static Object getPlugin(Class<?> type) throws PluginLoadException {
        // The key must be the exact interface class the plugin named.
        Object plugin = PLUGINS.get(type);
        if (plugin == null) {
            throw new PluginLoadException("No plugin offers " + type.getName(), null);
        }
        return plugin;
    }
}
