// Stand-in for Factions' economy integration: not the real API, only what this project calls. It
// pays through the Vault economy registered with the server, and does nothing when there is none.
package com.massivecraft.factions.integration;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

public class Econ {
	private Econ() {
	}

	/** Deposits a positive delta, withdraws a negative one. */
	public static void modifyBalance(String account, double delta) {
		RegisteredServiceProvider<Economy> registration = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
		if(registration == null)
			return;
		if(delta >= 0)
			registration.getProvider().depositPlayer(account, delta);
		else
			registration.getProvider().withdrawPlayer(account, -delta);
	}
}
