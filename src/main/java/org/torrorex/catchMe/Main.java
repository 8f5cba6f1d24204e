package org.torrorex.catchMe;

/**
 * <code>Main</code> class, the main class of the application.
 * This class cannot be used without Bukkit engine!
 */
public class Main {
	/**
	 * Only static members exist, so no instance is needed.
	 */
	private Main() {
		// That's static! You cannot instance it...
	}
	
	/**
	 * Only prints a hint. The plugin runs solely inside Bukkit.
	 */
	public static void main(String[] args) {
		// You cannot execute this program...
		
		System.out.println("This JAR is a plugin for Bukkit!");
		System.out.println("You must put it in the plugins folder and start Bukkit to use it!");
		System.out.println("For more information visit http://dev.bukkit.org/server-mods/catchme/");
	}
}
