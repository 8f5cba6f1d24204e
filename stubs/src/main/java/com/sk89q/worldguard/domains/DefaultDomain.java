// Stand-in for WorldGuard's DefaultDomain (a region's owners): not the real API, only what this
// project calls. Names are kept in the order they were added.
package com.sk89q.worldguard.domains;

import com.sk89q.worldguard.LocalPlayer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultDomain {
	private final Set<String> players = new CopyOnWriteArraySet<String>();
	private final Set<String> groups = new CopyOnWriteArraySet<String>();

	public Set<String> getPlayers() {
		return players;
	}

	public Set<String> getGroups() {
		return groups;
	}

	public void addPlayer(LocalPlayer player) {
		players.add(player.getName());
	}

	public void removePlayer(LocalPlayer player) {
		players.remove(player.getName());
	}

	public void addGroup(String group) {
		groups.add(group);
	}

	public void removeGroup(String group) {
		groups.remove(group);
	}
}
