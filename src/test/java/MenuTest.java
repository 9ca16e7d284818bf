/*
 * Presses keys on the SunnetMIDlet menu canvas and reads its selection, help and table fields. The
 * menu has six items, 0 to 5, and shows four at a time starting at firstVisibleIndex. Item 3 opens
 * help and item 4 opens the table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu, its help screen and its high-score table. */
public class MenuTest {

	private static void assertSelection(GameCanvas2 menu, int selected, int firstVisible) throws Exception {
		assertEquals("selected", selected, Phone.field(menu, "selectedIndex"));
		assertEquals("first visible", firstVisible, Phone.field(menu, "firstVisibleIndex"));
	}

	@Test
	public void upAndDownMoveThroughFourShownItemsAndWrap() throws Exception {
		Phone.start();
		GameCanvas2 menu = SunnetMIDlet.getSunnetCanvas();
		assertSelection(menu, 0, 0);
		// The window moves only when the selection leaves it. Item 3 is still the fourth shown,
		// while item 4 shifts the window to start at 1.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertSelection(menu, 3, 0);
		Phone.press(Phone.DOWN);
		assertSelection(menu, 4, 1);
		Phone.press(Phone.DOWN, Phone.DOWN);
		// Down from 5 wraps to 0 and resets the window. Up from 0 wraps to 5, with items 2..5
		// shown.
		assertSelection(menu, 0, 0);
		Phone.press(Phone.UP);
		assertSelection(menu, 5, 2);
		Phone.press(Phone.UP, Phone.UP, Phone.UP);
		assertSelection(menu, 2, 2);
		Phone.press(Phone.UP);
		assertSelection(menu, 1, 1);
	}

	@Test
	public void fireOpensHelpAndClosesIt() throws Exception {
		Phone.start();
		GameCanvas2 menu = SunnetMIDlet.getSunnetCanvas();
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(1, Phone.field(menu, "helpMode"));
		// DOWN while help shows leaves the selection as it was.
		Phone.press(Phone.DOWN);
		assertSelection(menu, 3, 0);
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.field(menu, "helpMode"));
	}

	@Test
	public void highScoresShowTheSavedTableAndFireClosesIt() throws Exception {
		Phone.start();
		SunnetMIDlet.saveData("low", 40, false);
		SunnetMIDlet.saveData("high", 90, false);
		// The second start reloads what saveData wrote, sorted from high to low, with empty places
		// as null and 0.
		Phone.start();
		GameCanvas2 menu = SunnetMIDlet.getSunnetCanvas();
		// Up twice from 0 wraps round to item 4.
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(1, Phone.field(menu, "screenMode"));
		assertArrayEquals(new String[] { "high", "low", null, null, null }, SunnetMIDlet.names);
		assertArrayEquals(new long[] { 90, 40, 0, 0, 0 }, SunnetMIDlet.scores);
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.field(menu, "screenMode"));
	}
}
