// Stand-in for Vault's Economy: not the real API, only what this project calls. The host's
// implementation is host.MemoryEconomy.
package net.milkbowl.vault.economy;

public interface Economy {
	void depositPlayer(String name, double amount);

	void withdrawPlayer(String name, double amount);
}
