// Stand-in for the Spout plug-in class: not the real API; this project only looks it up by name and type.
package org.getspout.spout;

import org.bukkit.plugin.java.JavaPlugin;

public class Spout extends JavaPlugin {
}
