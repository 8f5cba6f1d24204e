// Stand-in for WorldGuard's IntegerFlag: not the real API, only what this project calls.
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.command.CommandSender;

public class IntegerFlag extends Flag<Integer> {
	public IntegerFlag(String name) {
		super(name);
	}

	@Override
	public Integer parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		try {
			return Integer.valueOf(input.trim());
		} catch(NumberFormatException e) {
			throw new InvalidFlagFormat("Not a whole number: " + input);
		}
	}

	@Override
	public Integer unmarshal(Object object) {
		return object instanceof Number ? ((Number) object).intValue() : null;
	}

	@Override
	public Object marshal(Integer value) {
		return value;
	}
}
