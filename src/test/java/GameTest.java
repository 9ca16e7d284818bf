/*
 * Plays the game through Phone's keys and reads DragonGameCanvas fields by reflection. It also
 * sets fields to reach later states, such as a wrecked boss or level 6, without driving there.
 * Most tests end with RIGHT_SOFT back to the menu. The next test's Phone.start restarts the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;

/** VÁN MỚI: the intro dialog, driving, shooting and the levels. */
public class GameTest {

	/** The host destroys the last test's MIDlet, which saves the play that its game used. */
	@Before
	public void startWithAPlayLeft() throws Exception {
		// One play left keeps away the buy prompt, which blocks steering and firing.
		Phone.start().setTimes(1);
	}

	@Test
	public void theIntroTypesOutThenTheCarDrivesSteersAndBrakes() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.await("the game", 3000, () -> Phone.current() instanceof DragonGameCanvas);
		DragonGameCanvas game = (DragonGameCanvas) Phone.current();
		// visibleText grows as the intro types out, so more than five characters shows that typing
		// has begun.
		Phone.await("the intro to type", 5000, () -> ((String) Phone.field(game, "visibleText")).length() > 5);
		assertEquals(true, Phone.field(game, "inDialog"));
		Phone.press(Phone.FIRE);
		Phone.await("driving", 3000, () -> !(Boolean) Phone.field(game, "inDialog"));

		Sprite player = (Sprite) Phone.field(game, "player");
		Sprite arrow = (Sprite) Phone.field(game, "indicatorArrow");
		Phone.await("the arrow over the car", 2000, () -> arrow.getY() < player.getY());
		// Frame 0 of the arrow points ahead.
		assertEquals("the boss is ahead", 0, arrow.getFrame());
		Phone.await("full speed", 3000, () -> (Integer) Phone.field(game, "scrollSpeed") == 6);
		int x = player.getX();
		Phone.hold(Phone.RIGHT, 300);
		assertTrue("RIGHT", player.getX() > x);
		x = player.getX();
		Phone.hold(Phone.LEFT, 300);
		assertTrue("LEFT", player.getX() < x);
		Phone.hold(Phone.DOWN, 600);
		assertTrue("DOWN", (Integer) Phone.field(game, "scrollSpeed") < 6);
		// The time left has dropped and points have been earned during the drive.
		assertTrue("time", (Integer) Phone.field(game, "timeLeft") < 70);
		assertTrue("score", (Integer) Phone.field(game, "score") > 0);

		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(Phone.current() == SunnetMIDlet.getSunnetCanvas());
		assertEquals(false, Phone.field(game, "running"));
	}

	@Test
	public void twoShotsAreFiredTheThirdIsRefusedAndPickupsGiveAShotAndHealth() throws Exception {
		DragonGameCanvas game = Phone.newGame();
		Sprite shots = (Sprite) Phone.field(game, "shotsIcon");
		for (int shot = 1; shot <= 3; shot++) {
			// Firing needs shotCooldown above 50. Waiting for that before each press means a
			// refusal comes from the shot count alone.
			Phone.await("the gun to cool", 5000, () -> (Integer) Phone.field(game, "shotCooldown") > 50);
			Phone.press(Phone.FIRE);
			// The icon's frame counts shots fired and stops at 2, because the third press is
			// refused.
			assertEquals("shot " + shot, Math.min(shot, 2), shots.getFrame());
		}
		// A refused shot leaves the cooldown unchanged.
		assertTrue("refused", (Integer) Phone.field(game, "shotCooldown") > 50);

		Sprite player = (Sprite) Phone.field(game, "player");
		Sprite ammo = (Sprite) Phone.field(game, "ammoPickup");
		// With the pickup on the car the game takes it, and the icon drops back to frame 1, one
		// shot.
		ammo.setPosition(player.getX(), player.getY());
		Phone.await("the pickup", 2000, () -> shots.getFrame() == 1);

		Phone.field(game, "health", 50.0);
		Sprite repair = (Sprite) Phone.field(game, "repairPickup");
		repair.setPosition(player.getX(), player.getY());
		// health is a double, and a value above 53 shows that the repair was taken.
		Phone.await("the repair", 2000, () -> (Double) Phone.field(game, "health") > 53.0);
		Phone.press(Phone.RIGHT_SOFT);
	}

	/** Empties the boss's health bar, as rams and shots do, which wrecks it. */
	private static void wreckTheBoss(DragonGameCanvas game) throws Exception {
		Phone.field(game, "bossHealth", 0);
		Sprite boss = ((Sprite[]) Phone.field(game, "enemies"))[3];
		// A wreck shows as a boss sprite narrower than its 41 px frame.
		Phone.await("the wreck", 3000, () -> boss.getWidth() < 41);
	}

	@Test
	public void theThirdWreckOfTheBossBringsLevelTwoWithAWholeBoss() throws Exception {
		DragonGameCanvas game = Phone.newGame();
		// Two bosses are already counted, so this wreck is the third.
		Phone.field(game, "hitCount", 2);
		wreckTheBoss(game);
		Phone.await("level 2", 2000, () -> (Integer) Phone.field(game, "level") == 2);
		assertEquals(true, Phone.field(game, "inDialog"));
		assertEquals(4, Phone.field(game, "requiredCount"));
		// FIRE is pressed only once panelHeight equals the canvas height, with the dialog covering
		// the screen.
		Phone.await("the dialog", 5000, () -> (Integer) Phone.field(game, "panelHeight") == game.getHeight());
		Phone.press(Phone.FIRE);
		Phone.await("driving", 3000, () -> !(Boolean) Phone.field(game, "inDialog"));
		// Drives for a second so that any count of the new boss would show.
		Thread.sleep(1000);
		assertEquals("the new boss is uncounted", 0, Phone.field(game, "hitCount"));
		assertEquals(40, Phone.field(game, "bossHealth"));
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void wreckingTheBossPastLevelSixWinsTheGame() throws Exception {
		DragonGameCanvas game = Phone.newGame();
		Phone.field(game, "level", 6);
		// This leaves the game one wreck short of the 8 needed at level 6.
		Phone.field(game, "requiredCount", 8);
		Phone.field(game, "hitCount", 7);
		wreckTheBoss(game);
		Phone.await("the dialog", 5000, () -> (Integer) Phone.field(game, "panelHeight") == game.getHeight());
		Phone.press(Phone.FIRE);
		Phone.await("You Win", 3000, () -> (Boolean) Phone.field(game, "won"));
		Phone.await("the name screen", 3000, () -> (Boolean) Phone.field(game, "gameOver"));
	}
}
