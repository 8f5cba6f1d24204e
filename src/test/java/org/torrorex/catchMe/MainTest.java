/*
 * Captures what Main prints to standard output and expects three lines, the first naming a Bukkit
 * plug-in.
 */
package org.torrorex.catchMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {
	@Test
	public void printsItsThreeLineHint() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// \R splits on any line break, and split drops trailing empty strings, so a final newline
		// adds no fourth line.
		String[] lines = out.toString("UTF-8").split("\\R");
		assertEquals(3, lines.length);
		assertTrue(lines[0].contains("plugin for Bukkit"));
	}
}
