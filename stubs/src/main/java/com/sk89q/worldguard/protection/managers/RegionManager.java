// Stand-in for WorldGuard's RegionManager (one per world): not the real API, only what this project
// calls, plus the host side addRegion.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public class RegionManager {
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();

	/** Host side. */
	public ProtectedRegion addRegion(ProtectedRegion region) {
		regions.put(region.getId(), region);
		return region;
	}

	public ProtectedRegion getRegion(String id) {
		return regions.get(id);
	}

	public Map<String, ProtectedRegion> getRegions() {
		return regions;
	}

	public ApplicableRegionSet getApplicableRegions(Location location) {
		List<ProtectedRegion> found = new ArrayList<ProtectedRegion>();
		for(ProtectedRegion region : regions.values())
			if(region.contains(location.getBlockX(), location.getBlockY(), location.getBlockZ()))
				found.add(region);
		return new ApplicableRegionSet(found);
	}

	/** How many regions contain the player's position. */
	public int getRegionCountOfPlayer(LocalPlayer player) {
		return getApplicableRegions(player.getPlayer().getLocation()).size();
	}
}
