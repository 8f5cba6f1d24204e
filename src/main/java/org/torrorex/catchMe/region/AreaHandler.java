package org.torrorex.catchMe.region;

import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.torrorex.catchMe.CatchMe;

/**
 * Class <code>AreaHandler</code> which handles a cluster of catchable areas.
 * The class can be used to manage everything related to areas.
 */
public class AreaHandler {
	/**
	 * The {@link CatchableArea}'s handled by this class.
	 */
	private static final ArrayList<CatchableArea> areas = new ArrayList<CatchableArea>();
	/**
	 * This <code>ArrayList</code> works as a locker and prevents players from entering multiple areas at the same time.
	 * It is necessary so that areas know if another area is locking a player.
	 */
	private static final ArrayList<Player> players = new ArrayList<Player>();
	
	/**
	 * Get all players that entered an area that is handled by the area handler.
	 * 
	 * @return Array list of players that are inside an area.
	 */
	public static ArrayList<Player> getPlayers() {
		return players;
	}
	
	/**
	 * Add a player to this area handler's locker.
	 * All players that are added to this locker are not allowed to enter another catch area!
	 * 
	 * @param player The player to add to the locker.
	 */
	public static boolean addPlayer(Player player) {
		return players.add(player);
	}
	
	/**
	 * Removes a player from this area handler's locker.
	 * All players that are not removed from this locker are not allowed to enter any new catch area!
	 * 
	 * @param player The player to remove from the locker.
	 */
	public static boolean removePlayer(Player player) {
		return players.remove(player);
	}
	
	/**
	 * Converts a {@link Boolean} to the corresponding {@link StateFlag.State}.
	 * This method has only one expression:
	 * <ul>
	 * 	<li><code>return {@link StateFlag.State#ALLOW}</code>, if b is <code>true</code>.</li>
	 * 	<li><code>return {@link StateFlag.State#DENY}</code>, if b is <code>false</code>.</li>
	 * </ul>
	 * 
	 * @param b The boolean to compare.
	 * @return The corresponding state.
	 */
	public static StateFlag.State booleanToState(boolean b) {
		return (b ? StateFlag.State.ALLOW : StateFlag.State.DENY);
	}
	
	/**
	 * Check whether a contained region is flagged to be catchable.
	 * 
	 * @param region The region to check.
	 * @return True if the region is flagged catchable, false if not.
	 */
	public static boolean isRegionCatchable (ProtectedRegion region) {
		if(region != null && region.getFlag((StateFlag) CatchMe.FLAGS.get("catchable")) == StateFlag.State.ALLOW)
			return true;
		return false;
	}
	
	/**
	 * Get a catchable area instance back from a file-storable String representation.
	 * 
	 * @param areaString The String representation of the area.
	 * It looks like this:
	 * <code>
	 * (world):(region)
	 * </code>
	 * @return The corresponding catching area.
	 */
	public static CatchableArea loadFromString(String areaString) {
		// Returns null when there are fewer than two parts, the world is unknown, or the region is
		// missing or not catchable. Parts after the second are ignored.
		String[] attributes = areaString.split(":");
		if(attributes.length >= 2) {
			World world = Bukkit.getWorld(attributes[0]);
			if(world != null) {
				ProtectedRegion region = CatchMe.getWorldGuard().getRegionManager(world).getRegion(attributes[1]);
				if(isRegionCatchable(region))
					return getArea(world, region);
			}
		}
		return null;
	}
	
	/**
	 * Convert a catchable area instance to it's file-storable String representation.
	 * 
	 * @param area The catchable area to convert.
	 * @return The String representation.
	 */
	public static String saveToString(CatchableArea area) {
		// Produces the "(world):(region)" form that loadFromString reads back.
		return area.getWorld().getName() + ":" + area.getRegion().getId();
	}
	
	/**
	 * Get the number of handled areas.
	 * 
	 * @return The number of handled areas.
	 */
	public static int countAreas() {
		return areas.size();
	}

	/**
	 * Reload all areas of all worlds.
	 * Using this method, the area handler saves all valid areas back to it's storage...
	 */
	public static void reloadAreas() {
		// The list is rebuilt from scratch. getArea adds each catchable region of each loaded
		// world.
		areas.clear();
		for(World world : Bukkit.getWorlds())
			for(ProtectedRegion region : CatchMe.getWorldGuard().getRegionManager(world).getRegions().values())
				if(isRegionCatchable(region))
					getArea(world, region);
	}
	
	/**
	 * Get a {@link CatchableArea} and add it to the {@link #areas}-array list if it is not available already.
	 * Areas that are no longer catchable are stopped and removed.
	 * 
	 * @param world The {@link World} where the {@link CatchableArea} is, if it exists.
	 * @param region The {@link ProtectedRegion} which is the area if it exists.
	 * @return The corresponding {@link CatchableArea}.
	 */
	public static CatchableArea getArea(World world, ProtectedRegion region) {
		Iterator<CatchableArea> iter = areas.iterator();
		while(iter.hasNext()) {
			CatchableArea area = iter.next();
			// Lookups double as cleanup. Any null or no longer catchable area met during the scan
			// is stopped and removed from the list.
			if(area != null && isRegionCatchable(area.getRegion())) {
				// Worlds are compared by identity and regions by equals.
				if(area.getWorld() == world && area.getRegion().equals(region))
					return area;
			} else {
				if(area != null)
					area.stopAll();
				iter.remove();
			}
		}
		// Never returns null. A missing area is created and remembered, so every caller that looks
		// up an area may add one.
		CatchableArea newArea = new CatchableArea(region, world);
		areas.add(newArea);
		return newArea;
	}
	
	/**
	 * Test if a player that triggers a {@link PlayerEvent}
	 * is inside a catchable area.
	 * 
	 * @param event The {@link PlayerEvent} to test.
	 * @return If the player is inside a catchable area, it
	 * returns <code>true</code>.
	 * Else it returns <code>false</code>.
	 */
	public static boolean playerCatchingLookup(PlayerEvent event) {
		Player player = event.getPlayer();
		
		// Get the location of the player
		Location loc = player.getLocation();
		
		// Initializing the WorldGuard region manager
		RegionManager regionManager = CatchMe.getWorldGuard().getRegionManager(loc.getWorld());
		
		// The current possible enemy areas containing this player
		ArrayList<CatchableArea> areas = new ArrayList<CatchableArea>();
		
		// Only search the regions if catching is allowed at the location
		if(regionManager.getApplicableRegions(loc).allows((StateFlag) CatchMe.FLAGS.get("catchable"))) {
			// initialize how many regions can the player find
			int regionCounter = regionManager.getRegionCountOfPlayer(CatchMe.getWorldGuard().wrapPlayer(player));
			boolean entered = false;
			// Search all regions where the player is
			for(ProtectedRegion region : regionManager.getRegions().values())
				if(region.contains(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())) {
					if(isRegionCatchable(region)) {
						// Get the area instance (or create a new one)
						CatchableArea nextArea = getArea(loc.getWorld(), region);
						areas.add(nextArea);
						
						// Update the area with the player interaction
						if(!entered && !nextArea.getPlayers().contains(player)) {
							playerEnteringArea(player, nextArea);
							// At most one new area is entered per event. The scan goes on, so areas
							// the player already belongs to are still collected as exceptions.
							entered = true;
						}
					}
					regionCounter--;
					if(regionCounter <= 0)
						break;
				}
		}
		
		// The player leaves every catchable area in the world that was not found at the current
		// location.
		playerLeavingArea(player, areas);
		
		return getPlayers().contains(player);
	}
	
	/**
	 * Update the entering of a player to a region that is flagged catchable.
	 * 
	 * @param player The entering player.
	 * @param area The area the player enters.
	 * @return If the player enters a catchable area.
	 */
	public static boolean playerEnteringArea(Player player, CatchableArea area) {
		boolean defender = area.playerEnter(player);
		// True only when the player is newly locked and the area reported a defender's entry. An
		// already locked player always gets true.
		if(!getPlayers().contains(player)) {
			if(addPlayer(player) && defender)
				return true;
			else
				return false;
		} else
			return true;
	}
	
	/**
	 * Updates the leaving of a player at a region that is flagged as catchable.
	 * 
	 * @param player The leaving player.
	 * @param exceptionAreas If the player stays in one of these areas, this player will not be subtracted
	 * from it.
	 * @return If the player is not, stayed or went to another area.
	 */
	public static boolean playerLeavingArea(Player player, ArrayList<CatchableArea> exceptionAreas) {
		// Check if the player is locked to an area
		if(getPlayers().contains(player)) {
			
			// Search all areas of the world
			for(ProtectedRegion region : CatchMe.getWorldGuard().getRegionManager(player.getWorld()).getRegions().values())
				
				// Check if the region is catchable
				if(isRegionCatchable(region)) {
					// Get the area object or create a new one
					CatchableArea currentArea = AreaHandler.getArea(player.getWorld(), region);
					
					// Check if the current area is a exception area
					if(exceptionAreas != null && exceptionAreas.contains(currentArea))
						continue;

					// Update the current area with the players leaving
					currentArea.playerLeave(player);
				}
			
			// If there is no exception area, the player must really not stay
			if(exceptionAreas == null || exceptionAreas.isEmpty())
				return AreaHandler.removePlayer(player);
				
			return true;
		}
		return false;
	}
	
	/**
	 * Update the leaving of a player that quits the game.
	 * 
	 * @param event The player leaving the game.
	 * @return If the player is not, stayed or went to another area.
	 * @see #playerLeavingArea(Player, ArrayList)
	 */
	public static boolean playerQuitArea(PlayerQuitEvent event) {
		return playerLeavingArea(event.getPlayer(), null);
	}
	
	/**
	 * Stops all apparently conquering areas
	 * and removes them from the {@link #areas}-array list.
	 * 
	 * This method is invoked at the time CatchMe is in stop or reload progress.
	 */
	public void onDisable() {
		// Always takes the first element, stopping it before removal, until the list is empty.
		while(!areas.isEmpty()) {
			CatchableArea area = areas.get(0);
			area.stopAll();
			areas.remove(area);
		}
	}
}
