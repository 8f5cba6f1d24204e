/*
 * Converts a region flag value between a list of strings and one semicolon-joined string. Command
 * input and stored values are split by loadFromDb, and marshal joins the list back through
 * saveToDb.
 */
package org.torrorex.catchMe.region;

import com.mewin.WGCustomFlags.flags.CustomFlag;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.InvalidFlagFormat;
import com.sk89q.worldguard.protection.flags.RegionGroup;

import java.util.ArrayList;

import org.bukkit.command.CommandSender;

/**
 * Custom flag class, used to cast a string array
 * to multiple flags states like required regions or
 * catch groups.
 */
public class ArrayFlag extends CustomFlag<ArrayList<String>> {
	/**
	 * The sign that separates the elements of the given {@link String}.
	 */
	public static final String SEPARATOR = ";";
	
	public ArrayFlag (String name) {
		super(name);
	}
	
	public ArrayFlag(String name, RegionGroup group) {
		super(name, group);
	}
	
	@Override
	public ArrayList<String> parseInput(WorldGuardPlugin wgPlugin, CommandSender sender, String input) throws InvalidFlagFormat {
		return loadFromDb(input);
	}
	
	@Override
	public ArrayList<String> loadFromDb(String dbValue) {
		ArrayList<String> list = new ArrayList<String>();
		// String.split drops trailing empty elements, so "a;b;" gives [a, b], while empty input
		// still yields one empty element.
		for(String element : dbValue.split(SEPARATOR))
			list.add(element);
		return list;
	}
	
	@Override
	public ArrayList<String> unmarshal(Object object) {
		// Any stored object that is not a String yields null.
		if (object instanceof String)
			return loadFromDb((String) object);
		else
			return null;
	}
	
	@Override
	public String saveToDb(ArrayList<String> flagValue) {
		String result = "";
		for (String element : flagValue)
			result += element + SEPARATOR;
		// Removes the one separator left by the loop, so [a, b] builds "a;b;" and returns "a;b";
		// an empty list stays empty.
		if(result.endsWith(SEPARATOR))
			result = result.substring(0, result.length() - SEPARATOR.length());
		return result;
	}
	
	@Override
	public Object marshal(ArrayList<String> flagValue) {
		return saveToDb(flagValue);
	}
}
