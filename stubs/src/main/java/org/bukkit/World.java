// Stand-in for a Bukkit world: not the real API, only what this project calls.
package org.bukkit;

public class World {
	private final String name;

	/** Host side: worlds are made by {@link Server#createWorld(String)}. */
	World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
