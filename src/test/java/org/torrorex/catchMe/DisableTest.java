/*
 * Checks that disabling CatchMe stops its timers. After the disable, the conquest of the free
 * region never completes, and the owned region pays its faction nothing.
 */
package org.torrorex.catchMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.junit.Test;

public class DisableTest {
	@Test
	public void afterDisableNoConquestCompletesAndNothingIsPaid() throws Exception {
		Hosted hosted = Hosted.start();
		Faction owners = Factions.i.create("Owners"), attackers = Factions.i.create("Attackers");
		ProtectedRegion held = hosted.region("held", "catchable", "allow", "catch-period", "1");
		held.getOwners().addGroup("Owners");
		ProtectedRegion open = hosted.region("open", "catchable", "allow", "catching-time", "1");
		hosted.player("Owner", owners).move(hosted.inside(held));
		hosted.player("Attacker", attackers).move(hosted.inside(open));
		
		// Both players already stand in their regions, so a conquest and a payment are each due
		// within a second when the plug-in is disabled. The two-second sleep outlasts both.
		hosted.plugins.disablePlugin(hosted.catchMe);
		Thread.sleep(2000);
		assertTrue(open.getOwners().getGroups().isEmpty());
		assertEquals(0, hosted.economy.getBalance(owners.getAccountId()), 0);
	}
}
