// Stand-in for Bukkit's PluginManager: not the real API, only what this project calls, plus the host
// side: loading a plug-in from a jar or folder through its plugin.yml (name and main), registering a
// plug-in object, running onLoad and then enabling, and delivering events to the registered handlers.
package org.bukkit.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Set<Plugin> enabled = new HashSet<Plugin>();
	private final Set<Plugin> disabled = new HashSet<Plugin>();
	/** Each handler: the plug-in, the listener and its @EventHandler method. */
	private final List<Object[]> handlers = new CopyOnWriteArrayList<Object[]>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for(Method method : listener.getClass().getMethods())
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1)
				handlers.add(new Object[] { plugin, listener, method });
	}

	/** Runs the plug-in's onDisable once and drops its handlers; a disabled plug-in is not enabled again. */
	public void disablePlugin(Plugin plugin) {
		if(disabled.add(plugin)) {
			enabled.remove(plugin);
			for(Object[] handler : handlers)
				if(handler[0] == plugin)
					handlers.remove(handler);
			plugin.onDisable();
		}
	}

	/** Host side. */
	public boolean isPluginEnabled(Plugin plugin) {
		return enabled.contains(plugin);
	}

	/** Host side. */
	public Plugin registerPlugin(String name, JavaPlugin plugin) {
		plugin.init(server, name, new File(server.getPluginsFolder(), name));
		plugins.put(name, plugin);
		return plugin;
	}

	/** Host side: reads name and main from the plugin.yml of a jar or class folder and creates main. */
	public Plugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, String> description = new LinkedHashMap<String, String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(loader.findResource("plugin.yml").openStream(), "UTF-8"));
		try {
			for(String line = reader.readLine(); line != null; line = reader.readLine())
				if(line.indexOf(':') > 0)
					description.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
		} finally {
			reader.close();
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main")).newInstance();
		return registerPlugin(description.get("name"), plugin);
	}

	/** Host side: onLoad for every plug-in. */
	public void loadAll() {
		for(Plugin plugin : new ArrayList<Plugin>(plugins.values()))
			plugin.onLoad();
	}

	/** Host side: onEnable for each plug-in that was not disabled. */
	public void enableAll() {
		for(Plugin plugin : new ArrayList<Plugin>(plugins.values()))
			if(!disabled.contains(plugin) && enabled.add(plugin))
				plugin.onEnable();
	}

	/** Host side: hands the event to every handler whose parameter type accepts it. */
	public void callEvent(Event event) {
		for(Object[] handler : handlers) {
			Method method = (Method) handler[2];
			if(method.getParameterTypes()[0].isInstance(event))
				try {
					method.invoke(handler[1], event);
				} catch(Exception e) {
					throw new RuntimeException("Could not pass " + event.getClass().getSimpleName() + " to " + ((Plugin) handler[0]).getName(), e);
				}
		}
	}
}
