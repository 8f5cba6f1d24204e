package org.torrorex.catchMe.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.torrorex.catchMe.Hosted.received;
import static org.torrorex.catchMe.Hosted.waitFor;

import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.massivecraft.factions.struct.Relation;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;

import org.bukkit.entity.Player;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torrorex.catchMe.Hosted;

/** The rules a conquest in faction mode rests on: necessary areas, catchgroups, who may conquer, area settings. */
public class AreaRulesTest {
	private static Hosted hosted;
	
	@BeforeClass
	public static void start() throws Exception {
		hosted = Hosted.start();
	}
	
	@Test
	public void necessaryAreasDecideWhoConquersAndTheirLossNeutralizes() throws Exception {
		Faction lords = Factions.i.create("Lords"), vassals = Factions.i.create("Vassals"), strangers = Factions.i.create("Strangers"), foes = Factions.i.create("Foes");
		lords.setRelation(vassals, Relation.ALLY);
		lords.setRelation(foes, Relation.ENEMY);
		vassals.setRelation(foes, Relation.ENEMY);
		ProtectedRegion gate = hosted.region("gate", "catchable", "allow", "catching-time", "1");
		ProtectedRegion keep = hosted.region("keep", "catchable", "allow", "catching-time", "1", "necessary-regions", "world:gate");
		Player vassal = hosted.player("Vassal", vassals);
		
		// Nobody holds the gate: nobody may conquer the keep.
		vassal.move(hosted.inside(keep));
		assertFalse(hosted.area(keep).isCatching());
		vassal.move(hosted.outside());
		// Held by a neutral faction: still not; held by an ally: yes.
		gate.getOwners().addGroup("Strangers");
		assertFalse(hosted.area(keep).isAllowedToConquer(vassals));
		gate.getOwners().removeGroup("Strangers");
		gate.getOwners().addGroup("Lords");
		vassal.move(hosted.inside(keep));
		waitFor(() -> keep.getOwners().getGroups().equals(Collections.singleton("Vassals")));
		
		// The gate is conquered by the foes: the vassals lose the keep at once.
		hosted.player("Foe", foes).move(hosted.inside(gate));
		waitFor(() -> received(vassal, "Your faction lost control of the region keep, because  your faction lost control of a necessary region!"));
		assertTrue(keep.getOwners().getGroups().isEmpty());
		
		// The gate cannot need the keep, which needs the gate; the keep can drop the gate.
		assertFalse(hosted.area(gate).addNecessaryArea(hosted.area(keep)));
		assertTrue(hosted.area(keep).removeNecessaryArea(hosted.area(gate)));
		assertTrue(hosted.area(keep).getNecessaryAreas().isEmpty());
		assertTrue(hosted.area(gate).addNecessaryArea(hosted.area(keep)));
	}
	
	@Test
	public void catchgroupsAndRelationsDecideWhoMayConquer() throws Exception {
		Faction red = Factions.i.create("Red"), blue = Factions.i.create("Blue"), grey = Factions.i.create("Grey");
		red.setRelation(blue, Relation.ENEMY);
		// No faction bears the tag Gone (any more).
		ProtectedRegion field = hosted.region("field", "catchable", "allow", "catchgroups", "Blue;Grey;Gone");
		CatchableArea area = hosted.area(field);
		assertFalse(area.isAllowedToConquer(red));
		assertTrue(area.isAllowedToConquer(blue));
		
		// An owner outside the catchgroups does not count as controller.
		field.getOwners().addGroup("Red");
		assertNull(area.getControllingFaction());
		assertTrue(area.addCatchgroup(red));
		assertEquals(red, area.getControllingFaction());
		// A neutral controller may not be attacked, an enemy one may.
		assertFalse(area.isAllowedToConquer(grey));
		assertTrue(area.isAllowedToConquer(blue));
		assertTrue(area.removeCatchgroup(blue));
		assertFalse(area.isAllowedToConquer(blue));
		
		Player bluePlayer = hosted.player("BluePlayer", blue);
		bluePlayer.move(hosted.inside(field));
		assertFalse(area.isCatching());
	}
	
	@Test
	public void settingsFallBackToDefaultsAndSettersRefuseOutOfRange() throws Exception {
		ProtectedRegion plain = hosted.region("plain", "catchable", "allow", "catch-period", "0", "catching-time", "-5", "catch-duration", "-1");
		CatchableArea area = hosted.area(plain);
		assertEquals("plain", area.getName());
		assertFalse(area.isFFA());
		assertEquals(CatchableArea.DEFAULT_PERIOD, area.getPeriod());
		assertEquals(CatchableArea.DEFAULT_CATCHINGTIME, area.getCatchingTime());
		assertEquals(CatchableArea.DEFAULT_DURATION, area.getDuration());
		assertEquals(CatchableArea.DEFAULT_MONEY, area.getMoney(), 0);
		
		area.setName("Plain");
		area.setFFA(true);
		area.setPeriod(60);
		area.setCatchingTime(30);
		area.setDuration(0);
		area.setMoney(-2.5);
		area.setPeriod(0);
		area.setCatchingTime(0);
		area.setDuration(-1);
		assertEquals("Plain", area.getName());
		assertTrue(area.isFFA());
		assertEquals(60, area.getPeriod());
		assertEquals(30, area.getCatchingTime());
		assertEquals(0, area.getDuration());
		assertEquals(-2.5, area.getMoney(), 0);
	}
}
