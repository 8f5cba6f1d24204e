/*
 * Runs an FFA conquest on a server whose economy service is unregistered before CatchMe loads. No
 * thread may throw an uncaught exception once a paid owner exists.
 */
package org.torrorex.catchMe;

import static org.junit.Assert.assertTrue;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.milkbowl.vault.economy.Economy;

import org.junit.Test;

public class FFAWithoutEconomyTest {
	@Test
	public void anFFAOwnerOnAServerWithoutEconomyIsSimplyNotPaid() throws Exception {
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		// Collects exceptions from every thread, including timer threads, whose failures JUnit
		// would not report.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
		Hosted hosted = new Hosted(null);
		hosted.server.getServicesManager().unregister(Economy.class);
		hosted.plugins.loadAll();
		hosted.plugins.enableAll();
		ProtectedRegion hill = hosted.region("hill", "catchable", "allow", "catch-ffa", "allow", "catching-time", "1", "catch-period", "1");
		hosted.player("Loner", null).move(hosted.inside(hill));
		Hosted.waitFor(() -> !hill.getOwners().getPlayers().isEmpty());
		// The 1.5 seconds after ownership cover at least one period of 1.
		Thread.sleep(1500);
		assertTrue(uncaught.toString(), uncaught.isEmpty());
	}
}
