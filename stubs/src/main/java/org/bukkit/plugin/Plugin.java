// Stand-in for the Paper API (org.bukkit.plugin.Plugin).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;

/**
 * Fewer methods than Paper's Plugin.
 */
public interface Plugin {
    File getDataFolder();
    InputStream getResource(String filename);
    String getName();
    Server getServer();
    boolean isEnabled();
}
