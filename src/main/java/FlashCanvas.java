/*
 * Paints a full-screen vertical gradient from gradientTop to gradientBottom, one line per pixel
 * row, while a timer ticks every 50 ms. When a paint finds both phase and secondPhase at 0, it
 * cancels the timer and shows the SunnetMIDlet menu canvas. The fields are package-private, so
 * other classes of the same package, such as the timer task built with this canvas, can reach
 * them.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The splash: AnimationTask fades a vertical gradient in and out, then the menu is shown.
 */
public final class FlashCanvas extends Canvas
{
	boolean running = true;
	int phase = 1;
	int direction = 1;
	int holdTicks = 0;
	int secondPhase = 1;
	int direction2 = 1;
	int[] gradientTop = new int[] { 30, 0, 0 };
	int[] gradientBottom = new int[] { 30, 30, 30 };
	private final SunnetMIDlet midlet;
	private final Timer timer = new Timer();

	public FlashCanvas(final SunnetMIDlet midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		// Delay 0 and period 50 ms: the first tick runs at once, then about twenty follow each
		// second.
		timer.schedule(new AnimationTask(this), 0, 50);
	}

	protected final void paint(final Graphics g)
	{
		final int height = getHeight();
		for (int y = 0; y < height; y++)
		{
			g.setColor(blend(gradientTop[0], gradientBottom[0], y, height),
					blend(gradientTop[1], gradientBottom[1], y, height),
					blend(gradientTop[2], gradientBottom[2], y, height));
			g.drawLine(0, y, getWidth(), y);
		}
		// running lets the handover happen once; a repaint after it skips both the timer cancel
		// and the display change.
		if (running && phase == 0 && secondPhase == 0)
		{
			running = false;
			timer.cancel();
			midlet.display.setCurrent(SunnetMIDlet.getSunnetCanvas());
		}
	}

	private static int blend(final int top, final int bottom, final int y, final int height)
	{
		// Each row steps linearly between the two channel values. Since y < height here, height is
		// at least 1. Example: top 0, bottom 30, y 160 of 320 gives 0 + 30 * 160 / 320 = 15.
		return top + (bottom - top) * y / height;
	}
}
