// Stand-in for the Paper API (org.bukkit.plugin.Plugin).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();
    InputStream getResource(String filename);
    String getName();
    Logger getLogger();
    Server getServer();
    boolean isEnabled();
}
