// Stand-in for Bukkit's Event: not the real API, only what this project calls.
package org.bukkit.event;

public abstract class Event {
}
