// Host side, the example start: plays the server's part for the plug-in and no more. It creates the
// stand-in server with a world and the five stand-in plug-ins, loads the plug-in jar through its
// plugin.yml, configures a region through WorldGuard's flag command and moves two players in and out.
// Usage: java -jar stubs/target/catchme-stubs-1.0.jar [target/CatchMe.jar]
package host;

import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.struct.Relation;
import com.mewin.WGCustomFlags.WGCustomFlagsPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.getspout.spout.Spout;

public class ExampleServer {
	private ExampleServer() {
	}

	/**
	 * A server with the world "world", the stand-ins of WorldGuard, WGCustomFlags, Factions, Vault
	 * (with a MemoryEconomy) and Spout, and the admin's usage statistics settings: sent to statsUrl,
	 * or opted out when it is null.
	 */
	public static Server createServer(File pluginsFolder, String statsUrl) throws IOException {
		Server server = new Server(pluginsFolder);
		server.createWorld("world");
		PluginManager plugins = server.getPluginManager();
		plugins.registerPlugin("WorldGuard", new WorldGuardPlugin());
		plugins.registerPlugin("WGCustomFlags", new WGCustomFlagsPlugin());
		plugins.registerPlugin("Factions", new JavaPlugin() {
		});
		plugins.registerPlugin("Vault", new JavaPlugin() {
		});
		plugins.registerPlugin("Spout", new Spout());
		server.getServicesManager().register(Economy.class, new MemoryEconomy());
		Properties settings = new Properties();
		settings.setProperty(statsUrl == null ? "opt-out" : "url", statsUrl == null ? "true" : statsUrl);
		File settingsFile = new File(pluginsFolder, "PluginMetrics/config.properties");
		settingsFile.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(settingsFile);
		try {
			settings.store(out, "Usage statistics");
		} finally {
			out.close();
		}
		return server;
	}

	/** Polls until the condition holds, at most the given seconds; true when it held. */
	public static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while(!condition.call()) {
			if(System.currentTimeMillis() > end)
				return false;
			Thread.sleep(50);
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		File jar = new File(args.length > 0 ? args[0] : "target/CatchMe.jar");
		HttpServer stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stats.createContext("/", exchange -> {
			System.out.println("[stats] " + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		stats.start();
		Server server = createServer(Files.createTempDirectory("plugins").toFile(), "http://127.0.0.1:" + stats.getAddress().getPort() + "/");
		World world = server.getWorld("world");
		PluginManager plugins = server.getPluginManager();
		WorldGuardPlugin worldGuard = (WorldGuardPlugin) plugins.getPlugin("WorldGuard");
		ProtectedRegion castle = worldGuard.getRegionManager(world).addRegion(new ProtectedRegion("castle", 0, 0, 0, 10, 10, 10));
		Plugin catchMe = plugins.loadPlugin(jar);
		plugins.loadAll();
		plugins.enableAll();
		System.out.println(catchMe.getName() + " enabled: " + plugins.isPluginEnabled(catchMe));

		Location outside = new Location(world, 50, 5, 50), inside = new Location(world, 5, 5, 5);
		Player admin = server.join("Admin", outside);
		String[][] flags = { { "catchable", "allow" }, { "showname", "Castle" }, { "catching-time", "1" }, { "catch-period", "1" }, { "catch-money", "25" } };
		for(String[] flag : flags)
			worldGuard.flagCommand(admin, world, "castle", flag[0], flag[1]);

		Faction red = Factions.i.create("Red");
		Faction blue = Factions.i.create("Blue");
		red.setRelation(blue, Relation.ENEMY);
		Player alice = server.join("Alice", outside);
		FPlayers.i.get(alice).setFaction(red);
		Player bob = server.join("Bob", outside);
		FPlayers.i.get(bob).setFaction(blue);
		MemoryEconomy economy = (MemoryEconomy) server.getServicesManager().getRegistration(Economy.class).getProvider();

		alice.move(inside);
		waitFor(() -> economy.getBalance(red.getAccountId()) > 0, 10);
		alice.move(outside);
		bob.move(inside);
		bob.move(outside);

		System.out.println("Owner groups of castle: " + castle.getOwners().getGroups());
		System.out.println("Balance of Red: " + economy.getBalance(red.getAccountId()));
		plugins.disablePlugin(catchMe);
		stats.stop(0);
		System.exit(0);
	}
}
