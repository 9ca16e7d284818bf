/*
 * Drives a two-stage colour pulse on a FlashCanvas from a timer. On each tick while the canvas is
 * running, it steps a phase counter up or down, rebuilds the top and bottom RGB gradient arrays
 * from that counter, and repaints the whole canvas. The first stage rises to 11, holds for ten
 * ticks, then falls to 0, and only after that does the second stage run.
 */
import java.util.TimerTask;

final class AnimationTask extends TimerTask
{
	private final FlashCanvas canvas;
	
	AnimationTask(final FlashCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	public final void run()
	{
		if (canvas.running)
		{
			if (canvas.phase > 0)
			{
				if (canvas.phase <= 11 && canvas.direction > 0)
				{
					// At phase 11 this gives top {250, 165, 0} and bottom {250, 250, 250}, the
					// brightest step of the first stage.
					canvas.gradientTop = new int[] { (canvas.phase * 20) + 30, (canvas.phase * 15), 0 };
					canvas.gradientBottom = new int[] { (canvas.phase * 20) + 30, (canvas.phase * 20) + 30, (canvas.phase * 20) + 30 };
	
					if (canvas.phase < 11)
					{
						canvas.phase++;
					}
					if (canvas.phase == 11)
					{
						if (canvas.holdTicks < 10)
						{
							canvas.holdTicks++;
						}
						else 
						{
							canvas.direction = -1;
						}
					}
				}
				else if (canvas.phase > 0 && canvas.direction < 0)				
				{
					// The counter is decremented before the colours are recomputed, so the last
					// colours set use phase 0, {30, 0, 0}. The next tick then falls into the
					// second stage.
					canvas.phase--;
					canvas.gradientTop = new int[] { (canvas.phase * 20) + 30, (canvas.phase * 15), 0 };
					canvas.gradientBottom = new int[] { (canvas.phase * 20) + 30, (canvas.phase * 20) + 30, (canvas.phase * 20) + 30 };									
				}
			}
			else
			{
				if (canvas.secondPhase > 0)
				{
					if (canvas.secondPhase < 10 && canvas.direction2 > 0)
					{
						// The highest step computed is secondPhase 9, which gives 9*25+30 = 255
						// for red, the top of the colour range.
						canvas.gradientTop = new int[] { (canvas.secondPhase * 25) + 30, (canvas.phase * 25), 0 };
						canvas.gradientBottom = new int[] { (canvas.secondPhase * 25) + 30, (canvas.secondPhase * 25) + 30, (canvas.secondPhase * 25) + 30 };
	
						canvas.secondPhase++;
						if (canvas.secondPhase == 10)
						{
							canvas.direction2 = -1;
						}
						
					}
					else if (canvas.secondPhase > 0 && canvas.direction2 < 0)	
					{
						canvas.secondPhase--;
						canvas.gradientTop = new int[] { (canvas.secondPhase * 25) + 30, (canvas.phase * 25), 0 };
						canvas.gradientBottom = new int[] { (canvas.secondPhase * 25) + 30, (canvas.secondPhase * 25) + 30, (canvas.secondPhase * 25) + 30 };
					}
				}
			}
			canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());			
		}
	}
}
