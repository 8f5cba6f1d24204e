// Stand-in for a Factions faction: not the real API, only what this project calls, plus the host
// side setRelation.
package com.massivecraft.factions;

import com.massivecraft.factions.struct.Relation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class Faction {
	private final String tag;
	private final Map<Faction, Relation> relations = new ConcurrentHashMap<Faction, Relation>();
	final Set<FPlayer> members = new CopyOnWriteArraySet<FPlayer>();

	Faction(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public String getAccountId() {
		return "faction-" + tag;
	}

	/** MEMBER for itself, NEUTRAL for null or unset, else the relation set between the two. */
	public Relation getRelationTo(Faction other) {
		if(other == this)
			return Relation.MEMBER;
		Relation relation = other == null ? null : relations.get(other);
		return relation == null ? Relation.NEUTRAL : relation;
	}

	/** Host side: sets the relation both ways. */
	public void setRelation(Faction other, Relation relation) {
		relations.put(other, relation);
		other.relations.put(this, relation);
	}

	public List<FPlayer> getFPlayersWhereOnline(boolean online) {
		List<FPlayer> found = new ArrayList<FPlayer>();
		for(FPlayer member : members)
			if((member.getPlayer() != null) == online)
				found.add(member);
		return found;
	}

	/** To each online member. */
	public void sendMessage(String message) {
		for(FPlayer member : getFPlayersWhereOnline(true))
			member.getPlayer().sendMessage(message);
	}
}
