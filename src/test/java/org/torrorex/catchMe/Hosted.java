package org.torrorex.catchMe;

import static org.junit.Assert.assertTrue;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import host.ExampleServer;
import host.MemoryEconomy;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.torrorex.catchMe.region.AreaHandler;
import org.torrorex.catchMe.region.CatchableArea;

/**
 * Test helper: CatchMe loaded from target/classes through its plugin.yml on the stand-in server,
 * regions flagged through WorldGuard's flag command, players moved through PlayerMoveEvent.
 */
public class Hosted {
	public final Server server;
	public final PluginManager plugins;
	public final World world;
	public final WorldGuardPlugin worldGuard;
	public final MemoryEconomy economy;
	public final Player admin;
	public final Plugin catchMe;
	private final Map<ProtectedRegion, Location> insides = new HashMap<ProtectedRegion, Location>();
	
	/** The server with CatchMe loaded but not started; usage statistics go to statsUrl, or nowhere when null. */
	public Hosted(String statsUrl) throws Exception {
		server = ExampleServer.createServer(Files.createTempDirectory("plugins").toFile(), statsUrl);
		plugins = server.getPluginManager();
		world = server.getWorld("world");
		worldGuard = (WorldGuardPlugin) plugins.getPlugin("WorldGuard");
		economy = (MemoryEconomy) server.getServicesManager().getRegistration(Economy.class).getProvider();
		admin = server.join("Admin", outside());
		catchMe = plugins.loadPlugin(new File("target/classes"));
	}
	
	/** CatchMe loaded and enabled. */
	public static Hosted start() throws Exception {
		Hosted hosted = new Hosted(null);
		hosted.plugins.loadAll();
		hosted.plugins.enableAll();
		return hosted;
	}
	
	/** A new region beside the others, its flags set by the admin as name, value, name, value... */
	public ProtectedRegion region(String id, String... flags) {
		int x = insides.size() * 20;
		ProtectedRegion region = worldGuard.getRegionManager(world).addRegion(new ProtectedRegion(id, x, 0, 0, x + 9, 9, 9));
		insides.put(region, new Location(world, x + 5, 5, 5));
		for(int i = 0; i < flags.length; i += 2)
			assertTrue(worldGuard.flagCommand(admin, world, id, flags[i], flags[i + 1]));
		return region;
	}
	
	/** The plug-in's area of the region. */
	public CatchableArea area(ProtectedRegion region) {
		return AreaHandler.getArea(world, region);
	}
	
	public Location inside(ProtectedRegion region) {
		return insides.get(region);
	}
	
	public Location outside() {
		return new Location(world, 0, 100, 0);
	}
	
	/** A player online outside every region, in the faction (or none). */
	public Player player(String name, Faction faction) {
		Player player = server.join(name, outside());
		FPlayers.i.get(player).setFaction(faction);
		return player;
	}
	
	/** Polls with a generous ceiling: the machines are noisy. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		assertTrue("condition not met in time", ExampleServer.waitFor(condition, 15));
	}
	
	/** Whether the player received a line that, without colours, contains the text. */
	public static boolean received(Player player, String text) {
		for(String line : player.getReceived())
			if(ChatColor.stripColor(line).contains(text))
				return true;
		return false;
	}
}
