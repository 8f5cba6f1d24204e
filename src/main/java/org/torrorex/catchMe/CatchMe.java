package org.torrorex.catchMe;

import com.mewin.WGCustomFlags.WGCustomFlagsPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.DoubleFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.IntegerFlag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StringFlag;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.getspout.spout.Spout;
import org.torrorex.catchMe.listener.PlayerListener;
import org.torrorex.catchMe.mcStats.Metrics;
import org.torrorex.catchMe.region.AreaHandler;
import org.torrorex.catchMe.region.ArrayFlag;

/**
 * <code>CatchMe</code> - Main class.
 * This is the entry point of the application.
 * It is used for loading all dependencies and
 * interconnecting different parts of the system.
 */
public class CatchMe extends JavaPlugin {
	/**
	 * The only instance of the CatchMe class.
	 * Gained by calling the method {@link #getInstance()}.
	 * 
	 * @see CatchMe
	 */
	private static CatchMe instance = null;
	
	/**
	 * The WorldGuard plugin which is a depend of this plugin.
	 * Gained by calling the method {@link #getWorldGuard()}.
	 * 
	 * @see WorldGuardPlugin
	 */
	private static WorldGuardPlugin worldGuard = null;
	
	/**
	 * The WGCustomFlags plugin which is a depend of this plugin.
	 * Gained by calling the method {@link #getCustumFlags()}.
	 * 
	 * @see WGCustomFlagsPlugin
	 */
	private static WGCustomFlagsPlugin custumFlags = null;
	
	/**
	 * The econmoy provider used for payments.
	 * Gained by calling the method {@link #getEconomy()}.
	 * 
	 * @see Economy
	 * @see #getEconomy()
	 */
	private static Economy economy = null;
	
	/**
	 * The Spout plugin which can be used optionally.
	 * Gained by calling the method {@link #getSpout()}.
	 * 
	 * @see #getSpout()
	 */
	private static Spout spout = null;
	
	/**
	 * The name of this plugin.
	 */
	public static final String NAME = "CatchMe";
	/**
	 * The version of this plugin, stored as its version parts.
	 * Gained in String format by calling the method {@link #getVersionString()}.
	 * 
	 * @see #getVersionString()
	 */
	public static final int[] VERSION = { 1, 0 };
	
	/**
	 * The flags map used for this plugin.
	 */
	public static final HashMap<String, Flag<?>> FLAGS = new HashMap<String, Flag<?>>();
	
	/**
	 * A static instance of the area handler.
	 * 
	 * @see AreaHandler
	 */
	private static final AreaHandler AREA_HANDLER = new AreaHandler();

	/**
	 * Runs before onEnable. Without WorldGuard or WGCustomFlags the plugin disables itself and
	 * returns early, so no flags are registered and Metrics never starts.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		
		// Access to the CatchMe instance from static methods
		if(getInstance() == null)
			instance = this;
		
		// Load the WorldGuard plugin
		Plugin wgPlugin = getServer().getPluginManager().getPlugin("WorldGuard");
		if(wgPlugin != null && wgPlugin instanceof WorldGuardPlugin) {
			worldGuard = (WorldGuardPlugin) wgPlugin;
			
			// Disable the plugin if WGCustomFlags is not installed properly
			Plugin cfPlugin = getServer().getPluginManager().getPlugin("WGCustomFlags");
			if(cfPlugin != null && cfPlugin instanceof WGCustomFlagsPlugin) {
				custumFlags = (WGCustomFlagsPlugin) cfPlugin;
				
				// Load Spout if it is installed
				Plugin spoutPlugin = getServer().getPluginManager().getPlugin("Spout");
				// Spout is optional. When it is absent, getSpout() stays null and Message falls
				// back to plain chat.
				if(spoutPlugin != null && spoutPlugin instanceof Spout)
					spout = (Spout) spoutPlugin;
			} else {
				disable();
				return;
			}
		} else {
			disable();
			return;
		}
		
		// Flags of this plugin
		FLAGS.put("catchable", new StateFlag("catchable", false));
		FLAGS.put("showname", new StringFlag("showname"));
		FLAGS.put("catching-time", new IntegerFlag("catching-time"));
		FLAGS.put("catch-period", new IntegerFlag("catch-period"));
		FLAGS.put("catch-duration", new IntegerFlag("catch-duration"));
		FLAGS.put("catch-money", new DoubleFlag("catch-money"));
		FLAGS.put("catchgroups", new ArrayFlag("catchgroups"));
		FLAGS.put("catch-ffa", new StateFlag("catch-ffa", false));
		FLAGS.put("necessary-regions", new ArrayFlag("necessary-regions"));
		// Each flag is handed to WGCustomFlags. WorldGuard only knows these flags through that
		// registration.
		for(Flag<?> flag : FLAGS.values())
			getCustumFlags().addCustomFlag(flag);
		
		// Activate Plugin Metrics
		try {
			Metrics metrics = new Metrics(this);
			metrics.addCustomData(new Metrics.Plotter("Areas") {
				@Override
				public int getValue() {
					return AreaHandler.countAreas();
				}
			});
			metrics.start();
			getLogger().log(Level.INFO, "Plugin Metrics initialized.");
		} catch (IOException e) {
			getLogger().log(Level.INFO, "Couldn't initial Plugin Metrics!");
		}
	}

	@Override
	public void onEnable() {
		super.onEnable();
		
		// Look up an economy provider
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
		// With no economy provider registered, getEconomy() returns null, so payment code must
		// handle null.
		if (economyProvider != null)
		    economy = economyProvider.getProvider();
		
		// Register the event listeners
		getServer().getPluginManager().registerEvents(new PlayerListener(), this);
		
		// Initialize the areas
		AreaHandler.reloadAreas();
	}

	@Override
	public void onDisable() {
		// Areas are stopped before the superclass disable runs. disable() reaches this method
		// through the plugin manager.
		AREA_HANDLER.onDisable();
		
		super.onDisable();
	}
	
	/**
	 * Get the static instance of the {@link CatchMe} class.
	 * 
	 * @return The CatchMe instance.
	 */
	public static CatchMe getInstance() {
		return instance;
	}
	
	/**
	 * Get the locally stored {@link WorldGuardPlugin}.
	 * @return The WorldGuard instance.
	 */
	public static WorldGuardPlugin getWorldGuard() {
		return worldGuard;
	}
	
	/**
	 * Get the locally stored {@link WGCustomFlagsPlugin}.
	 * @return The WGCustomFlag instance.
	 */
	public static WGCustomFlagsPlugin getCustumFlags() {
		return custumFlags;
	}
	
	/**
	 * Get the locally stored {@link Economy}.
	 * @return The economy instance.
	 */
	public static Economy getEconomy() {
		return economy;
	}
	
	/**
	 * Get the locally stored {@link Spout}.
	 * @return The spout instance.
	 */
	public static Spout getSpout() {
		return spout;
	}
	
	/**
	 * Get the version String of this CatchMe plugin.
	 * 
	 * @return The String format of the CatchMe version.
	 */
	public static String getVersionString() {
		// Joins the parts of VERSION with dots and drops the trailing dot. For example, {1, 0}
		// gives "1.0". An empty VERSION gives "".
		final String SEPARATOR = ".";
		
		String versionString = "";
		for(int versionPart : VERSION)
			versionString += versionPart + SEPARATOR;
		if(versionString.endsWith(SEPARATOR))
			versionString = versionString.substring(0, versionString.length() - SEPARATOR.length());
		return versionString;
	}
	
	/**
	 * Disables this plugin safely using the default disable method.
	 */
	public void disable() {
		getServer().getPluginManager().disablePlugin(this);
	}
}
