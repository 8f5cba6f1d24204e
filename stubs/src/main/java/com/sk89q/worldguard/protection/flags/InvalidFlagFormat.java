// Stand-in for WorldGuard's InvalidFlagFormat: not the real API, only what this project calls.
package com.sk89q.worldguard.protection.flags;

public class InvalidFlagFormat extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidFlagFormat(String message) {
		super(message);
	}
}
