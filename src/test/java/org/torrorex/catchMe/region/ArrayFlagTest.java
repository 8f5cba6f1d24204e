/*
 * Checks ArrayFlag's round trips: admin input "a;b" parses to the list [a, b], saveToDb joins it
 * back to "a;b", marshal then unmarshal gives an equal list, and unmarshalling 42 gives null.
 */
package org.torrorex.catchMe.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ArrayFlagTest {
	@Test
	public void adminInputParsesToAListAndSavesBack() throws Exception {
		ArrayFlag flag = new ArrayFlag("catchgroups");
		ArrayList<String> list = flag.parseInput(null, null, "a;b");
		assertEquals(Arrays.asList("a", "b"), list);
		assertEquals("a;b", flag.saveToDb(list));
		assertEquals(list, flag.unmarshal(flag.marshal(list)));
		assertNull(flag.unmarshal(42));
	}
}
