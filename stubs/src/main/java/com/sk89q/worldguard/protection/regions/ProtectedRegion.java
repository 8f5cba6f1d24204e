// Stand-in for WorldGuard's ProtectedRegion: not the real API, only what this project calls. Host
// side: a cuboid with inclusive bounds.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtectedRegion {
	private final String id;
	private final int minX, minY, minZ, maxX, maxY, maxZ;
	private final Map<Flag<?>, Object> flags = new ConcurrentHashMap<Flag<?>, Object>();
	private final DefaultDomain owners = new DefaultDomain();

	/**
	 * Unlike WorldGuard, where ProtectedRegion is abstract and a cuboid is a ProtectedCuboidRegion
	 * built from two vector corners, this stub is one concrete cuboid built from two int corners
	 * in either order.
	 */
	public ProtectedRegion(String id, int x1, int y1, int z1, int x2, int y2, int z2) {
		this.id = id;
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		minZ = Math.min(z1, z2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
		maxZ = Math.max(z1, z2);
	}

	public String getId() {
		return id;
	}

	public boolean contains(int x, int y, int z) {
		return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
	}

	@SuppressWarnings("unchecked")
	public <T extends Flag<V>, V> V getFlag(T flag) {
		return (V) flags.get(flag);
	}

	/** A null value removes the flag. */
	public <T extends Flag<V>, V> void setFlag(T flag, V value) {
		if(value == null)
			flags.remove(flag);
		else
			flags.put(flag, value);
	}

	public Map<Flag<?>, Object> getFlags() {
		return flags;
	}

	public DefaultDomain getOwners() {
		return owners;
	}
}
