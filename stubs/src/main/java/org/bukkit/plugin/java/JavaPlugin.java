// Stand-in for the Paper API (org.bukkit.plugin.java.JavaPlugin): as in Bukkit, its fields come from
// the PluginClassLoader that defined the plug-in, before the subclass constructor runs.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final PluginClassLoader classLoader;
    private boolean enabled;

    protected JavaPlugin() {
        if (!(getClass().getClassLoader() instanceof PluginClassLoader loader))
            throw new IllegalStateException("JavaPlugin requires " + PluginClassLoader.class.getName());
        this.classLoader = loader;
    }

    @Override public Server getServer() { return classLoader.server; }
    @Override public File getDataFolder() { return classLoader.dataFolder; }
    @Override public String getName() { return classLoader.name; }
    @Override public boolean isEnabled() { return enabled; }
    protected final ClassLoader getClassLoader() { return classLoader; }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Called by the server as it enables and disables the plug-in. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public void onEnable() {}

    public void onDisable() {}

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // Returns the first loaded plug-in that is an instance of clazz; Bukkit's finds it through
        // the class's own PluginClassLoader.
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins())
            if (clazz.isInstance(plugin)) return clazz.cast(plugin);
        throw new IllegalArgumentException(clazz.getName() + " is not a loaded plug-in");
    }
}
