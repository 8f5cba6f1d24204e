// Stand-in for WorldGuard's DoubleFlag: not the real API, only what this project calls.
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.command.CommandSender;

public class DoubleFlag extends Flag<Double> {
	public DoubleFlag(String name) {
		super(name);
	}

	@Override
	public Double parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		try {
			return Double.valueOf(input.trim());
		} catch(NumberFormatException e) {
			throw new InvalidFlagFormat("Not a number: " + input);
		}
	}

	@Override
	public Double unmarshal(Object object) {
		return object instanceof Number ? ((Number) object).doubleValue() : null;
	}

	@Override
	public Object marshal(Double value) {
		return value;
	}
}
