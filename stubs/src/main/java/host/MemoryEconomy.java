// Host side: the one small in-memory economy that stands in for a Vault economy plug-in.
package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

public class MemoryEconomy implements Economy {
	private final Map<String, Double> balances = new ConcurrentHashMap<String, Double>();

	public synchronized void depositPlayer(String name, double amount) {
		balances.put(name, getBalance(name) + amount);
	}

	public synchronized void withdrawPlayer(String name, double amount) {
		balances.put(name, getBalance(name) - amount);
	}

	public double getBalance(String name) {
		Double balance = balances.get(name);
		return balance == null ? 0 : balance;
	}
}
