/*
 * Plays whole games to a crash through Phone. It then checks what the game-over flow leaves in
 * SunnetMIDlet's names and scores and in Connection's log of sent messages. Each test starts with
 * one play, an unpaid SMS and no "score" store. crashAndName must run before a test answers the
 * compare alert with Yes or No.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Game over: the name, the compare-by-SMS alert and the top five in the record store "score". */
public class GameOverTest {

	@Before
	public void startWithAPlayAndNoScores() throws Exception {
		Connection.setPaid(false);
		Phone.start().setTimes(1);
		try {
			// The exception only means that no earlier test left a store.
			RecordStore.deleteRecordStore("score");
		} catch (RecordStoreNotFoundException firstTest) {
		}
	}

	/** Plays a game until the car is wrecked, types the keys on the name screen, then FIRE. */
	private static int crashAndName(int... keys) throws Exception {
		DragonGameCanvas game = Phone.newGame();
		Phone.crash(game);
		Phone.press(keys);
		Phone.press(Phone.FIRE);
		// The alert offers the SMS compare, and the tests answer it through Phone.choose.
		Phone.await("the compare alert", 3000, () -> Phone.current() instanceof Alert);
		return (Integer) Phone.field(game, "score");
	}

	private static void assertTableShown() throws Exception {
		Phone.await("the table", 3000, () -> Phone.current() == SunnetMIDlet.getSunnetCanvas());
		// screenMode 1 is the high-score table.
		assertEquals(1, Phone.field(SunnetMIDlet.getSunnetCanvas(), "screenMode"));
	}

	@Test
	public void aMultiTapNameIsSavedWithNoAndShownInTheTable() throws Exception {
		int sent = Connection.sent().size();
		// On the keypad, 5 twice gives K and 2 three times gives C. The keys after those end as
		// the trailing space in "KC ".
		int score = crashAndName('5', '5', '2', '2', '2', '0', '9', Phone.RIGHT_SOFT);
		Phone.choose("No");
		assertTableShown();
		assertArrayEquals(new String[] { "KC ", null, null, null, null }, SunnetMIDlet.names);
		assertEquals(score, SunnetMIDlet.scores[0]);
		assertEquals(sent, Connection.sent().size());
	}

	@Test
	public void anEmptyNameIsSavedAsNonameWhenTheUnpaidCompareFails() throws Exception {
		int sent = Connection.sent().size();
		crashAndName();
		Phone.choose("Yes");
		assertTableShown();
		assertEquals("noname", SunnetMIDlet.names[0]);
		// Waits so that a late send would show in the count.
		Thread.sleep(300);
		assertEquals(sent, Connection.sent().size());
	}

	@Test
	public void yesSendsTheNameAndScoreToCompare() throws Exception {
		Connection.setPaid(true);
		int sent = Connection.sent().size();
		int score = crashAndName('2');
		Phone.choose("Yes");
		assertTableShown();
		assertEquals("A", SunnetMIDlet.names[0]);
		Phone.await("the SMS", 3000, () -> Connection.sent().size() == sent + 1);
		// The name follows the fixed prefix directly. Further fields, the score among them,
		// follow, joined by '+'.
		assertArrayEquals(new String[] { "189", "TAI GDT2917A+19+" + score + "+" }, Connection.sent().get(sent));
	}

	@Test
	public void aSixthScoreReplacesTheLowestAndTheTableStaysSorted() throws Exception {
		SunnetMIDlet.saveData("e", 5000, false);
		SunnetMIDlet.saveData("a", 1, false);
		SunnetMIDlet.saveData("c", 3000, false);
		SunnetMIDlet.saveData("b", 2, false);
		SunnetMIDlet.saveData("d", 4000, false);
		int score = crashAndName('3');
		// The expected order needs a score above 2 and below 3000, which beats only "a".
		assertTrue("score " + score, score > 2 && score < 3000);
		Phone.choose("No");
		assertTableShown();
		// The new score pushes out the lowest, "a" at 1, and takes fourth place. '3' pressed once
		// gives "D".
		assertArrayEquals(new String[] { "e", "d", "c", "D", "b" }, SunnetMIDlet.names);
		assertArrayEquals(new long[] { 5000, 4000, 3000, score, 2 }, SunnetMIDlet.scores);
	}

	@Test
	public void aScoreEntersTheTopFiveWhenThereIsRoomOrItBeatsTheLowest() throws Exception {
		// While places are free, any score enters, even 0.
		assertTrue(SunnetMIDlet.checkScore(0));
		for (int score = 10; score <= 50; score += 10) {
			SunnetMIDlet.saveData("p" + score, score, false);
		}
		// With five scores held, only a score above the lowest, 10, enters, and a tie does not.
		assertTrue(SunnetMIDlet.checkScore(11));
		assertFalse(SunnetMIDlet.checkScore(10));
		assertFalse(SunnetMIDlet.checkScore(3));
	}
}
