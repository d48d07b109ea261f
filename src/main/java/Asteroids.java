/*
 * Shows a splash canvas, waits five seconds, then starts and shows the game canvas; a started flag
 * keeps later startApp calls from repeating this.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Asteroids extends MIDlet {

	private static MenuCanvas menuCanvas;
	private static AsteroidsCanvas asteroidsCanvas;
	private boolean started;

	public Asteroids() {
		menuCanvas = new MenuCanvas();
		asteroidsCanvas = new AsteroidsCanvas();
	}

	public void startApp() {
		Display display = Display.getDisplay(this);

		// On a resume after pauseApp the canvases run already; the game is only shown again.
		if (started) {
			display.setCurrent(asteroidsCanvas);
			return;
		}
		started = true;

		menuCanvas.start();
		display.setCurrent(menuCanvas);

		try {
			// Blocks startApp for 5000 ms while the splash thread draws; an interrupt only ends
			// the wait early.
			Thread.sleep(5000);
		} catch (Exception e) {}

		asteroidsCanvas.start();
		display.setCurrent(asteroidsCanvas);

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		menuCanvas = null;
		asteroidsCanvas = null;
		notifyDestroyed();
	}

}
