// Stand-in for the WGCustomFlags plug-in: not the real API, only what this project calls.
package com.mewin.WGCustomFlags;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;

import org.bukkit.plugin.java.JavaPlugin;

public class WGCustomFlagsPlugin extends JavaPlugin {
	/** Makes the flag known to WorldGuard's flag command. */
	public void addCustomFlag(Flag<?> flag) {
		((WorldGuardPlugin) getServer().getPluginManager().getPlugin("WorldGuard")).addFlag(flag);
	}
}
