package org.torrorex.catchMe.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageTest {
	@Test
	public void shortensTo26VisibleCharactersAtAWord() {
		// Colour codes do not count: 23 visible characters and "..." remain.
		String text = "§eEntered §9Castlegate of the North";
		assertEquals("§eEntered §9Castlegate of...", Message.getReducedString(text, Message.NOTIFICATION_LENGTH));
		assertEquals("§eEntered §9Castlegate of t...", Message.getReducedString(text, Message.NOTIFICATION_LENGTH, true));
		assertEquals("§cShort", Message.getReducedString("§cShort§e", Message.NOTIFICATION_LENGTH));
	}
	
	@Test
	public void colourRules() {
		// Formatting codes are no colours; of two adjacent colours the second stays.
		assertEquals(2, Message.countColor("§aA§lB§cC"));
		assertEquals("§cA§l§eB", Message.removeDoubleColors("§a§cA§l§eB"));
	}
}
