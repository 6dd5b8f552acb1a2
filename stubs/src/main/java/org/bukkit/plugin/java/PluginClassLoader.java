// Stand-in for the host's plug-in loader: a URLClassLoader over one plug-in jar (or class folder)
// that defines the plug-in's own classes itself, so each load of a plug-in gets fresh classes, and
// hands the plug-in its server, name and data folder as its JavaPlugin is constructed.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;

public class PluginClassLoader extends URLClassLoader {
    final Server server;
    final String name;
    final File dataFolder;

    public PluginClassLoader(URL source, ClassLoader parent, Server server, String name, File dataFolder) {
        super(new URL[]{source}, parent);
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    /** Public, so that a dependency loader can add jars to the plug-in's class path. */
    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(className)) {
            Class<?> found = findLoadedClass(className);
            if (found == null && findResource(className.replace('.', '/') + ".class") != null)
                found = findClass(className);
            if (found == null)
                return super.loadClass(className, resolve);
            if (resolve) resolveClass(found);
            return found;
        }
    }
}
