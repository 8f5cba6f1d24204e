package org.torrorex.catchMe.mcStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.torrorex.catchMe.CatchMe;

/**
 * <code>Metrics</code> - Plugin Metrics.
 * Sends the name and version of the plugin and the values of its plotters
 * to a statistics server, at start and then periodically.
 * The settings are stored in the folder <code>PluginMetrics</code> beside the plugin's data folder.
 */
public class Metrics {
	/**
	 * The minutes between two reports.
	 */
	private static final int PING_INTERVAL = 15;
	/**
	 * The address of the statistics server, unless the settings name another one.
	 */
	private static final String DEFAULT_URL = "http://mcstats.org/report/";
	
	private final Plugin plugin;
	private final Properties settings = new Properties();
	private final ArrayList<Plotter> plotters = new ArrayList<Plotter>();
	
	/**
	 * Reads the settings file, writing the missing settings with their defaults:
	 * not opted out, a random id and the statistics server's address.
	 * 
	 * @param plugin The plugin to report.
	 * @throws IOException If the settings file cannot be read or written.
	 */
	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
		File file = new File(new File(plugin.getDataFolder().getParentFile(), "PluginMetrics"), "config.properties");
		if(file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		}
		String[][] defaults = { { "opt-out", "false" }, { "guid", UUID.randomUUID().toString() }, { "url", DEFAULT_URL } };
		boolean missing = false;
		for(String[] setting : defaults)
			if(settings.getProperty(setting[0]) == null) {
				settings.setProperty(setting[0], setting[1]);
				missing = true;
			}
		if(missing) {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				settings.store(out, "Plugin Metrics");
			} finally {
				out.close();
			}
		}
	}
	
	/**
	 * Add a plotter whose value is sent with every report.
	 * 
	 * @param plotter The plotter to add.
	 */
	public void addCustomData(Plotter plotter) {
		plotters.add(plotter);
	}
	
	/**
	 * Report at once and then every {@link #PING_INTERVAL} minutes, unless opted out.
	 */
	public void start() {
		if(Boolean.parseBoolean(settings.getProperty("opt-out")))
			return;
		new Timer(true).scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					post();
				} catch(IOException e) {
					plugin.getLogger().log(Level.WARNING, "Plugin Metrics couldn't report: " + e.getMessage());
				}
			}
		}, 0, PING_INTERVAL * 60 * 1000L);
	}
	
	private void post() throws IOException {
		String data = "plugin=" + URLEncoder.encode(plugin.getName(), "UTF-8") + "&version=" + URLEncoder.encode(CatchMe.getVersionString(), "UTF-8") + "&guid=" + URLEncoder.encode(settings.getProperty("guid"), "UTF-8");
		for(Plotter plotter : plotters)
			data += "&" + URLEncoder.encode(plotter.name, "UTF-8") + "=" + plotter.getValue();
		HttpURLConnection connection = (HttpURLConnection) new URL(settings.getProperty("url")).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		int code = connection.getResponseCode();
		connection.disconnect();
		if(code != HttpURLConnection.HTTP_OK)
			throw new IOException("The statistics server answered " + code);
	}
	
	/**
	 * A named value that is sent with every report.
	 */
	public static abstract class Plotter {
		private final String name;
		
		public Plotter(String name) {
			this.name = name;
		}
		
		/**
		 * @return The current value to report.
		 */
		public abstract int getValue();
	}
}
