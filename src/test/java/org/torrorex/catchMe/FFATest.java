/*
 * Drives free-for-all regions through player moves on one hosted server shared by every test. A
 * lone player conquers and is paid, a second candidate or the owner stops a conquest, and an FFA
 * region that a faction region needs passes that need on through the faction of its holder. Every
 * FFA region comes from ffaRegion, so each has a catching time and period of 1 and pays 7 per
 * period.
 */
package org.torrorex.catchMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.torrorex.catchMe.Hosted.received;
import static org.torrorex.catchMe.Hosted.waitFor;

import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;

import org.bukkit.entity.Player;
import org.junit.BeforeClass;
import org.junit.Test;

/** FFA mode: players conquer for themselves, through CatchMe and its listener. */
public class FFATest {
	private static Hosted hosted;
	
	@BeforeClass
	public static void start() throws Exception {
		hosted = Hosted.start();
	}
	
	private static ProtectedRegion ffaRegion(String id) {
		return hosted.region(id, "catchable", "allow", "catch-ffa", "allow", "catching-time", "1", "catch-period", "1", "catch-money", "7");
	}
	
	private static void waitForOwner(ProtectedRegion region, String name) throws Exception {
		// In FFA mode ownership is kept by player name, not by faction group, so the owners'
		// player set must be exactly that one name.
		waitFor(() -> region.getOwners().getPlayers().equals(Collections.singleton(name)));
	}
	
	@Test
	public void aLonePlayerConquersAndIsPaidEachPeriod() throws Exception {
		ProtectedRegion hill = ffaRegion("hill");
		Player loner = hosted.player("Loner", null);
		loner.move(hosted.inside(hill));
		// Asserted right after the move because the start of a conquest is announced while the
		// move is handled. The completion needs the catching time, so it is polled.
		assertTrue(received(loner, "You tries to conquer the region hill!"));
		waitFor(() -> received(loner, "You successfully conquered the region hill."));
		waitForOwner(hill, "Loner");
		// At least 14 means two payments of 7, so the period repeats rather than paying once.
		waitFor(() -> hosted.economy.getBalance("Loner") >= 14);
	}
	
	@Test
	public void aSecondCandidateOrTheOwnerStopsAConquest() throws Exception {
		ProtectedRegion ring = ffaRegion("ring");
		Player first = hosted.player("First", null), second = hosted.player("Second", null), owner = hosted.player("RingOwner", null);
		// The owner is added as a player through WorldGuard's wrapper, as FFA areas hold owners.
		// The owner stays outside and is still told of the attempt.
		ring.getOwners().addPlayer(hosted.worldGuard.wrapPlayer(owner));
		first.move(hosted.inside(ring));
		assertEquals(first, hosted.area(ring).getConquerPlayer());
		assertTrue(received(owner, "First tries to conquer your region ring!"));
		second.move(hosted.inside(ring));
		assertFalse(hosted.area(ring).isCatching());
		
		// One of the two leaves: the one who remains conquers, until the owner comes.
		first.move(hosted.outside());
		assertEquals(second, hosted.area(ring).getConquerPlayer());
		owner.move(hosted.inside(ring));
		assertFalse(hosted.area(ring).isCatching());
		// Beside the owner nobody starts a conquest.
		first.move(hosted.inside(ring));
		assertFalse(hosted.area(ring).isCatching());
	}
	
	@Test
	public void whenOneOfTwoLeavesTheOneWhoRemainsConquers() throws Exception {
		ProtectedRegion pit = ffaRegion("pit");
		Player stayer = hosted.player("Stayer", null), leaver = hosted.player("Leaver", null);
		stayer.move(hosted.inside(pit));
		leaver.move(hosted.inside(pit));
		leaver.move(hosted.outside());
		// With a catching time of 1, the stayer becomes owner without moving again once the other
		// candidate is gone.
		waitForOwner(pit, "Stayer");
	}
	
	@Test
	public void aDependentFactionAreaIsKeptWithinTheFactionAndLostToAnother() throws Exception {
		Faction north = Factions.i.create("North"), south = Factions.i.create("South");
		ProtectedRegion beacon = ffaRegion("beacon");
		// necessary-regions names the needed region as world:id. town is held by the North group,
		// while beacon is held by single players.
		ProtectedRegion town = hosted.region("town", "catchable", "allow", "necessary-regions", "world:beacon");
		town.getOwners().addGroup("North");
		Player scout = hosted.player("Scout", north), ranger = hosted.player("Ranger", north), raider = hosted.player("SouthRaider", south);
		
		scout.move(hosted.inside(beacon));
		waitForOwner(beacon, "Scout");
		scout.move(hosted.outside());
		// Ranger is of the same faction as Scout, so beacon changes hands inside North and town
		// must stay North's.
		ranger.move(hosted.inside(beacon));
		waitForOwner(beacon, "Ranger");
		// A neutralization would run at once: give it the time to.
		Thread.sleep(500);
		assertEquals(Collections.singleton("North"), town.getOwners().getGroups());
		
		ranger.move(hosted.outside());
		raider.move(hosted.inside(beacon));
		waitForOwner(beacon, "SouthRaider");
		waitFor(() -> received(ranger, "Your faction lost control of the region town, because  your faction lost control of a necessary region!"));
		assertTrue(town.getOwners().getGroups().isEmpty());
	}
}
