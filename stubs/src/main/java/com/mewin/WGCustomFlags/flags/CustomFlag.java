// Stand-in for WGCustomFlags' CustomFlag: not the real API, only what this project calls.
package com.mewin.WGCustomFlags.flags;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.RegionGroup;

public abstract class CustomFlag<T> extends Flag<T> {
	public CustomFlag(String name) {
		super(name);
	}

	public CustomFlag(String name, RegionGroup group) {
		super(name);
	}

	public abstract T loadFromDb(String dbValue);

	public abstract String saveToDb(T value);
}
