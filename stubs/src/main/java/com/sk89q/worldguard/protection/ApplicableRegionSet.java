// Stand-in for WorldGuard's ApplicableRegionSet: not the real API, only what this project calls.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;

public class ApplicableRegionSet {
	private final List<ProtectedRegion> regions;

	public ApplicableRegionSet(List<ProtectedRegion> regions) {
		this.regions = regions;
	}

	/** True when a region sets the flag ALLOW and none DENY; when none sets it, the flag's default. */
	public boolean allows(StateFlag flag) {
		boolean allowed = false;
		for(ProtectedRegion region : regions) {
			StateFlag.State state = region.getFlag(flag);
			if(state == StateFlag.State.DENY)
				return false;
			allowed |= state == StateFlag.State.ALLOW;
		}
		return allowed || flag.getDefault();
	}

	/** Host side. */
	public int size() {
		return regions.size();
	}
}
