/*
 * Plays faction-mode conquests on one hosted server shared by all tests. Each test makes its own
 * factions, players and regions, moves players through the listener, and checks ownership, faction
 * balances and received lines. setRelation decides who counts as enemy, ally or neutral. Messages
 * are matched without colours except where the colours themselves are asserted.
 */
package org.torrorex.catchMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.torrorex.catchMe.Hosted.received;
import static org.torrorex.catchMe.Hosted.waitFor;

import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.massivecraft.factions.struct.Relation;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.getspout.spoutapi.SpoutManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torrorex.catchMe.message.Message;
import org.torrorex.catchMe.region.AreaHandler;

/** Faction mode, run through CatchMe and its listener on the stand-in server. */
public class FactionModeTest {
	private static Hosted hosted;
	/**
	 * Set up once, before enable, for the first test. The Keepers faction owns kept while its only
	 * member stays outside it.
	 */
	private static Faction keepers;
	private static ProtectedRegion kept;
	private static Player keeper;
	
	@BeforeClass
	public static void start() throws Exception {
		hosted = new Hosted(null);
		// loadAll without enableAll. The flag command below already accepts CatchMe's flags, and
		// kept is turned into an area only when the plug-in is enabled.
		hosted.plugins.loadAll();
		// Owned before the plug-in is enabled, as saved region flags are.
		keepers = Factions.i.create("Keepers");
		keeper = hosted.player("Keeper", keepers);
		kept = hosted.region("kept", "catchable", "allow", "catch-period", "1", "catch-duration", "2", "catch-money", "10");
		kept.getOwners().addGroup("Keepers");
		hosted.plugins.enableAll();
	}
	
	private static Faction faction(String tag) {
		return Factions.i.create(tag);
	}
	
	@Test
	public void enableBuildsOwnedAreasThatPayAndTurnNeutral() throws Exception {
		// Keeper never enters kept. So first a payment of 10 per period is due, and then, after
		// catch-duration 2 without a member inside, the loss of control.
		waitFor(() -> hosted.economy.getBalance(keepers.getAccountId()) >= 10);
		waitFor(() -> received(keeper, "Your faction lost control of the region kept, because no one of your faction was in it as the last 2 seconds!"));
		assertTrue(kept.getOwners().getGroups().isEmpty());
	}
	
	@Test
	public void enteringAndLeavingAreTold() throws Exception {
		Faction walkers = faction("Walkers"), rivals = faction("Rivals");
		walkers.setRelation(rivals, Relation.ENEMY);
		ProtectedRegion hall = hosted.region("hall", "catchable", "allow", "showname", "The Great Hall of the North");
		hall.getOwners().addGroup("Rivals");
		Player walker = hosted.player("Walker", walkers), spoutWalker = hosted.player("SpoutWalker", walkers);
		SpoutManager.getPlayer(spoutWalker).setSpoutCraftEnabled(true);
		
		walker.move(hosted.inside(hall));
		walker.move(hosted.outside());
		// The entry line is the walker's first received line. It shows the showname instead of the
		// id and colours the enemy owner §c.
		assertEquals("§eYou entered the region §9The Great Hall of the North§e, which is owned by the faction §cRivals§e.", walker.getReceived().get(0));
		assertTrue(walker.getReceived().contains("§eYou left the region §cThe Great Hall of the North§e."));
		
		spoutWalker.move(hosted.inside(hall));
		// A SpoutCraft player gets a notification instead of a chat line. The showname is cut to
		// 23 characters inside a word, plus three dots, 26 in all, followed by the owner.
		assertFalse(received(spoutWalker, "You entered"));
		assertTrue(spoutWalker.getReceived().contains("[notification MAP] §eThe Great Hall of the N... | §cRivals"));
		
		// Stepping into an inner area that the scan reaches first keeps the walker in the outer one;
		// walking out of both frees the walker.
		ProtectedRegion yard = hosted.region("yard", "catchable", "allow");
		// court spans yard's whole x range (x minus 5 to x plus 4) and its height, but reaches z
		// 19 instead of 9. So it holds yard and the strip behind it.
		int x = hosted.inside(yard).getBlockX();
		// Added straight to the region manager rather than through region(). It takes no slot in
		// Hosted's placement, so the next region still lands 20 blocks on, clear of court.
		hosted.worldGuard.getRegionManager(hosted.world).addRegion(new ProtectedRegion("court", x - 5, 0, 0, x + 4, 9, 19));
		assertTrue(hosted.worldGuard.flagCommand(hosted.admin, hosted.world, "court", "catchable", "allow"));
		// The point (x, 5, 15) lies in court but beyond yard's z limit of 9.
		walker.move(new Location(hosted.world, x, 5, 15));
		walker.move(hosted.inside(yard));
		assertFalse(received(walker, "You left the region court"));
		walker.move(hosted.outside());
		// Once outside every area, the walker is no longer tracked.
		assertFalse(AreaHandler.getPlayers().contains(walker));
	}
	
	@Test
	public void aFactionConquersAnAreaWithNoDefender() throws Exception {
		Faction attackers = faction("Attackers"), defenders = faction("Defenders"), friends = faction("Friends");
		attackers.setRelation(defenders, Relation.ENEMY);
		defenders.setRelation(friends, Relation.ALLY);
		ProtectedRegion fort = hosted.region("fort", "catchable", "allow", "catching-time", "1", "catch-period", "1", "catch-money", "5");
		fort.getOwners().addGroup("Defenders");
		Player attacker = hosted.player("Attacker", attackers), defender = hosted.player("Defender", defenders), friend = hosted.player("Friend", friends);
		
		attacker.move(hosted.inside(fort));
		// The start messages go out during the move, to online members of all three factions
		// wherever they stand.
		assertTrue(received(attacker, "Your faction tries to conquer the region fort!"));
		assertTrue(received(defender, "The faction Attackers tries to conquer your region fort!"));
		assertTrue(received(friend, "The faction Attackers tries to conquer the region fort, which is controlled by your allied Defenders!"));
		waitFor(() -> fort.getOwners().getGroups().equals(Collections.singleton("Attackers")));
		waitFor(() -> received(attacker, "Your faction successfully conquered the region fort formerly controlled by the faction Defenders."));
		assertTrue(received(defender, "Your faction lost control of the region fort to the faction Attackers!"));
		assertTrue(received(friend, "The faction Attackers successfully conquered the region fort, formerly controlled by your allied faction Defenders!"));
		// One payment of 5 reaches the attackers' faction account after ownership has passed.
		waitFor(() -> hosted.economy.getBalance(attackers.getAccountId()) >= 5);
	}
	
	@Test
	public void defendersFoilAndAttackersContestOrAbandonAConquest() throws Exception {
		Faction owners = faction("Owners"), allies = faction("Allies"), raiders = faction("Raiders"), pirates = faction("Pirates");
		owners.setRelation(allies, Relation.ALLY);
		owners.setRelation(raiders, Relation.ENEMY);
		owners.setRelation(pirates, Relation.ENEMY);
		ProtectedRegion tower = hosted.region("tower", "catchable", "allow");
		tower.getOwners().addGroup("Owners");
		Player raider = hosted.player("Raider", raiders), raider2 = hosted.player("Raider2", raiders), pirate = hosted.player("Pirate", pirates);
		Player owner = hosted.player("Owner", owners), ally = hosted.player("Ally", allies);
		
		// An ally of the owner entering foils the conquest; all sides are told.
		raider.move(hosted.inside(tower));
		assertTrue(hosted.area(tower).isCatching());
		// An allied faction of the owner counts as a defender, so its member entering ends the
		// raiders' attempt.
		ally.move(hosted.inside(tower));
		assertFalse(hosted.area(tower).isCatching());
		assertTrue(received(raider, "The allied faction Allies of the region's owner  foiled you try to conquer the region tower!"));
		assertTrue(received(ally, "Your faction defend the region tower of your allied faction Owners from conquer of the faction Raiders!"));
		assertTrue(received(owner, "Your allied faction Allies defended your region tower from conquer of the faction Raiders!"));
		ally.move(hosted.outside());
		
		// A second attacking faction stops the first one's conquest.
		raider2.move(hosted.inside(tower));
		assertTrue(hosted.area(tower).isCatching());
		// A member of a second enemy faction makes two attacking factions, and neither conquers.
		pirate.move(hosted.inside(tower));
		assertFalse(hosted.area(tower).isCatching());
		assertTrue(received(raider, "Your try to conquer the region tower failed, because the faction Pirates also tries it!"));
		
		// With the pirate gone the raiders conquer again, until their last member leaves (here: quits).
		pirate.move(hosted.outside());
		assertEquals(raiders, hosted.area(tower).getConquerFaction());
		raider.move(hosted.outside());
		// raider2 still stands inside, so the raiders keep conquering after Raider goes.
		assertTrue(hosted.area(tower).isCatching());
		// Quitting reaches the plug-in through the quit listener and counts as the last raider
		// leaving.
		hosted.server.quit(raider2);
		assertFalse(hosted.area(tower).isCatching());
		assertTrue(received(owner, "The faction Raiders has stopped to conquer your region tower!"));
	}
	
	@Test
	public void aNegativeAmountIsWithdrawn() throws Exception {
		Faction miners = faction("Miners");
		// A negative catch-money takes 3 from the owners each period, and the balance may fall
		// below zero.
		ProtectedRegion mine = hosted.region("mine", "catchable", "allow", "catch-period", "1", "catch-money", "-3");
		mine.getOwners().addGroup("Miners");
		hosted.player("Miner", miners).move(hosted.inside(mine));
		waitFor(() -> hosted.economy.getBalance(miners.getAccountId()) <= -3);
	}
	
	@Test
	public void anOwnerAwayForTheDurationLosesTheAreaUnlessADefenderReturns() throws Exception {
		Faction guards = faction("Guards");
		ProtectedRegion camp = hosted.region("camp", "catchable", "allow", "catch-period", "1", "catch-duration", "2");
		camp.getOwners().addGroup("Guards");
		Player guard = hosted.player("Guard", guards);
		// Leaving starts the catch-duration countdown and re-entering cancels it. The 2.5-second
		// wait outlasts the 2-second duration.
		guard.move(hosted.inside(camp));
		guard.move(hosted.outside());
		guard.move(hosted.inside(camp));
		Thread.sleep(2500);
		assertEquals(Collections.singleton("Guards"), camp.getOwners().getGroups());
		
		guard.move(hosted.outside());
		waitFor(() -> received(guard, "Your faction lost control of the region camp, because no one of your faction was in it as the last 2 seconds!"));
		assertTrue(camp.getOwners().getGroups().isEmpty());
		
		// Attackers leaving a contest one by one each start the countdown; a defender cancels it.
		Faction wolves = faction("Wolves"), bears = faction("Bears");
		guards.setRelation(wolves, Relation.ENEMY);
		guards.setRelation(bears, Relation.ENEMY);
		ProtectedRegion den = hosted.region("den", "catchable", "allow", "catch-period", "1", "catch-duration", "2");
		den.getOwners().addGroup("Guards");
		Player wolf = hosted.player("Wolf", wolves), wolf2 = hosted.player("Wolf2", wolves);
		// Wolves and a bear are two enemy factions inside at once, so den is contested rather than
		// conquered.
		for(Player attacker : Arrays.asList(wolf, wolf2, hosted.player("Wolf3", wolves), hosted.player("Bear", bears)))
			attacker.move(hosted.inside(den));
		wolf.move(hosted.outside());
		wolf2.move(hosted.outside());
		// Guard left camp above, so this entry is a defender returning.
		guard.move(hosted.inside(den));
		Thread.sleep(2500);
		assertEquals(Collections.singleton("Guards"), den.getOwners().getGroups());
	}
	
	@Test
	public void aMessageToAFactionReachesEveryOnlineMember() throws Exception {
		Faction crew = faction("Crew");
		Player first = hosted.player("First", crew), second = hosted.player("Second", crew), gone = hosted.player("Gone", crew);
		// Gone quits before the send, so only online members are reached. singletonList also
		// checks that the message is each member's only line.
		hosted.server.quit(gone);
		new Message("Crew", "All hands!").send(crew);
		for(Player member : Arrays.asList(first, second))
			assertEquals(Collections.singletonList("All hands!"), member.getReceived());
		assertTrue(gone.getReceived().isEmpty());
	}
}
