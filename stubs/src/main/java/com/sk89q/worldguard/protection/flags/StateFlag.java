// Stand-in for WorldGuard's StateFlag: not the real API, only what this project calls.
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.command.CommandSender;

/**
 * Parses only allow or deny, where WorldGuard also reads "none" as no state; an unknown stored
 * state throws here instead of giving null.
 */
public class StateFlag extends Flag<StateFlag.State> {
	public enum State {
		ALLOW, DENY
	}

	private final boolean def;

	public StateFlag(String name, boolean def) {
		super(name);
		this.def = def;
	}

	public boolean getDefault() {
		return def;
	}

	@Override
	public State parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		for(State state : State.values())
			if(state.name().equalsIgnoreCase(input.trim()))
				return state;
		throw new InvalidFlagFormat("Expected allow or deny, not " + input);
	}

	@Override
	public State unmarshal(Object object) {
		return object == null ? null : State.valueOf(object.toString());
	}

	@Override
	public Object marshal(State value) {
		return value.name();
	}
}
