/*
 * Draws a splash sequence on its own thread: start loads the logo image and launches run, which
 * redraws the centered logo 200 times and then leaves a fixed credits screen on the buffer. All
 * drawing assumes a 240x320 full-screen canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MenuCanvas extends GameCanvas implements Runnable {

	Image logoImg;

	public MenuCanvas() {
		super(true);
		setFullScreenMode(true);
	}

	public void start() {
		try {
			// On failure the error is only printed, and start still launches the drawing thread.
			logoImg = Image.createImage("/graphics/logo.png");
		} catch (IOException ioex) {
			System.err.println(ioex);
		}

		Thread runner = new Thread(this);
		runner.start();
	}

	public void run() {
		Graphics g = getGraphics();

		// The loop has no sleep, so the logo shows only for as long as 200 flushes take.
		for (int t = 0; t < 200; t++) {
			g.fillRect(0, 0, 240, 320);
			g.drawImage(logoImg, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			flushGraphics();
		}

		// credits text
		int y = 105;

		// fillRect uses the current color, still the default black here, before setColor below
		// switches to white for the frame and text.
		g.fillRect(0, 0, 240, 320);

		g.setColor(0xFFFFFF);
		g.drawRect(20,20,200,280);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		g.drawString("", 133, 17, Graphics.HCENTER | Graphics.TOP);

		g.drawString("Programming", 120, y, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Design & game test", 120, y + 60, Graphics.HCENTER
				| Graphics.TOP);
		g.drawString("contact@game.example", 120, y + 120, Graphics.HCENTER
				| Graphics.TOP);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		g.drawString("ASTEROIDS", 120, y - 40, Graphics.HCENTER | Graphics.TOP);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		g.drawString("Jonas Berg", 120, y + 20, Graphics.HCENTER
				| Graphics.TOP);
		g.drawString("Erik Holm", 120, y + 80, Graphics.HCENTER
				| Graphics.TOP);
		g.drawString("Copyright 2009 ", 120, y + 160, Graphics.HCENTER
				| Graphics.TOP);

		flushGraphics();

	}

}
