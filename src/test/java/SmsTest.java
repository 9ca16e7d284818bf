/*
 * Checks buying plays from the menu and from a game that has none. Each test switches whether
 * Connection treats a send as paid, then reads its log of sent numbers and texts. Every test
 * starts unpaid, and a purchase adds 30 plays only after a paid send.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Buying plays by premium SMS, through the billing stand-in in stubs/. */
public class SmsTest {

	@Before
	public void unpaid() {
		Connection.setPaid(false);
	}

	private static void assertLastSent(String number, String text) {
		// Compares the number and text of the last logged message.
		assertArrayEquals(new String[] { number, text }, Connection.sent().get(Connection.sent().size() - 1));
	}

	@Test
	public void buyFromTheMenuAddsThirtyPlaysOnlyWhenTheSmsIsSent() throws Exception {
		SunnetMIDlet midlet = Phone.start();
		GameCanvas2 menu = SunnetMIDlet.getSunnetCanvas();
		int plays = midlet.getTimes(), sent = Connection.sent().size();
		// Item 1 opens the buy prompt.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(true, Phone.field(menu, "buyPromptShown"));
		// While the prompt shows, DOWN and FIRE leave the menu selection on item 1.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals("the prompt holds the menu", 1, Phone.field(menu, "selectedIndex"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("Bỏ qua", false, Phone.field(menu, "buyPromptShown"));

		// FIRE reopens the prompt and LEFT_SOFT confirms. While unpaid, neither the count nor the
		// log changes.
		Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
		assertEquals(false, Phone.field(menu, "buyPromptShown"));
		// Waits so that a late send would show.
		Thread.sleep(500);
		assertEquals("unpaid", plays, midlet.getTimes());
		assertEquals(sent, Connection.sent().size());

		Connection.setPaid(true);
		Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
		Phone.await("30 more plays", 3000, () -> midlet.getTimes() == plays + 30);
		assertLastSent("189", "TAI GDT2917");
	}

	@Test
	public void aGameWithNoPlaysLeftBlocksDrivingUntilPlaysAreBought() throws Exception {
		SunnetMIDlet midlet = Phone.start();
		midlet.setTimes(0);
		DragonGameCanvas game = Phone.newGame();
		// With no plays left, the new game opens with the buy prompt.
		assertEquals(true, Phone.field(game, "showBuyPrompt"));
		Sprite player = (Sprite) Phone.field(game, "player");
		Sprite shots = (Sprite) Phone.field(game, "shotsIcon");
		int x = player.getX();
		Phone.hold(Phone.RIGHT, 400);
		Phone.press(Phone.FIRE);
		// While the prompt shows, steering and firing are ignored.
		assertEquals("steering blocked", x, player.getX());
		assertEquals("firing blocked", 0, shots.getFrame());

		Phone.press(Phone.LEFT_SOFT);
		Thread.sleep(500);
		assertEquals("unpaid", true, Phone.field(game, "showBuyPrompt"));

		Connection.setPaid(true);
		Phone.press(Phone.LEFT_SOFT);
		Phone.await("the prompt to clear", 3000, () -> !(Boolean) Phone.field(game, "showBuyPrompt"));
		// The count is 0 plus the 30 bought.
		assertEquals(30, midlet.getTimes());
		assertLastSent("189", "QQST FBI");
		Phone.hold(Phone.RIGHT, 400);
		Phone.press(Phone.FIRE);
		assertFalse("steering", x == player.getX());
		// Frame 1 shows the one shot fired.
		assertEquals("firing", 1, shots.getFrame());
		Phone.press(Phone.RIGHT_SOFT);
	}
}
