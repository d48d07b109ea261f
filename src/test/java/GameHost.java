import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet once per test JVM in MicroEmulator's Headless host, as the README's start does
 * in the window, and reaches the running game through its own fields.
 */
abstract class GameHost {

	static final int FIRE = -5;

	private static AsteroidsCanvas game;

	/** Returns when startApp has returned, with the game canvas current. */
	static synchronized void boot() {
		if (game == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
					"Asteroids" });
			waitFor("the game canvas", () -> display().getCurrent() instanceof AsteroidsCanvas);
			game = (AsteroidsCanvas) display().getCurrent();
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Object get(String name) {
		try {
			return field(name).get(game);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static int getInt(String name) {
		return ((Integer) get(name)).intValue();
	}

	static boolean is(String name) {
		return ((Boolean) get(name)).booleanValue();
	}

	static void set(String name, Object value) {
		try {
			field(name).set(game, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static int[] ints(String name) {
		return (int[]) get(name);
	}

	static Sprite stone(int i) {
		return ((Sprite[]) get("stoneSprite"))[i];
	}

	private static Field field(String name) {
		try {
			Field f = AsteroidsCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** FIRE on the title screen; returns once level 1's stones are placed and the ship is back. */
	static void newGame() {
		Sprite[] before = stones();
		set("gameOver", Boolean.TRUE);
		set("gameTimer", Long.valueOf(System.currentTimeMillis() - 2000));
		display().keyPressed(FIRE);
		waitFor("the game to start", () -> !is("gameOver"));
		display().keyReleased(FIRE);
		awaitNewStones(before, 4);
		waitFor("the ship", () -> !is("shipDestroyed"));
	}

	/** A new game with no stone shown and the ship out of harm's way (see immortal). */
	static void newEmptyGame() {
		newGame();
		immortal();
		clearStones();
	}

	static Sprite[] stones() {
		return ((Sprite[]) get("stoneSprite")).clone();
	}

	/** Waits until initStones has made all 7 * big stones anew, with only the big ones shown. */
	static void awaitNewStones(Sprite[] before, int big) {
		waitFor(big + " new big stones", () -> {
			for (int i = 0; i < 7 * big; i++) {
				if (stone(i) == before[i] || stone(i).isVisible() != i < big) {
					return false;
				}
			}
			return getInt("stoneTotal") == 7 * big;
		});
	}

	/** Keeps the ship out of every collision but its shots and the bonus pickup. */
	static void immortal() {
		set("shipTimer", Long.valueOf(System.currentTimeMillis() + 3600000));
	}

	static void mortal() {
		set("shipTimer", Long.valueOf(0));
	}

	/** Hides every stone; stoneOnScreen, the level's count, is left alone. */
	static void clearStones() {
		for (int i = 0; i < getInt("stoneTotal"); i++) {
			stone(i).setVisible(false);
		}
	}

	/** Puts stone i, standing still, with its centre at x, y px. */
	static void placeStone(int i, int x, int y) {
		ints("stoneSpeed")[i] = 0;
		ints("stoneX")[i] = x * 100;
		ints("stoneY")[i] = y * 100;
		stone(i).setRefPixelPosition(x, y);
		stone(i).setVisible(true);
	}

	/** One press of FIRE, held until done says the shot has landed. */
	static void shoot(BooleanSupplier done) {
		Sprite[][] bullets = (Sprite[][]) get("bulletSprite");
		waitFor("the bullet slot to free", () -> !bullets[0][0].isVisible());
		waitFor("the game to see FIRE up", () -> !is("firePressed"));
		display().keyPressed(FIRE);
		try {
			waitFor("the shot to land", done);
		} finally {
			display().keyReleased(FIRE);
		}
	}

	/** The screen as the emulator shows it, as 0xRRGGBB pixels, 240 to a row. */
	static int[] screen() {
		Image image = Image.createImage(240, 320);
		display().paint(image.getGraphics());
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

}
