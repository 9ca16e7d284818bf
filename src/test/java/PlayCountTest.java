import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The play count in the record store "FBITimes", kept by THOÁT, GAME KHÁC and destroyApp. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayCountTest {

	@Test
	public void a_firstStartHasOnePlayAndExitSavesWhatTheGameLeft() throws Exception {
		SunnetMIDlet midlet = Phone.start();
		assertEquals(1, midlet.getTimes());
		Phone.newGame();
		// Starting a game uses up the play.
		assertEquals(0, midlet.getTimes());
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(Phone.current() == SunnetMIDlet.getSunnetCanvas());
		// Up from item 0 wraps to item 5, THOÁT.
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.await("THOÁT to close the MIDlet", 3000, () -> !Phone.running(midlet));

		assertEquals(0, Phone.start().getTimes());
	}

	@Test
	public void b_moreGamesAsksForThePageThenClosesAndSaves() throws Exception {
		List<String> messages = new ArrayList<String>();
		// Collects the text of each emulator message, where the page request is reported.
		Message.addListener((level, title, text, thrown) -> messages.add(text));
		SunnetMIDlet midlet = Phone.start();
		midlet.setTimes(12);
		// Item 2 is GAME KHÁC.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await("GAME KHÁC to close the MIDlet", 3000, () -> !Phone.running(midlet));
		assertTrue(messages.toString(), messages.toString().contains("http://moregames.example"));

		assertEquals(12, Phone.start().getTimes());
	}

	@Test
	public void c_destroyAppFromTheHostSaves() throws Exception {
		SunnetMIDlet midlet = Phone.start();
		midlet.setTimes(7);
		// Closes the MIDlet as the host would, with no key pressed.
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		assertFalse(Phone.running(midlet));

		assertEquals(7, Phone.start().getTimes());
	}
}
