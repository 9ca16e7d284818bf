import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashHandsOverToTheMenu() throws Exception {
		Phone.start();
		Phone.await("splash", 5000, () -> Phone.current() instanceof FlashCanvas);
		Phone.await("menu", 10000, () -> Phone.current() == SunnetMIDlet.getSunnetCanvas());
		System.out.println("keys fire=" + Phone.key(javax.microedition.lcdui.Canvas.FIRE) + " up=" + Phone.key(1));
	}
}
