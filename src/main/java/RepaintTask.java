/*
 * Timer task that, while the menu canvas is on screen, advances its two shared counters and
 * requests a full repaint on each 100 ms tick.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final GameCanvas2 canvas;

    RepaintTask(GameCanvas2 canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // isShown is false once another displayable, such as the game canvas, is current, so
        // nothing is redrawn then.
        if (canvas.isShown()) {
            if (canvas.frameCounter < 10) {
                canvas.frameCounter++;
            } else {
                canvas.frameCounter = 0;
            }
            if (canvas.tickCounter < 10) {
                canvas.tickCounter++;
            } else {
                canvas.tickCounter = 0;
            }

            canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }
}
