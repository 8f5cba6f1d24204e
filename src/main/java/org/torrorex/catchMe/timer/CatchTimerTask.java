/*
 * Settles the end of a capture attempt on one catchable area by handing control from its current
 * holder to the pending conqueror, or by dropping control when no conqueror is set. FFA areas
 * track a single player, while other areas track a faction. Both paths cascade neutralization to
 * dependent areas, swap the holder in the WorldGuard region's owners, stop and restart earning,
 * and message the parties involved. The catch is ended at the end of every run.
 */
package org.torrorex.catchMe.timer;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;

import java.util.TimerTask;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.torrorex.catchMe.CatchMe;
import org.torrorex.catchMe.region.CatchableArea;

/**
 * Single-shot TimerTask bound to one area; the directly flag only changes the wording of the loss
 * message.
 */
public class CatchTimerTask extends TimerTask
{
    private final CatchableArea area;
    /**
     * When true, a loss without a conqueror is blamed on losing a necessary region instead of on
     * absence from the area.
     */
    private final boolean directly;

    public CatchTimerTask(final CatchableArea area)
    {
        // Defaults to the absence-based loss message.
        this(area, false);
    }

    public CatchTimerTask(final CatchableArea area, final boolean directly)
    {
        this.area = area;
        this.directly = directly;
    }

    @Override
    public void run()
    {
        // With no region there are no owner or earning changes and no messages, but the catch is
        // still stopped below.
        if (getArea().getRegion() != null) {
            final String name = getArea().getName();

            if (getArea().isFFA()) {
                // Read before any owner change, so this is the holder being replaced, not the
                // newcomer.
                final Player currentController = getArea().getControllingPlayer();
                if (currentController != null) {
                    // This decides whether dependent non-FFA areas are neutralized when control
                    // passes. A neutralization (no conqueror) never stays in the same faction.
                    final boolean sameFaction = getArea().getConquerPlayer() != null && FPlayers.i.get(currentController).getFaction() == FPlayers.i.get(getArea().getConquerPlayer()).getFaction();

                    for (final CatchableArea dependentArea : getArea().getAreasNecessaryFor()) {
                        // ffa areas are always neutralized, non-ffa areas only if the conqueror is in another faction
                        if (dependentArea.isFFA()) {
                            dependentArea.startNeutralizing(true);
                        } else if (!sameFaction) {
                            dependentArea.startNeutralizing(true);
                        }
                    }

                    // Earning stops before the owner is removed; it restarts below only when a
                    // conqueror takes over.
                    getArea().stopEarning();
                    getArea().getRegion().getOwners().removePlayer(CatchMe.getWorldGuard().wrapPlayer(currentController));
                    if (getArea().getConquerPlayer() != null) {
                        currentController.sendMessage(ChatColor.RED + "You lost control of the region " + ChatColor.BLUE + name + ChatColor.RED + " to " + ChatColor.AQUA + getArea().getConquerPlayer().getName() + ChatColor.RED + "!");
                    } else {
                        String reason;
                        if (isDirectly()){
                            reason = "lost control of a necessary region";
                        } else {
                            // The duration shown is period times duration, e.g. period 5 and
                            // duration 12 read as 60 seconds.
                            reason = "wasn't in it as the last " + ChatColor.LIGHT_PURPLE + (getArea().getPeriod() * getArea().getDuration()) + ChatColor.YELLOW + " seconds";
                        }
                        currentController.sendMessage(ChatColor.YELLOW + "You lost control of the region " + ChatColor.BLUE + name + ChatColor.YELLOW + ", because you " + reason + "!");
                    }
                }
                // Runs even when no one held the area, so an uncontrolled area can be taken
                // without a loss step.
                if (getArea().getConquerPlayer() != null) {
                    getArea().getRegion().getOwners().addPlayer(CatchMe.getWorldGuard().wrapPlayer(getArea().getConquerPlayer()));
                    getArea().startEarning();
                    String message = "";
                    if (currentController != null) {
                        // Starts with a space because it is spliced directly after the region
                        // name.
                        message = ChatColor.GREEN + " formerly controlled by " + ChatColor.AQUA + currentController.getName();
                    }
                    getArea().getConquerPlayer().sendMessage(ChatColor.GREEN + "You successfully conquered the region " + ChatColor.BLUE + name + message + ChatColor.GREEN + ".");
                }
            } else {
                final Faction currentController = getArea().getControllingFaction();
                // Unlike the FFA branch, every dependent area is neutralized here, whether or not
                // the conqueror is allied.
                if (currentController != null) {
                    // neutralize all areas that depend on this one
                    for (final CatchableArea dependentArea : getArea().getAreasNecessaryFor()) {
                        dependentArea.startNeutralizing(true);
                    }

                    getArea().stopEarning();
                    // Region owner groups are keyed by faction tag, so the loser is removed by tag
                    // and the winner is added the same way.
                    getArea().getRegion().getOwners().removeGroup(currentController.getTag());
                    if (getArea().getConquerFaction() != null) {
                        currentController.sendMessage(ChatColor.RED + "Your faction lost control of the region " + ChatColor.BLUE + name + ChatColor.RED + " to the faction " + ChatColor.AQUA + getArea().getConquerFaction().getTag() + ChatColor.RED + "!");
                        // Scans every known faction and notifies those allied with the losing
                        // faction.
                        for (final Faction alliedFaction : Factions.i.get()) {
                            if (currentController.getRelationTo(alliedFaction).isAlly()) {
                                alliedFaction.sendMessage(ChatColor.YELLOW + "The faction " +
                                        ChatColor.AQUA + getArea().getConquerFaction().getTag() + ChatColor.YELLOW + " successfully conquered the region " + ChatColor.BLUE + name
                                        + ChatColor.YELLOW + ", formerly controlled by your allied faction " + ChatColor.AQUA + currentController.getTag() + ChatColor.YELLOW + "!");
                            }
                        }
                    } else {
                        String reason;
                        if (isDirectly()){
                            reason = " your faction lost control of a necessary region";
                        } else {
                            reason = "no one of your faction was in it as the last " + ChatColor.LIGHT_PURPLE + (getArea().getPeriod() * getArea().getDuration()) + ChatColor.YELLOW + " seconds";
                        }
                        currentController.sendMessage(ChatColor.YELLOW + "Your faction lost control of the region " + ChatColor.BLUE + name + ChatColor.YELLOW + ", because " + reason + "!");
                    }
                }

                // Conquest here is gated by isAllowedToConquer rather than a plain null check, and
                // the following lines dereference the conquer faction's tag.
                if (getArea().isAllowedToConquer(getArea().getConquerFaction())) {
                    getArea().getRegion().getOwners().addGroup(getArea().getConquerFaction().getTag());
                    getArea().startEarning();
                    String message = "";
                    if (currentController != null) {
                        message = ChatColor.GREEN + " formerly controlled by the faction " + ChatColor.AQUA + currentController.getTag();
                    }
                    getArea().getConquerFaction().sendMessage(ChatColor.GREEN + "Your faction successfully conquered the region " + ChatColor.BLUE + name + message + ChatColor.GREEN + ".");
                }
            }
        }

        // Always reached, whether or not a region exists or a transfer happened.
        getArea().stopCatching();
    }

    public CatchableArea getArea()
    {
        return area;
    }

    public boolean isDirectly()
    {
        return directly;
    }

}
