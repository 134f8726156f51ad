// Stand-in for Bukkit's Plugin: the type under which bStats and the stand-in server keep a plug-in.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
