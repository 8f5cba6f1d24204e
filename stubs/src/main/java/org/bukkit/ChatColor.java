// Stand-in for Bukkit's ChatColor: not the real API, only what this project calls.
// The codes are Minecraft's chat format codes: 0-9 and a-f are colours, k-o and r are formatting.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
	DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
	MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private static final Pattern CODE = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9a-fk-or]");
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public boolean isColor() {
		return Character.digit(code, 16) >= 0;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	public static ChatColor getByChar(char code) {
		for(ChatColor color : values())
			if(color.code == Character.toLowerCase(code))
				return color;
		return null;
	}

	public static String stripColor(String text) {
		return text == null ? null : CODE.matcher(text).replaceAll("");
	}
}
