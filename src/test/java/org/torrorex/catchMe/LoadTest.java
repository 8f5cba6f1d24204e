/*
 * Starts CatchMe on a full hosted server. Checks that WorldGuard knows its nine custom flags, that
 * the plug-in is enabled, and that Metrics wrote its settings file.
 */
package org.torrorex.catchMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class LoadTest {
	@Test
	public void onLoadRegistersTheNineFlagsAndStartsMetrics() throws Exception {
		Hosted hosted = Hosted.start();
		String[] names = { "catchable", "showname", "catching-time", "catch-period", "catch-duration", "catch-money", "catchgroups", "catch-ffa", "necessary-regions" };
		for(String name : names)
			assertNotNull(name, hosted.worldGuard.getFlag(name));
		assertEquals(9, CatchMe.FLAGS.size());
		assertTrue(hosted.plugins.isPluginEnabled(hosted.catchMe));
		// Metrics read its settings and completed them with an id.
		Properties settings = new Properties();
		// The Metrics constructor writes missing defaults, so a guid shows the file was completed
		// even though no statistics address was given.
		settings.load(new FileInputStream(new File(hosted.server.getPluginsFolder(), "PluginMetrics/config.properties")));
		assertNotNull(settings.getProperty("guid"));
	}
}
