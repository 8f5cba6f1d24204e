// Stand-in for the WorldGuard plug-in: not the real API, only what this project calls, plus the host
// side: the flags it knows and the admin's "/region flag <region> <flag> <value>".
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.InvalidFlagFormat;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
	private final Map<World, RegionManager> managers = new HashMap<World, RegionManager>();
	private final List<Flag<?>> flags = new ArrayList<Flag<?>>();

	public RegionManager getRegionManager(World world) {
		if(!managers.containsKey(world))
			managers.put(world, new RegionManager());
		return managers.get(world);
	}

	public LocalPlayer wrapPlayer(Player player) {
		return new LocalPlayer(player);
	}

	/** Host side: makes a flag known to the flag command. */
	public void addFlag(Flag<?> flag) {
		flags.add(flag);
	}

	/** Host side: the known flag of that name, or null. */
	public Flag<?> getFlag(String name) {
		for(Flag<?> flag : flags)
			if(flag.getName().equalsIgnoreCase(name))
				return flag;
		return null;
	}

	/** Host side: "/region flag <region> <flag> <value>"; false and a message to the sender when refused. */
	public boolean flagCommand(CommandSender sender, World world, String regionId, String flagName, String value) {
		ProtectedRegion region = getRegionManager(world).getRegion(regionId);
		Flag<?> flag = getFlag(flagName);
		if(region == null || flag == null) {
			sender.sendMessage("Unknown " + (region == null ? "region " + regionId : "flag " + flagName));
			return false;
		}
		try {
			setParsed(region, flag, sender, value);
		} catch(InvalidFlagFormat e) {
			sender.sendMessage(e.getMessage());
			return false;
		}
		sender.sendMessage("Region flag '" + flag.getName() + "' set.");
		return true;
	}

	private <V> void setParsed(ProtectedRegion region, Flag<V> flag, CommandSender sender, String value) throws InvalidFlagFormat {
		region.setFlag(flag, flag.parseInput(this, sender, value));
	}
}
