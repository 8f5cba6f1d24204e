// Stand-in for WorldGuard's Flag: not the real API, only what this project calls.
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.command.CommandSender;

public abstract class Flag<T> {
	private final String name;

	public Flag(String name) {
		this.name = name;
	}

	/** Host side: the name the flag command knows it by. */
	public String getName() {
		return name;
	}

	public abstract T parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat;

	public abstract T unmarshal(Object object);

	public abstract Object marshal(T value);
}
