// Stand-in for Bukkit's Material: not the real API, only what this project calls.
package org.bukkit;

public enum Material {
	AIR, MAP
}
