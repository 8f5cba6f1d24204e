// Stand-in for Factions' faction registry: not the real API, only what this project calls, plus the
// host side create.
package com.massivecraft.factions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Factions {
	public static final Factions i = new Factions();

	private final Map<String, Faction> factions = new ConcurrentHashMap<String, Faction>();

	public Collection<Faction> get() {
		return new ArrayList<Faction>(factions.values());
	}

	/** The faction with that tag, or null when unknown. */
	public Faction getByTag(String tag) {
		return factions.get(tag);
	}

	/** Host side. */
	public Faction create(String tag) {
		Faction faction = new Faction(tag);
		factions.put(tag, faction);
		return faction;
	}
}
