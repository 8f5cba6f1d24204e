/*
 * Loads CatchMe with only one of its two required plug-ins present. It must disable itself without
 * registering flags or creating Metrics.
 */
package org.torrorex.catchMe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mewin.WGCustomFlags.WGCustomFlagsPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Test;

public class LoadWithoutDependencyTest {
	@Test
	public void withoutWorldGuardOrCustomFlagsThePluginDisablesItself() throws Exception {
		// Each call builds its own server, so the two cases share no plug-ins.
		assertDisablesItself(new WGCustomFlagsPlugin(), "WGCustomFlags");
		assertDisablesItself(new WorldGuardPlugin(), "WorldGuard");
	}
	
	private void assertDisablesItself(JavaPlugin present, String name) throws Exception {
		File folder = Files.createTempDirectory("plugins").toFile();
		// A bare Server in a fresh temporary folder, not ExampleServer, so the only other plug-in
		// present is the one registered next.
		PluginManager plugins = new Server(folder).getPluginManager();
		plugins.registerPlugin(name, present);
		Plugin catchMe = plugins.loadPlugin(new File("target/classes"));
		plugins.loadAll();
		plugins.enableAll();
		assertFalse(plugins.isPluginEnabled(catchMe));
		assertTrue(CatchMe.FLAGS.isEmpty());
		// Metrics never started, so it wrote no settings.
		assertFalse(new File(folder, "PluginMetrics").exists());
	}
}
