/*
 * Tracks one WorldGuard region that players or factions can conquer. All settings live in region
 * flags, and only runtime state is held in fields: who is inside, two timers and the current
 * conqueror. Getters read each setting from its flag and fall back to the DEFAULT_ constants when
 * the flag is unset or out of range. A caller reports each arrival and departure through
 * playerEnter and playerLeave. These update the player list and decide whether a conquest starts,
 * is contested or stops, and both startCatching and startNeutralizing cancel any pending
 * catchingTimer task before scheduling a CatchTimerTask. A separate earningTimer pays the
 * controller once per period, and many methods that find the region null call stopAll to end both
 * timers.
 */
package org.torrorex.catchMe.region;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.massivecraft.factions.integration.Econ;
import com.massivecraft.factions.struct.Relation;
import com.sk89q.worldguard.protection.flags.DoubleFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.IntegerFlag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.torrorex.catchMe.CatchMe;
import org.torrorex.catchMe.message.Message;
import org.torrorex.catchMe.timer.CatchTimerTask;

public class CatchableArea {
      /**
       * Seconds a conquest must run before its CatchTimerTask fires; the default gives 900 * 1000
       * = 900,000 ms.
       */
      public static final int DEFAULT_CATCHINGTIME = 900;
      /**
       * Seconds between payouts. It is also the unit of the neutralizing delay, which is period
       * times duration.
       */
      public static final int DEFAULT_PERIOD = 3600;
      /**
       * Number of periods before an unattended area is neutralized. 0 turns neutralizing off,
       * because startNeutralizing(false) returns early on it.
       */
      public static final int DEFAULT_DURATION = 0;
      /**
       * Payout per period when the catch-money flag is unset. Stored values may be negative, which
       * takes money away instead.
       */
      public static final double DEFAULT_MONEY = 50.00D;
      private ProtectedRegion region;
      private World world;
      /**
       * Players currently inside, in order of arrival. Only playerEnter and playerLeave change it,
       * and getPlayers hands out this same list.
       */
      private ArrayList<Player> players = new ArrayList<Player>();
      /**
       * Holds either a running conquest or a pending neutralization. When neither conqueror field
       * is set, a non-null timer here is a neutralization scheduled by startNeutralizing.
       */
      private Timer catchingTimer = null;
      private Timer earningTimer = null;
      /**
       * At most one of these two is set: each startCatching overload sets one and clears the
       * other, and stopCatching clears both.
       */
      private Faction conquerFaction = null;
      private Player conquerPlayer = null;
      
      /**
       * Marks the region catchable if it is not yet. Only a faction-controlled area starts earning
       * here, because getControllingFaction returns null in FFA mode. The player list is still
       * empty, so no defender can be present and no conquest is running. The neutralizing
       * countdown therefore starts whenever catch-duration is above 0.
       */
      protected CatchableArea(ProtectedRegion region, World world){
          if(!AreaHandler.isRegionCatchable(region))
            region.setFlag((StateFlag) CatchMe.FLAGS.get("catchable"), AreaHandler.booleanToState(true));
          setRegion(region, world);
          if(getControllingFaction() != null){
            startEarning();
            if(!this.isDefenderHere() && !this.isCatching())
              startNeutralizing(false);
          }
      }
      
      @Override
      public boolean equals(Object obj){
        if(obj instanceof CatchableArea){
            CatchableArea another = (CatchableArea)obj;
            // Worlds are compared by reference, regions by equals, and an area without a region
            // equals nothing. ArrayList.contains and remove in the necessary-area methods match
            // entries through this method.
            return getWorld() == another.getWorld() && getRegion() != null && getRegion().equals(another.getRegion());
        }else
            return false;
      }
      
      @Override
      protected void finalize() throws Throwable{
          // Ends both timers if the object is collected.
          stopAll();
          super.finalize();
      }
      
      @Override
      public String toString(){
          // getName gives NO_REGION and stops the timers when the region is gone.
          return CatchableArea.class.getName() + "[World: " + getWorld().getName() + ", Region: " + getName() + "]";
      }
      
      public ProtectedRegion getRegion(){
          return this.region;
      }
      
      public World getWorld(){
          return this.world;
      }
      
      /**
       * Swaps region and world without touching the timers or the player list, so running tasks go
       * on acting on this object with the new region.
       */
      public void setRegion(ProtectedRegion region, World world){
          this.region = region;
          this.world = world;
      }
      
      public ArrayList<Player> getPlayers(){
          // Returned without a copy, so callers that change it change the presence checks used by
          // playerEnter and playerLeave.
          return this.players;
      }
      
      public Faction getConquerFaction(){
        return this.conquerFaction;
      }

      public Player getConquerPlayer() {
          return this.conquerPlayer;
      }

      private static ArrayList<String> getFactionStringList(ArrayList<Faction> factionList){
          ArrayList<String> stringList = new ArrayList<String>();
          // A tag whose faction no longer exists is dropped.
          for(Faction faction:factionList)
              if(faction != null)
                  stringList.add(faction.getTag());
          return stringList;
      }
      
      /**
       * One-shot timer that reschedules itself on every run, replacing the previous timer. Payouts
       * repeat every period seconds while a controller exists and earning was not stopped. The
       * first run with no controller ends the chain. Example: the default period gives a delay of
       * 3600 * 1000 = 3,600,000 ms.
       */
      public synchronized void startEarning(){
          // Cancelling the previous timer ends its thread, which leaves one payout chain per area.
          if(this.earningTimer != null)
              this.earningTimer.cancel();
          // Kept in a final local so the task can later check whether it is still the current
          // timer.
          final Timer timer = new Timer();
          this.earningTimer = timer;
          this.earningTimer.schedule(new TimerTask()
	  {
            @Override public void run(){
              // The controller is read when the payout runs, so if the owner changes during the
              // period, the new one is paid.
              Object controller = CatchableArea.this.getController();
              if(controller != null){
                double money = CatchableArea.this.getMoney();
                // Factions get the signed amount directly. Players get a deposit or a withdrawal
                // of the absolute value, and nothing when the amount is 0 or there is no economy.
                if((controller instanceof Faction))
                    Econ.modifyBalance(((Faction)controller).getAccountId(), money);
                else if((controller instanceof Player) && CatchMe.getEconomy() != null){
                    if(money > 0)
                        CatchMe.getEconomy().depositPlayer(((Player)controller).getName(), money);
                    else if(money < 0)
                        CatchMe.getEconomy().withdrawPlayer(((Player)controller).getName(), money * -1.00D);
                }
                // Reschedules only if this timer is still the current one. If stopEarning or a
                // newer startEarning replaced it meanwhile, this chain ends here instead of
                // running next to the new one.
                synchronized(CatchableArea.this){
                    if(CatchableArea.this.earningTimer == timer)
                        CatchableArea.this.startEarning();
                }
              }else
                  CatchableArea.this.stopEarning();
            }
          }, (getPeriod() * 1000));
      }
      
      /**
       * Holds the same lock as the task's reschedule check, so a payout already in progress sees
       * null afterwards and does not restart the chain.
       */
      public synchronized void stopEarning(){
          if(this.earningTimer != null){
              this.earningTimer.cancel();
              this.earningTimer = null;
          }
      }
      
      /**
       * Starts a faction conquest. It replaces any pending catchingTimer task, a neutralization
       * included, records the conqueror and schedules a CatchTimerTask after catching-time
       * seconds. The timer thread is a daemon, unlike the earning timer's. Then the conqueror, the
       * controlling faction and each faction that the controller counts as an ally get a message.
       */
      private void startCatching(Faction conqueror){
          if(this.catchingTimer != null)
              this.catchingTimer.cancel();
          this.conquerPlayer = null;
          this.conquerFaction = conqueror;
          this.catchingTimer = new Timer(true);
          this.catchingTimer.schedule(new CatchTimerTask(this), getCatchingTime() * 1000);
          String name = getName();
          conqueror.sendMessage(ChatColor.YELLOW + "Your faction tries to conquer the region " + ChatColor.BLUE + name + ChatColor.YELLOW + "!");
          Faction controller = this.getControllingFaction();
          if(controller != null){
              controller.sendMessage(ChatColor.RED + "The faction " + ChatColor.AQUA + conqueror.getTag() + ChatColor.RED + " tries to conquer your region " + ChatColor.BLUE + name + ChatColor.RED + "!");
              // Walks every faction to find the controller's allies, asking each relation from the
              // controller's side.
              for(Faction faction:Factions.i.get())
                  if(controller.getRelationTo(faction).isAlly())
                      faction.sendMessage(ChatColor.RED + "The faction " + ChatColor.AQUA + conqueror.getTag() + ChatColor.RED + " tries to conquer the region " + ChatColor.BLUE + name + ChatColor.RED + ", which is controlled by your allied " + ChatColor.AQUA + controller.getTag() + ChatColor.RED + "!");
          }
      }
      
      /**
       * The FFA counterpart with one player as conqueror. Only the conqueror and the controlling
       * player, if online, get a message.
       */
      private void startCatching(Player conqueror){
          if(this.catchingTimer != null)
              this.catchingTimer.cancel();
          this.conquerFaction = null;
          this.conquerPlayer = conqueror;
          this.catchingTimer = new Timer(true);
          this.catchingTimer.schedule(new CatchTimerTask(this), (getCatchingTime() * 1000));
          String name = getName();
          conqueror.sendMessage(ChatColor.YELLOW + "You tries to conquer the region " + ChatColor.BLUE + name + ChatColor.YELLOW + "!");
          Player controllingPlayer = getControllingPlayer();
          if(controllingPlayer != null)
              controllingPlayer.sendMessage(ChatColor.AQUA + conqueror.getName() + ChatColor.RED + " tries to conquer your region " + ChatColor.BLUE + name + ChatColor.RED + "!");
      }
      
      /**
       * With directly true, the task is scheduled with no delay. Otherwise the delay is period
       * times duration seconds, for example 3600 * 2 * 1000 = 7,200,000 ms. A duration of 0 or
       * less returns before the timer is touched, so any pending task stays. The conqueror fields
       * are left as they are.
       */
      public void startNeutralizing(boolean directly){
          long time = 0;
          if(!directly){
              int duration = this.getDuration();
              if(duration <= 0)
                  return;
              // long arithmetic: in ms, an int would overflow after 2,147,483 seconds.
              time = (long) getPeriod() * duration * 1000;
          }
          if(this.catchingTimer != null)
              this.catchingTimer.cancel();
          this.catchingTimer = new Timer(true);
          this.catchingTimer.schedule(new CatchTimerTask(this, directly), time);
      }
      
      public void stopCatching(){
          // Cancels whichever task is pending, conquest or neutralization, before both conqueror
          // fields are cleared.
          if(this.catchingTimer != null){
              this.catchingTimer.cancel();
              this.catchingTimer = null;
          }
          this.conquerFaction = null;
          this.conquerPlayer = null;
      }
      
      public boolean isCatching(){
          // A timer alone is not enough; one conqueror field must also be set. A neutralizing
          // timer scheduled while no conqueror is set therefore reports false.
          return (!(this.getConquerFaction() == null && this.getConquerPlayer() == null) && this.catchingTimer != null);
      }
      
      public void stopAll() {
          stopEarning();
          stopCatching();
      }
      
      /**
       * Tests only whether the flag is present in the region's flag map, not its value. With the
       * region missing it stops both timers, and every getter below that calls it shares this side
       * effect.
       */
      public boolean isFlagSet(Flag<?> flag) {
        if(this.getRegion() != null)
          return this.getRegion().getFlags().containsKey(flag);
        else{
          stopAll();
          return false;
        }
      }
      
      public String getName(){
          // The showname flag wins when present; otherwise the WorldGuard region id is shown.
          if(this.getRegion() != null)
              if(isFlagSet(CatchMe.FLAGS.get("showname")))
                  return this.getRegion().getFlag((StringFlag) CatchMe.FLAGS.get("showname"));
              else
                  return getRegion().getId();
          else{
              stopAll();
              return "NO_REGION";
          }
      }
      
      public void setName(String showname){
          if(this.getRegion() != null)
              this.region.setFlag((StringFlag) CatchMe.FLAGS.get("showname"), showname);
          else
              stopAll();
      }
      
      public boolean isFFA(){
          // ALLOW means FFA and any other stored state means faction mode; an unset flag falls
          // back to the flag's own default. FFA mode takes control from the owner players instead
          // of the owner groups.
          StateFlag flag = (StateFlag) CatchMe.FLAGS.get("catch-ffa");
          if(isFlagSet(flag))
              if(this.getRegion().getFlag(flag) == StateFlag.State.ALLOW)
                  return true;
              else
                  return false;
          else
              return flag.getDefault();
      }
      
      public void setFFA(boolean ffa){
          if(this.getRegion() != null)
              this.region.setFlag((StateFlag) CatchMe.FLAGS.get("catch-ffa"), AreaHandler.booleanToState(ffa));
          else
              stopAll();
      }
      
      /**
       * Areas whose control is required before this one may be conquered. Each stored string is
       * resolved through AreaHandler.loadFromString, and strings that give null are skipped. A
       * fresh list is built on each call, so changing it leaves the flag unchanged.
       */
      public ArrayList<CatchableArea> getNecessaryAreas(){
          ArrayList<CatchableArea> regions = new ArrayList<CatchableArea>();
          if(this.isFlagSet(CatchMe.FLAGS.get("necessary-regions"))){
              for(String regionName:this.getRegion().getFlag((ArrayFlag) CatchMe.FLAGS.get("necessary-regions"))){
                  CatchableArea region = AreaHandler.loadFromString(regionName);
                  if(region != null)
                      regions.add(region);
              }
              return regions;
          }else
              return regions;
      }
      
      public boolean addNecessaryArea(CatchableArea area){
          if(this.getRegion() != null){
              // Refuses null and any area that already lists this one as necessary, so this method
              // does not create a direct two-way requirement.
              if((area == null) || this.isNecessaryFor(area))
                    return false;
              // The flag is rebuilt from the resolved list through AreaHandler.saveToString, so
              // stored names that no longer load are dropped from it here.
              ArrayList<String> stringList = new ArrayList<String>();
              for(CatchableArea region:this.getNecessaryAreas())
                  stringList.add(AreaHandler.saveToString(region));
              // ArrayList.add returns true, so every accepted area reports success.
              boolean success = stringList.add(AreaHandler.saveToString(area));
              this.region.setFlag((ArrayFlag) CatchMe.FLAGS.get("necessary-regions"), stringList);
              return success;
          }else{
              stopAll();
              return false;
          }
      }
      
      public boolean removeNecessaryArea(CatchableArea area){
          if(this.getRegion() != null){
              if(area != null){
                  // Removes the first entry that equals area: same World object and equal region.
                  ArrayList<CatchableArea> regionList = this.getNecessaryAreas();
                  boolean success = regionList.remove(area);
                  // The flag is rewritten only after a removal, so a miss leaves names that fail
                  // to load in place.
                  if(success){
                      ArrayList<String> stringList = new ArrayList<String>();
                      for(CatchableArea region:regionList)
                          stringList.add(AreaHandler.saveToString(region));
                      this.region.setFlag((ArrayFlag) CatchMe.FLAGS.get("necessary-regions"), stringList);
                      return success;
                  }
                  return success;
              }else
                  return false;
          }else{
              stopAll();
              return false;
          }
      }
      
      public ArrayList<Faction> getCatchgroups(){
          // Factions allowed to hold this area; an empty list puts no limit on it. Each tag is
          // added as Factions.i.getByTag returns it, so the list can hold null for a tag with no
          // faction. getFactionStringList drops those on the next rewrite.
          ArrayList<Faction> catchgroups = new ArrayList<Faction>();
          if(isFlagSet(CatchMe.FLAGS.get("catchgroups"))){
              for(String factionTag:this.getRegion().getFlag((ArrayFlag) CatchMe.FLAGS.get("catchgroups")))
                  catchgroups.add(Factions.i.getByTag(factionTag));
              return catchgroups;
          }else
              return catchgroups;
      }
      
      public boolean addCatchgroup(Faction faction){
          if(this.getRegion() != null)
            if(faction != null){
              // Rewriting from the resolved list drops tags without a faction. ArrayList.add
              // returns true, so a non-null faction always reports success.
              ArrayList<String> groupNames = getFactionStringList(getCatchgroups());
              boolean success = groupNames.add(faction.getTag());
              this.region.setFlag((ArrayFlag) CatchMe.FLAGS.get("catchgroups"), groupNames);
              return success;
            }else
              return false;
          else{
            this.stopAll();
            return false;
          }
      }
      
      public boolean removeCatchgroup(Faction faction){
          if(this.getRegion() != null)
              if(faction != null){
                  ArrayList<Faction> catchgroups = getCatchgroups();
                  // Unlike removeNecessaryArea, this writes the flag back even when nothing
                  // matched, which still drops tags without a faction.
                  boolean success = catchgroups.remove(faction);
                  this.region.setFlag((ArrayFlag) CatchMe.FLAGS.get("catchgroups"), getFactionStringList(catchgroups));
                  return success;
              }else
                  return false;
          else{
              stopAll();
              return false;
          }
      }
      
      public int getPeriod(){
          IntegerFlag flag = (IntegerFlag) CatchMe.FLAGS.get("catch-period");
          int value;
          if(isFlagSet(flag)){
              value = this.getRegion().getFlag(flag);
              // Only positive values count; 0 or less falls back to 3600. setPeriod ignores values
              // below 1 in the same way.
              if(value > 0)
                  return value;
          }
          return DEFAULT_PERIOD;
      }
      
      public void setPeriod(int period){
          if(this.getRegion() != null){
              if(period > 0)
                  this.region.setFlag((IntegerFlag) CatchMe.FLAGS.get("catch-period"), period);
          }else
              stopAll();
      }
      
      public int getCatchingTime(){
          IntegerFlag flag = (IntegerFlag) CatchMe.FLAGS.get("catching-time");
          int value;
          if(isFlagSet(flag)){
              value = this.getRegion().getFlag(flag);
              // Same rule as getPeriod, with a fallback of 900 seconds.
              if(value > 0)
                  return value;
          }
          return DEFAULT_CATCHINGTIME;
      }
      
      public void setCatchingTime(int catchingTime){
          if(this.getRegion() != null){
              if(catchingTime > 0)
                  this.region.setFlag((IntegerFlag) CatchMe.FLAGS.get("catching-time"), catchingTime);
          }else
              stopAll();
      }
      
      public int getDuration(){
          IntegerFlag flag = (IntegerFlag) CatchMe.FLAGS.get("catch-duration");
          int value;
          if(isFlagSet(flag)){
              value = this.getRegion().getFlag(flag);
              // Unlike period and catching time, 0 is a valid value here and turns neutralizing
              // off; only negatives fall back to the default of 0.
              if(value >= 0)
                  return value;
          }
          return DEFAULT_DURATION;
      }
      
      public void setDuration(int duration){
          if(this.getRegion() != null){
              if(duration >= 0)
                  this.region.setFlag((IntegerFlag) CatchMe.FLAGS.get("catch-duration"), duration);
          }else
              stopAll();
      }
      
      public double getMoney(){
          DoubleFlag flag = (DoubleFlag) CatchMe.FLAGS.get("catch-money");
          // No range check: any stored value is used as is. 0 leaves player balances untouched,
          // and a negative value withdraws its absolute amount from players.
          if(isFlagSet(flag))
              return this.getRegion().getFlag(flag);
          else
              return DEFAULT_MONEY;
      }
      
      public void setMoney(double money){
          if(this.getRegion() != null)
              this.region.setFlag((DoubleFlag) CatchMe.FLAGS.get("catch-money"), money);
          else
              stopAll();
      }
      
      /**
       * Works only in faction mode. Walks the region's owner groups in the set's iteration order
       * and returns the first tag that names an existing faction allowed by the catchgroups. For
       * example, owners {A, B} with catchgroups [B] give B. Returns null in FFA mode, with no
       * matching owner or with no region.
       */
      public Faction getControllingFaction(){
          if(this.getRegion() != null){
              if(!this.isFFA())
                  for(String factionTag:this.getRegion().getOwners().getGroups()){
                      Faction faction = Factions.i.getByTag(factionTag);
                      ArrayList<Faction> catchgroups = this.getCatchgroups();
                      if((faction != null) && (catchgroups.isEmpty() || catchgroups.contains(faction)))
                          return faction;
                  }
          }else
              stopAll();
          return null;
      }
      
      /**
       * Works only in FFA mode. Takes the first name in the owners' player set and asks the server
       * for it, which gives null when that player is offline. An FFA area with an offline owner
       * then has no controller, and earning stops at its next payout.
       */
      public Player getControllingPlayer(){
          if(this.getRegion() != null){
              if(this.isFFA()){
                  Object owners[] = this.getRegion().getOwners().getPlayers().toArray();
                  if(owners.length >= 1)
                      return CatchMe.getInstance().getServer().getPlayer((String)owners[0]);
              }
          }else
              stopAll();
          return null;
      }
      
      public Object getController(){
          // Gives a Player in FFA mode, a Faction otherwise, or null; the earning task branches on
          // instanceof.
          if(this.isFFA())
              return this.getControllingPlayer();
          else
              return this.getControllingFaction();
      }
      
      public boolean isNecessaryFor(CatchableArea area){
          // Matching goes through equals, so the same world object and an equal region are
          // required.
          return area.getNecessaryAreas().contains(this);
      }
      
      public ArrayList<CatchableArea> getAreasNecessaryFor(){
          // Scans every catchable region in every loaded world and collects the areas that list
          // this one as necessary. Each check loads that area's list again, so the cost grows with
          // the number of catchable regions.
          ArrayList<CatchableArea> list = new ArrayList<CatchableArea>();
          for(World world:Bukkit.getWorlds())
              for(ProtectedRegion region:CatchMe.getWorldGuard().getRegionManager(world).getRegions().values())
                  if(AreaHandler.isRegionCatchable(region)){
                      CatchableArea iterArea = AreaHandler.getArea(world, region);
                      if(this.isNecessaryFor(iterArea))
                          list.add(iterArea);
                  }
          return list;
      }
      
      public boolean isAllowedToConquer(Faction faction){
          // Three checks, in order. First, every necessary area must have a controller: the
          // faction itself or its ally, or for an FFA area a player in this faction. Second, the
          // current controller must be absent, the faction itself or its enemy. Third, catchgroups
          // must be empty or contain the faction. So the owner passes, and a neutral or allied
          // controller blocks the conquest.
          if(faction != null){
            Faction controllingFaction = this.getControllingFaction();
            for(CatchableArea area:this.getNecessaryAreas()){
              if(area.getController() == null)
                  return false;
              else if(area.isFFA()){
                  if(FPlayers.i.get(area.getControllingPlayer()).getFaction() != faction)
                      return false;
              }else{
                  Faction foreignFaction = area.getControllingFaction();
                  if(!((foreignFaction == faction) || foreignFaction.getRelationTo(faction).isAlly()))
                      return false;
              }
            }
            // The relation is asked from the conquering faction's side: only an enemy may take a
            // region that another faction holds.
            if(!((controllingFaction == null) || (controllingFaction == faction) || faction.getRelationTo(controllingFaction).isEnemy()))
                return false;
            ArrayList<Faction> catchgroups = this.getCatchgroups();
            if(!(catchgroups.isEmpty() || catchgroups.contains(faction)))
                return false;
            return true;
          }else
              return false;
      }
      
      public boolean isAllowedToConquer(Player player){
          // Stricter on necessary areas than the faction version: an FFA area must be held by this
          // very player and a faction area by the player's own faction, so allies don't count. The
          // controller and enemy rules apply only through the faction check, which runs only when
          // catchgroups are not empty.
          if(player != null){
            Faction faction = FPlayers.i.get(player).getFaction();
            for(CatchableArea area:this.getNecessaryAreas())
                if(area.isFFA()){
                    if(area.getControllingPlayer() != player)
                        return false;
                }else{
                    if(area.getControllingFaction() != faction)
                        return false;
                }
            if(!(this.getCatchgroups().isEmpty() || (faction != null && this.isAllowedToConquer(faction))))
                return false;
            return true;
          }else
              return false;
      }
      
      public ArrayList<Faction> getAllFactionsHere(){
          // Distinct factions of the players present, in order of first arrival, with null
          // factions skipped.
          ArrayList<Faction> factions = new ArrayList<Faction>();
          for(Player player:this.getPlayers()){
              Faction faction = FPlayers.i.get(player).getFaction();
              if(!(factions.contains(faction) || (faction == null)))
                  factions.add(faction);
          }
          return factions;
      }
      
      public boolean isDefenderHere(){
          // True when a faction present is the controlling faction or one that the controller
          // counts as an ally. With no controlling faction, FFA mode included, the result is
          // false.
          ArrayList<Faction> allFactionsHere = this.getAllFactionsHere();
          if(allFactionsHere != null){
              Faction controlFaction;
              for(Faction faction:allFactionsHere){
                  controlFaction = this.getControllingFaction();
                  if((controlFaction != null) && ((faction == controlFaction) || controlFaction.getRelationTo(faction).isAlly()))
                      return true;
              }
          }
          return false;
      }
      
      /**
       * Handles an arrival and returns true only when, in faction mode, the player's faction is
       * the controller or its ally. A player already in the list is ignored and gets false. After
       * a greeting that names the controller, it stops, contests or starts a conquest, depending
       * on the mode and the player's side.
       */
      public boolean playerEnter(Player player){
        boolean defender = false;
        if(!this.getPlayers().contains(player)){
            this.players.add(player);
            Faction faction = FPlayers.i.get(player).getFaction();
            Faction controllingFaction = this.getControllingFaction();
            Player controllingPlayer = getControllingPlayer();
            String name = this.getName();
            boolean ffa = this.isFFA();
            String message = "";
            // Label for the controller in the greeting; a white dash stands for no controller.
            String controller = ChatColor.WHITE + "-";
            if(this.getController() != null){
                message = ChatColor.YELLOW + ", which is owned by ";
                if(ffa){
                    controller = controllingPlayer.getName();
                    if(controllingPlayer == player){
                        message += "you";
                        controller = ChatColor.GREEN + controller;
                    }else{
                        controller = ChatColor.RED + controller;
                        message += "the player " + controller;
                    }
                }else{
                    controller = controllingFaction.getTag();
                    if(controllingFaction == faction){
                        message += ChatColor.GREEN + "your faction";
                        controller = ChatColor.GREEN + controller;
                    }else{
                      // Relation colours: green for an ally, red for an enemy and aqua for any
                      // other relation.
                      Relation relation = controllingFaction.getRelationTo(faction);
                      if(relation.isAlly())
                          controller = ChatColor.GREEN + controller;
                      else if(relation.isEnemy())
                          controller = ChatColor.RED + controller;
                      else
                          controller = ChatColor.AQUA + controller;
                      message += "the faction " + controller;
                    }
                }
            }
            Message msg = new Message(ChatColor.YELLOW + name, true, controller, true, Material.MAP, ChatColor.YELLOW + "You entered the region " + ChatColor.BLUE + name + message + ChatColor.YELLOW + ".");
            msg.send(player);
            if(ffa){
                // The FFA owner coming back cancels any running conquest or pending
                // neutralization.
                if(player == controllingPlayer)
                    this.stopCatching();
                else if(this.isAllowedToConquer(player)){
                    Player newConqueror = null;
                    // Looks for exactly one eligible player, the newcomer included, skipping the
                    // current conqueror. A running conquest is stopped as contested. Two
                    // candidates cancel the choice, and the method returns without starting
                    // anything.
                    for(Player iterPlayer:this.getPlayers()){
                        if(!((this.isAllowedToConquer(iterPlayer)) && iterPlayer != this.getConquerPlayer()))
                            continue;
                        else if(this.isCatching()){
                            this.stopCatching();
                            break;
                        }else if(newConqueror != null){
                            newConqueror = null;
                            break;
                        }else
                            newConqueror = iterPlayer;
                    }
                    if(newConqueror != null)
                        this.startCatching(newConqueror);
                    else
                        return defender;
                }
            }else if(faction != null){
                // The owner or an ally arriving counts as a defender even when no conquest is
                // running.
                if((faction == controllingFaction) || faction.getRelationTo(controllingFaction).isAlly()){
                    defender = true;
                    // With a faction conquest running, the defense is announced to the sides
                    // involved and the conquest stops. Without one, a non-null timer, such as a
                    // pending neutralization, is also cancelled by the defender's arrival.
                    if(this.getConquerFaction() != null){
                        String messageConqueror = "The region's owner faction " + ChatColor.AQUA + controllingFaction.getTag();
                        if(faction == controllingFaction){
                            controllingFaction.sendMessage(ChatColor.YELLOW + "Your faction defended your region " + ChatColor.BLUE + name + ChatColor.YELLOW + " from conquer of the faction " + ChatColor.AQUA + this.getConquerFaction().getTag() + ChatColor.YELLOW + "!");
                            for(Faction alliedFaction:Factions.i.get())
                                if(controllingFaction.getRelationTo(alliedFaction).isAlly())
                                    alliedFaction.sendMessage(ChatColor.YELLOW + "Your allied faction " + ChatColor.AQUA + controllingFaction.getTag() + ChatColor.YELLOW + " defended their the region " + ChatColor.BLUE + name + ChatColor.YELLOW + " against " + ChatColor.AQUA + this.getConquerFaction().getTag() + ChatColor.YELLOW + "!");
                        }else{
                            faction.sendMessage(ChatColor.YELLOW + "Your faction defend the region " + ChatColor.BLUE + name + ChatColor.YELLOW + " of your allied faction " + ChatColor.AQUA + controllingFaction.getTag() + ChatColor.YELLOW + " from conquer of the faction " + ChatColor.AQUA + this.getConquerFaction().getTag() + ChatColor.YELLOW + "!");
                            controllingFaction.sendMessage(ChatColor.YELLOW + "Your allied faction " + ChatColor.GREEN + faction.getTag() + ChatColor.YELLOW + " defended your region " + ChatColor.BLUE + name + ChatColor.YELLOW + " from conquer of the faction " + ChatColor.RED + this.getConquerFaction().getTag() + ChatColor.YELLOW + "!");
                            messageConqueror = "The allied faction " + ChatColor.AQUA + faction.getTag() + ChatColor.YELLOW + " of the region's owner ";
                        }
                        this.getConquerFaction().sendMessage(ChatColor.YELLOW + messageConqueror + ChatColor.YELLOW + " foiled you try to conquer the region " + ChatColor.BLUE + name + ChatColor.YELLOW + "!");
                        this.stopCatching();
                    }else if(this.catchingTimer != null)
                        this.stopCatching();
                }else if(!this.isDefenderHere() && this.isAllowedToConquer(faction)){
                    // An eligible attacker with no defender present. If a different faction is
                    // already conquering, that conquest stops and the newcomer does not start one.
                    // If the same faction comes back, nothing changes. With nothing running, the
                    // newcomer's conquest starts and replaces any pending neutralization.
                    if(this.isCatching()){
                        if(faction != this.getConquerFaction()){
                            this.getConquerFaction().sendMessage(ChatColor.YELLOW + "Your try to conquer the region " + ChatColor.BLUE + name + ChatColor.YELLOW + " failed, because the faction " + ChatColor.AQUA + faction.getTag() + ChatColor.YELLOW + " also tries it!");
                            this.stopCatching();
                        }
                    }else
                        this.startCatching(faction);
                }
            }
        }
        return defender;
      }
      
      /**
       * Handles a departure: removes the player, sends a leave message coloured by the player's
       * side, then decides whether a conquest stops or passes to another side, or neutralizing
       * begins. Players not in the list are ignored.
       */
      public void playerLeave(Player player){
        if(this.getPlayers().contains(player)){
            Faction faction = FPlayers.i.get(player).getFaction();
            Faction controllingFaction = this.getControllingFaction();
            Player controllingPlayer = this.getControllingPlayer();
            // Removed before allFactionsHere and the player counts below are read, so the leaving
            // player no longer counts as present. The controller values above were read before
            // removal.
            this.players.remove(player);
            String name = this.getName();
            boolean ffa = this.isFFA();
            Message msg;
            String formatName = name;
            if(ffa){
                if(controllingPlayer != null){
                    if(controllingPlayer == player)
                        formatName = ChatColor.GREEN + formatName;
                    else
                        formatName = ChatColor.RED + formatName;
                }
            }else if(faction != null){
                Relation relation = faction.getRelationTo(controllingFaction);
                if((faction == controllingFaction) || relation.isAlly())
                    formatName = ChatColor.GREEN + formatName;
                else if(relation.isEnemy())
                    formatName = ChatColor.RED + formatName;
            }
            // ChatColor codes begin with COLOR_CHAR, so this tests whether a relation color was
            // prepended above. Otherwise aqua is used.
            if(formatName.startsWith(ChatColor.COLOR_CHAR + ""))
                msg = new Message(ChatColor.YELLOW + "You left", false, formatName, true, Material.MAP, ChatColor.YELLOW + "You left the region " + formatName + ChatColor.YELLOW + ".");
            else
                msg = new Message(ChatColor.YELLOW + "You left", false, ChatColor.AQUA + formatName, true, Material.MAP, ChatColor.YELLOW + "You left the region " + ChatColor.AQUA + formatName + ChatColor.YELLOW + ".");
            msg.send(player);
            if(ffa){
                // The FFA owner leaving an empty area starts the neutralizing countdown, provided
                // catch-duration is above 0.
                if(player == controllingPlayer){
                    if(this.getPlayers().isEmpty())
                        startNeutralizing(false);
                }else{
                    // The leaving player was the FFA conqueror: the conquest ends, and the player
                    // and any online owner are told.
                    if(getConquerPlayer() == player){
                        this.stopCatching();
                        player.sendMessage(ChatColor.YELLOW + "You stopped to conquer the region " + ChatColor.BLUE + name + ChatColor.YELLOW + "!");
                        if(controllingPlayer != null)
                            controllingPlayer.sendMessage(ChatColor.AQUA + player.getName() + ChatColor.YELLOW + " has stopped to conquer your region " + ChatColor.BLUE + name + ChatColor.YELLOW + "!");
                    }
                    // With exactly one player left, startCatching runs for that player; it cancels
                    // any running timer and starts again from the full catching time.
                    if(this.getPlayers().size() == 1)
                        this.startCatching(this.getPlayers().get(0));
                }
            }else if((faction != null) && (this.isAllowedToConquer(faction) || faction.getRelationTo(controllingFaction).isAlly())){
                // Reached only for a faction that could conquer or that is allied with the
                // controller.
                ArrayList<Faction> allFactionsHere = this.getAllFactionsHere();
                // The conquering faction's attempt ends only when its last member has left; the
                // leaving player is already missing from allFactionsHere.
                if(faction == this.getConquerFaction()){
                    if(!allFactionsHere.contains(this.getConquerFaction())){
                        this.getConquerFaction().sendMessage(ChatColor.YELLOW + "Your faction has stopped to conquer the region " + ChatColor.BLUE + name + ChatColor.YELLOW + "!");
                        if(controllingFaction != null){
                            controllingFaction.sendMessage(ChatColor.YELLOW + "The faction " + ChatColor.AQUA + this.getConquerFaction().getTag() + ChatColor.YELLOW + " has stopped to conquer your region " + ChatColor.BLUE + name + ChatColor.YELLOW + "!");
                            for(Faction alliedFaction:Factions.i.get())
                                if(controllingFaction.getRelationTo(alliedFaction).isAlly())
                                    alliedFaction.sendMessage(ChatColor.RED + "The faction " + ChatColor.AQUA + this.getConquerFaction().getTag() + ChatColor.RED + " has stopped to conquer your region " + ChatColor.BLUE + name + ChatColor.RED + ", which is controlled by your allied " + ChatColor.AQUA + controllingFaction.getTag() + ChatColor.RED + "!");
                        }
                        this.stopCatching();
                    }
                }else if((controllingFaction == null) || !this.isDefenderHere()){
                  // Looks for exactly one eligible faction among those still present; a second one
                  // cancels the choice. With none chosen, a controlled area starts neutralizing
                  // instead. Example: the last defender leaves and only faction X, which is
                  // allowed, remains, so X starts conquering.
                  Faction newConqueror = null;
                  for(Faction iterFaction:allFactionsHere){
                    if(!this.isAllowedToConquer(iterFaction))
                        continue;
                    else if(newConqueror != null){
                        newConqueror = null;
                        break;
                    }else
                        newConqueror = iterFaction;
                  }
                  if(newConqueror != null)
                      this.startCatching(newConqueror);
                  else if(controllingFaction != null)
                      startNeutralizing(false);
                }
            }
        }
      }
}
