package org.torrorex.catchMe.message;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.Faction;

import java.util.Iterator;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.getspout.spoutapi.SpoutManager;
import org.torrorex.catchMe.CatchMe;

/**
 * The <code>Message</code> class represents a notification
 * that can be sent to one or multiple {@link Player}s.
 * 
 * The class works optionally with Spout,
 * and will work even if Spout is not installed properly.
 */
public class Message {
	/**
	 * The default material used for messages.
	 */
	public static final Material DEFAULT_MATERIAL = Material.AIR;
	
	/**
	 * The length of a single color code in Minecraft.
	 */
	public static final int CHATCOLOR_LENGTH = ChatColor.WHITE.toString().length();
	/**
	 * The length of a whole Spout notification.
	 */
	public static final int NOTIFICATION_LENGTH = 26;
	
	private final String title;
	private final boolean ignoreTitleSpaces;
	private final String message;
	private final boolean ignoreMessageSpaces;
	private final Material material;
	private final String altMessage;
	
	/**
	 * Construct a new instance of <code>Message</code>.
	 * 
	 * @param title The title of the notification.
	 * If using Spout, this string will be displayed at first row.
	 * The text will be automatically shortened to {@link Message#NOTIFICATION_LENGTH} signs.
	 * @param ignoreTitleSpaces If true, the title will not be shortened at a space.
	 * @param message The message of the notification.
	 * If using Spout, this string will be displayed at second row.
	 * The text will be automatically shortened to {@link Message#NOTIFICATION_LENGTH} signs.
	 * @param ignoreMessageSpaces If true, the message will not be shortened at a space.
	 * @param material The material of the notification's icon.
	 * @param altMessage The alternative message which is used if the {@link Player} has no Spout installed.
	 */
	public Message(String title, boolean ignoreTitleSpaces, String message, boolean ignoreMessageSpaces, Material material, String altMessage) {
		this.title = title;
		this.ignoreTitleSpaces = ignoreTitleSpaces;
		this.message = message;
		this.ignoreMessageSpaces = ignoreMessageSpaces;
		this.material = material;
		this.altMessage = altMessage;
	}
	
	/**
	 * Constructs a new instance of <code>Message</code> with spaces strictly shortened at title and message.
	 * 
	 * @param title The title of the notification.
	 * If using Spout, this string will be displayed at first row.
	 * The text will be automatically space-saved shortened to {@link Message#NOTIFICATION_LENGTH} signs.
	 * @param message The message of the notification.
	 * If using Spout, this string will be displayed at second row.
	 * The text will be automatically space-saved shortened to {@link Message#NOTIFICATION_LENGTH} signs.
	 * @param altMessage The alternative message which is used if the {@link Player} has no Spout installed.
	 */
	public Message(String title, String message, Material material, String altMessage) {
		this(title, false, message, false, material, altMessage);
	}
	
	public Message(String title, String message, String altMessage) {
		this(title, message, DEFAULT_MATERIAL, altMessage);
	}
	
	public Message(String title, String message) {
		// The message also serves as the chat fallback text.
		this(title, message, message);
	}
	
	public String getTitle() {
		return title;
	}

	public boolean isIgnoreTitleSpaces() {
		return ignoreTitleSpaces;
	}

	public String getMessage() {
		return message;
	}

	public boolean isIgnoreMessageSpaces() {
		return ignoreMessageSpaces;
	}

	public Material getMaterial() {
		return material;
	}

	public String getAltMessage() {
		return altMessage;
	}
	
	/**
	 * Counts the sum of {@link ChatColor}'s in a {@link String}.
	 * 
	 * @param text The text to look for {@link ChatColor}'s in.
	 * @return The sum of {@link ChatColor}'s in the text.
	 */
	public static int countColor(String text) {
		int colorCounter = 0;
		int matchIndex = text.indexOf(ChatColor.COLOR_CHAR, 0);
		while(matchIndex >= 0) {
			if(ChatColor.getByChar(text.charAt(matchIndex + 1)).isColor())
				colorCounter++;
			// Jumps past the whole two-character code, so the code character itself is never taken
			// as a new match.
			matchIndex = text.indexOf(ChatColor.COLOR_CHAR, matchIndex + CHATCOLOR_LENGTH);
		}
		return colorCounter;
	}
	
	/**
	 * Removes doubles from a {@link String} with {@link ChatColor}'s.
	 * The code always removes the first color code
	 * since it is always overwritten by the second color code.
	 * 
	 * @param text The text to remove the color-tuple from.
	 * @return The text with removed color-tuple.
	 */
	public static String removeDoubleColors(String text) {
		int matchIndex = text.indexOf(ChatColor.COLOR_CHAR, 0);
		while(matchIndex >= 0) {
			String toEnd = text.substring(matchIndex + CHATCOLOR_LENGTH);
			// Two adjacent color codes are reduced to the second one, because the later code
			// overrides the earlier. Formatting codes that are not colors are left alone. After a
			// removal the surviving code is compared with the one after it.
			if(toEnd.startsWith(ChatColor.COLOR_CHAR + "") && ChatColor.getByChar(text.charAt(matchIndex + 1)).isColor() && ChatColor.getByChar(toEnd.charAt(1)).isColor())
				text = text.substring(0, matchIndex) + toEnd;
			else
				matchIndex = text.indexOf(ChatColor.COLOR_CHAR, matchIndex + CHATCOLOR_LENGTH);
		}
		return text;
	}
	
	/**
	 * Return a shortened {@link String} which corresponds to a chosen length.
	 * 
	 * @param text The {@link String} to shorten.
	 * @param length The length of the final {@link String}.
	 * @param ignoreSpace A shortened String can consist of only a few words.
	 * If this flag is true, the text will always corresponds to the maximum chosen length.
	 * If it is false, the {@link String} will contain only completed words.
	 * @return The shortened String.
	 */
	public static String getReducedString(String text, int length, boolean ignoreSpace) {
		String reducedString = removeDoubleColors(text);
		// Strip trailing color codes
		while(reducedString.length() >= CHATCOLOR_LENGTH && reducedString.substring(reducedString.length() - CHATCOLOR_LENGTH).startsWith(ChatColor.COLOR_CHAR + ""))
			reducedString = reducedString.substring(0, reducedString.length() - CHATCOLOR_LENGTH);
		String colorlessString = ChatColor.stripColor(reducedString);
		// Length is measured without color codes. A string that fits visibly is returned
		// unshortened, though still cleaned.
		if(colorlessString.length() > length) {
			// Three characters are kept free for "...". With length 26, at most 23 visible
			// characters remain before the ellipsis, so the result is 26 visible characters.
			int breakIndex = length - 3;
			if(!ignoreSpace) {
				// The cut is moved back to the last space, so only whole words stay. If there is
				// no space, the hard cut at breakIndex is kept.
				int spaceIndex = colorlessString.substring(0, breakIndex).lastIndexOf(" ");
				if(spaceIndex >= 0)
					breakIndex = spaceIndex;
			}
			int colorCounter;
			// Counts how many color codes sit before breakIndex. The cut in the colored string
			// then lands at the same visible position as the cut in the stripped string.
			for(colorCounter = 0; !colorlessString.substring(0, breakIndex).equals(ChatColor.stripColor(reducedString.substring(0, breakIndex + CHATCOLOR_LENGTH * colorCounter))); colorCounter++);
			reducedString = reducedString.substring(0, breakIndex + CHATCOLOR_LENGTH * colorCounter) + "...";
		}
		return reducedString;
	}
	
	/**
	 * Return a shortened {@link String} which corresponds to a chosen length.
	 * 
	 * @param text The {@link String} to shorten.
	 * @param length The length of the final {@link String}.
	 * @return The shortened String.
	 * @see #getReducedString(String, int, boolean)
	 */
	public static String getReducedString(String text, int length) {
		return getReducedString(text, length, false);
	}
	
	/**
	 * Send the notification to the player using a spout notification.
	 * If the player don't has Spout installed,
	 * he will receive a normal message to the chat window.
	 * 
	 * @param player The {@link Player} to receive the notification.
	 * @return If the player has Spout installed, the method returns true.
	 * If the player has no Spout installed, the method returns false.
	 * 
	 * @see SpoutPlayer#sendNotification(String, String, Material)
	 */
	public boolean send(Player player) {
		// Both the Spout plugin and the player's Spoutcraft client are required. Otherwise the
		// player receives the alternative text in chat.
		if(CatchMe.getSpout() != null && SpoutManager.getPlayer(player).isSpoutCraftEnabled()) {
			SpoutManager.getPlayer(player).sendNotification(getReducedString(getTitle(), NOTIFICATION_LENGTH, isIgnoreTitleSpaces()), getReducedString(getMessage(), NOTIFICATION_LENGTH, isIgnoreMessageSpaces()), getMaterial());
			return true;
		} else {
			// The chat fallback is not shortened. Only doubled colors are collapsed.
			player.sendMessage(removeDoubleColors(getAltMessage()));
			return false;
		}
	}
	
	/**
	 * Send the notification to all online players of a {@link Faction}.
	 * 
	 * @param faction The {@link Faction} that should receive the notification message.
	 * @return True if the Spout plugin is available, false if not.
	 * 
	 * @see #send(Player)
	 * @see SpoutPlayer#sendNotification(String, String, Material)
	 */
	public boolean send(Faction faction) {
		Iterator<FPlayer> iter = faction.getFPlayersWhereOnline(true).iterator();
		while(iter.hasNext())
			send(iter.next().getPlayer());

		// The result depends only on whether the Spout plugin is loaded, not on which members
		// actually got a notification.
		if(CatchMe.getSpout() != null)
			return true;
		else
			return false;
	}
}
