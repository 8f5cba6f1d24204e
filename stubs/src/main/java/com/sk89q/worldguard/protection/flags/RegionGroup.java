// Stand-in for WorldGuard's RegionGroup: not the real API; this project only names the type.
package com.sk89q.worldguard.protection.flags;

public enum RegionGroup {
	MEMBERS, OWNERS, ALL
}
