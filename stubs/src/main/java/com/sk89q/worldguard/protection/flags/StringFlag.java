// Stand-in for WorldGuard's StringFlag: not the real API, only what this project calls.
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.command.CommandSender;

public class StringFlag extends Flag<String> {
	public StringFlag(String name) {
		super(name);
	}

	@Override
	public String parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) {
		return input;
	}

	@Override
	public String unmarshal(Object object) {
		return object instanceof String ? (String) object : null;
	}

	@Override
	public Object marshal(String value) {
		return value;
	}
}
