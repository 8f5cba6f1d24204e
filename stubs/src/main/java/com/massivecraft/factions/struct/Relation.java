// Stand-in for Factions' Relation: not the real API, only what this project calls.
package com.massivecraft.factions.struct;

public enum Relation {
	MEMBER, ALLY, NEUTRAL, ENEMY;

	public boolean isAlly() {
		return this == ALLY;
	}

	public boolean isEnemy() {
		return this == ENEMY;
	}
}
