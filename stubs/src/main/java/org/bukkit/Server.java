// Stand-in for the Bukkit game server: not the real API, only what this project calls, plus the
// host side that the example and the tests use to play the server (worlds, players joining and
// quitting). It becomes the server that Bukkit's static calls answer for.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final List<Player> online = new CopyOnWriteArrayList<Player>();

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/** An online player by name, ignoring case, else null. */
	public Player getPlayer(String name) {
		for(Player player : online)
			if(player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	/** Host side. */
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	/** Host side. */
	public World createWorld(String name) {
		World world = new World(name);
		worlds.put(name, world);
		return world;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	/** Host side: a player comes online at a place. */
	public Player join(String name, Location location) {
		Player player = new Player(this, name, location);
		online.add(player);
		return player;
	}

	/** Host side: PlayerQuitEvent fires, then the player is offline. */
	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		online.remove(player);
	}
}
