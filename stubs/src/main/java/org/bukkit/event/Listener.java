// Stand-in for Bukkit's Listener: not the real API, only what this project calls.
package org.bukkit.event;

public interface Listener {
}
