// Stand-in for the Paper API (org.bukkit.generator.WorldInfo).
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
}
