/*
 * Singleton front for the door-access plugin. Each call first makes sure the plugin implementation
 * has been registered and fetched through PluginLoader, then forwards the call to it. The loaded
 * plugin is kept in a static field shared by all callers.
 */
package com.selnotro.atwork.modules.deling;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.deling.DelingOpenDoorAction;
import com.selnotro.atwork.infrastructure.model.deling.DelingReadRecordsAction;
import com.selnotro.atwork.infrastructure.plugin.PluginLoader;
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingInitCallback;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingOpenDoorCallback;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingReadRecordsCallback;
import com.selnotro.atwork.infrastructure.utils.exception.PluginLoadException;

public final class DelingService implements IDelingPlugin {
    public static final DelingService INSTANCE = new DelingService();
    /**
     * stays null until a load succeeds
     */
    private static IDelingPlugin plugin;

    private DelingService() {
    }

    /**
     * loads only while plugin is null; a PluginLoadException is printed and leaves the field null,
     * so the next call tries to load again
     */
    private final void loadPlugin() {
        if (plugin == null) {
            try {
                PluginLoader.registerPlugin("com.workplus.deling.plugin.DelingPlugin");
                plugin = (IDelingPlugin) PluginLoader.getPlugin(IDelingPlugin.class);
            } catch (PluginLoadException e) {
                e.printStackTrace();
            }
        }
    }

    @Override // com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin
    public void initPlugin(Context context, DelingInitCallback listener) {
        loadPlugin();
        // read into a local before the null check; when no plugin could be loaded the call is
        // skipped and the listener is never called back
        IDelingPlugin iDelingPlugin = plugin;
        if (iDelingPlugin != null) {
            iDelingPlugin.initPlugin(context, listener);
        }
    }

    @Override // com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin
    public void openDoor(Context context, DelingOpenDoorAction delingOpenDoorAction, DelingOpenDoorCallback listener) {
        loadPlugin();
        // same pattern as initPlugin: with no plugin, the open-door request and its callback are
        // dropped
        IDelingPlugin iDelingPlugin = plugin;
        if (iDelingPlugin != null) {
            iDelingPlugin.openDoor(context, delingOpenDoorAction, listener);
        }
    }

    @Override // com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin
    public void readRecords(Context context, DelingReadRecordsAction delingReadRecordsAction, DelingReadRecordsCallback listener) {
        loadPlugin();
        // same pattern as initPlugin: with no plugin, the read-records request and its callback
        // are dropped
        IDelingPlugin iDelingPlugin = plugin;
        if (iDelingPlugin != null) {
            iDelingPlugin.readRecords(context, delingReadRecordsAction, listener);
        }
    }
}
