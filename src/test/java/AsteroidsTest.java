/*
 * These tests play the game's jobs in name order against one running MIDlet, booted once, using
 * GameHost's reflection to read and set the canvas's fields and its display to press keys. Each
 * test sets state directly, such as stones, the UFO, bonuses or the ship's timer, then polls with
 * waitFor until the game's own thread reacts. The order matters: the first test sees the fresh
 * title screen and record store, and job11 destroys the MIDlet, so it must sort last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The jobs of ../shared/JOBS.md, in their order, through the game running in the Headless host.
 * They share one MIDlet, so the first sees it fresh from the start and the last ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AsteroidsTest extends GameHost {

	/**
	 * Key codes sent through the display's keyPressed and keyReleased; FIRE comes from GameHost.
	 */
	private static final int LEFT = -3, RIGHT = -4, UP = -1;

	@BeforeClass
	public static void start() {
		// boot starts the Headless host only while GameHost holds no canvas, so every test here
		// shares the same game.
		boot();
	}

	@Test
	public void job01and02and04StartShowsTitleWithHighScoresThenFireStartsLevelOne() throws Exception {
		assertTrue(display().getCurrent() instanceof AsteroidsCanvas);
		assertTrue("title screen", is("gameOver"));
		// With createIfNecessary false the open throws if the game has not made the store, so this
		// also checks that it exists.
		RecordStore db = RecordStore.openRecordStore("highScore", false);
		assertEquals(5, db.getNumRecords());
		// RMS record IDs start at 1, so 1 to 5 cover all five stored entries.
		for (int i = 1; i <= 5; i++) {
			assertEquals("AAA", new String(db.getRecord(i)));
		}
		db.closeRecordStore();
		assertArrayEquals(new String[] { "AAA", "AAA", "AAA", "AAA", "AAA" }, (String[]) get("highScoreName"));
		assertArrayEquals(new int[] { 50000, 40000, 30000, 20000, 10000 }, ints("highScore"));

		// Waits until gameTimer is at least 2000 ms old before FIRE is pressed.
		waitFor("press fire", () -> System.currentTimeMillis() - ((Long) get("gameTimer")).longValue() >= 2000);
		newGame();
		assertEquals(1, getInt("level"));

		// a pause and resume calls startApp again; the game goes on as it was
		set("score", Integer.valueOf(1230));
		// Pausing and then starting through MIDletAccess mimics the host resuming the MIDlet.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(1230, getInt("score"));
		assertFalse(is("gameOver"));
		assertTrue(display().getCurrent() instanceof AsteroidsCanvas);
	}

	@Test
	public void job03TitleScreenShowsLegendAndHighScoresOnTurn() {
		set("gameOver", Boolean.TRUE);
		showHighScores(false);
		// Pixels are indexed y * 240 + x, so this reads x 71, y 201, where pure red shows the
		// legend is drawn.
		waitFor("the legend's red bonus", () -> screen()[201 * 240 + 71] == 0xFF0000);
		showHighScores(true);
		// More than 20 pure-white pixels in x 100 to 179, y 175 to 299 mean the score list is on
		// screen.
		waitFor("the scores", () -> whiteIn(screen(), 100, 175, 180, 300) > 20);
		// a frame is read while it is drawn, so the legend is looked for in many
		for (int i = 0; i < 50; i++) {
			assertNotEquals("the legend on the high-score page", 0xFF0000, screen()[201 * 240 + 71]);
			sleep(5);
		}
	}

	/**
	 * Restarts highScoreTimer together with the flag, so the page is timed from this call.
	 */
	private static void showHighScores(boolean on) {
		set("highScoreTimer", Long.valueOf(System.currentTimeMillis()));
		set("highScoreMenu", Boolean.valueOf(on));
	}

	/**
	 * Counts pixels equal to 0xFFFFFF in the half-open box; screen() has already masked off alpha,
	 * so plain white compares equal.
	 */
	private static int whiteIn(int[] screen, int left, int top, int right, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (screen[y * 240 + x] == 0xFFFFFF) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void job05ShipTurnsThrustsUpToTheCapDecaysAndWraps() {
		newEmptyGame();
		int bgY = getInt("bgY");
		set("shipMoveY", Integer.valueOf(-995));
		display().keyPressed(UP);
		waitFor("full speed", () -> getInt("shipMoveY") == -1000);
		sleep(100);
		assertEquals("speed capped", -1000, getInt("shipMoveY"));
		display().keyReleased(UP);
		waitFor("the speed to decay", () -> getInt("shipMoveY") > -900);
		assertNotEquals("background scrolls", bgY, getInt("bgY"));

		display().keyPressed(RIGHT);
		waitFor("a right turn", () -> getInt("shipOrient") > 0);
		display().keyReleased(RIGHT);
		display().keyPressed(LEFT);
		// From a small positive heading, a left turn must wrap below 0 to a value above 300.
		waitFor("a left turn past 0", () -> getInt("shipOrient") > 300);
		display().keyReleased(LEFT);

		set("shipMoveX", Integer.valueOf(0));
		set("shipMoveY", Integer.valueOf(0));
		set("shipY", Integer.valueOf(-15 * 100));
		waitFor("the ship to wrap to the bottom", () -> getInt("shipY") / 100 > 300);
	}

	@Test
	public void job06ShotsSplitStonesAndScore() {
		newEmptyGame();
		// big stone 0 splits into medium 2*0+4 and 5, medium 4 into small 2*4+4 and 13
		placeStone(0, 120, 100);
		shoot(() -> split(0, 4));
		// A big stone scores 20, a medium 50 (70 - 20) and a small 100 (170 - 70).
		assertEquals(20, getInt("score"));
		// Hiding the sibling leaves only the placed stone in the bullet's path for the next shot.
		stone(5).setVisible(false);
		placeStone(4, 120, 100);
		shoot(() -> split(4, 12));
		assertEquals(70, getInt("score"));
		stone(13).setVisible(false);
		placeStone(12, 120, 100);
		shoot(() -> getInt("score") == 170);
		// Level 1's four big stones use 7 * 4 slots, the count awaitNewStones checks.
		for (int i = 0; i < 7 * 4; i++) {
			assertFalse("a small stone leaves nothing, stone " + i, stone(i).isVisible());
		}
	}

	/** Stone hit is gone and its two children, from slot child on, are shown. */
	private static boolean split(int hit, int child) {
		return !stone(hit).isVisible() && stone(child).isVisible() && stone(child + 1).isVisible();
	}

	@Test
	public void job06ExtraLifeAtThirtyThousandOnceInEachGame() {
		for (int game = 0; game < 2; game++) {
			newEmptyGame();
			set("score", Integer.valueOf(29980));
			placeStone(0, 120, 100);
			shoot(() -> split(0, 4));
			assertEquals("game " + game, 4, getInt("life"));
			stone(5).setVisible(false);
			placeStone(4, 120, 100);
			shoot(() -> split(4, 12));
			assertEquals("game " + game, 4, getInt("life"));
		}
	}

	@Test
	public void job06ShotAfterRapidFireEnds() {
		newEmptyGame();
		set("bulletNum", Integer.valueOf(4));
		set("bullet", Integer.valueOf(3));
		set("bulletRapidFireTimer", Long.valueOf(0));
		set("bulletRapidFireTurnOff", Boolean.TRUE);
		// With the timer at 0 and turn-off set, rapid fire must fall back to one bullet before the
		// shot is tested.
		waitFor("rapid fire to end", () -> getInt("bulletNum") == 1);
		placeStone(0, 120, 100);
		shoot(() -> !stone(0).isVisible());
	}

	@Test
	public void job07LastStoneStartsNextLevelWithOneMoreBigStoneUpToFifteen() {
		newEmptyGame();
		set("stoneOnScreen", Integer.valueOf(1));
		// Small slot 12, with stoneOnScreen at 1, is the level's last stone, so destroying it
		// starts level 2.
		placeStone(12, 120, 100);
		Sprite[] before = stones();
		shoot(() -> getInt("level") == 2);
		// Level 2 must bring five new big stones, one more than level 1.
		awaitNewStones(before, 5);

		clearStones();
		set("stoneNum", Integer.valueOf(15));
		set("stoneOnScreen", Integer.valueOf(1));
		// Level 2 has 7 * 5 = 35 slots, so 34 is the last one.
		placeStone(34, 120, 100);
		Sprite[] level2 = stones();
		shoot(() -> getInt("level") == 3);
		// With stoneNum already 15, level 3 still gets exactly 15 big stones.
		awaitNewStones(level2, 15);
	}

	@Test
	public void job08UfoScoresWhenShotOrRammedAndCrashesIntoStonesForNothing() {
		newEmptyGame();
		placeUfo(1, 120, 100);
		// Type 1 scores 200; type 2 scores 1000, taking the score from 200 to 1200.
		shoot(() -> getInt("score") == 200);
		// A counter of -1 marks the explosion as finished, so the next UFO can be placed.
		waitFor("the ufo's explosion", () -> getInt("ufoExplosionCounter") == -1);
		placeUfo(2, 120, 100);
		shoot(() -> getInt("score") == 1200);
		waitFor("the ufo's explosion", () -> getInt("ufoExplosionCounter") == -1);

		// A zero shipTimer lets collisions hurt the ship, which immortal had prevented.
		mortal();
		placeUfo(1, 120, 160);
		// Ramming scores the type 1 UFO's 200 and costs the ship health, leaving 66.
		waitFor("the ramming", () -> getInt("score") == 1400);
		assertEquals(66, getInt("shipHealt"));
		waitFor("the explosions", () -> getInt("ufoExplosionCounter") == -1 && getInt("shipExplosionCounter") == -1);

		// Stone and UFO share one spot, so they crash at once and the score must stay at 1400.
		placeStone(12, 40, 60);
		placeUfo(1, 40, 60);
		waitFor("the crash", () -> !stone(12).isVisible() && !((Sprite) get("ufoSprite")).isVisible());
		waitFor("the ufo's explosion", () -> getInt("ufoExplosionCounter") == -1);
		assertEquals("no points for the crash", 1400, getInt("score"));
	}

	/**
	 * Sets both the hundredths fields and the sprite, so movement and collision start from the
	 * same spot; zero speed and a fresh ufoTimer keep it in place.
	 */
	private static void placeUfo(int type, int x, int y) {
		set("ufoType", Integer.valueOf(type));
		set("ufoSpeed", Integer.valueOf(0));
		set("ufoX", Integer.valueOf(x * 100));
		set("ufoY", Integer.valueOf(y * 100));
		set("ufoTimer", Long.valueOf(System.currentTimeMillis()));
		((Sprite) get("ufoSprite")).setRefPixelPosition(x, y);
		((Sprite) get("ufoSprite")).setVisible(true);
	}

	@Test
	public void job09DamageCostsHealthThenLivesThenTheGame() {
		newEmptyGame();
		mortal();
		hitShip(12);
		// One hit from a small stone leaves the ship flying with 66 health.
		assertEquals(66, getInt("shipHealt"));
		waitFor("the small explosion", () -> getInt("shipExplosionCounter") == -1);
		assertTrue("ship still flies", ((Sprite) get("shipSprite")).isVisible());
		assertEquals(3, getInt("life"));

		set("shipHealt", Integer.valueOf(34));
		// At 34 health a further hit destroys the ship and costs a life.
		hitShip(13);
		waitFor("a lost life", () -> getInt("life") == 2);
		waitFor("the ship's return", () -> !is("shipDestroyed"));
		assertFalse(is("gameOver"));

		mortal();
		set("life", Integer.valueOf(1));
		set("shipHealt", Integer.valueOf(34));
		hitShip(14);
		// When the last life is lost, the game shows the high scores first.
		waitFor("game over, high scores first", () -> is("gameOver") && is("highScoreMenu"));
	}

	@Test
	public void job09KillingHitOnTheLevelsLastStoneStillCostsALife() {
		newEmptyGame();
		mortal();
		set("shipHealt", Integer.valueOf(34));
		set("stoneOnScreen", Integer.valueOf(1));
		hitShip(12);
		waitFor("a lost life", () -> getInt("life") == 2);
		// A killing hit that also clears the level's last stone costs a life and still moves the
		// game on to level 2.
		waitFor("the ship's return", () -> !is("shipDestroyed") && getInt("level") == 2);
	}

	/** A small stone, which leaves nothing, on the ship. */
	private static void hitShip(int stone) {
		// shipX and shipY are in hundredths, so dividing by 100 gives the ship's pixel position.
		placeStone(stone, getInt("shipX") / 100, getInt("shipY") / 100);
		waitFor("the hit", () -> !stone(stone).isVisible());
	}

	@Test
	public void job10BonusesGivePointsAndTheirEffect() {
		newEmptyGame();
		set("bonusStoneCount", Integer.valueOf(7));
		placeStone(0, 120, 100);
		shoot(() -> bonus(4).isVisible());
		assertEquals("autofire bonus until it is taken", 4, getInt("bonusType"));

		set("shipHealt", Integer.valueOf(32));
		// Bonus 0 raises health from 32 to 66.
		takeBonus(0);
		assertEquals(66, getInt("shipHealt"));
		takeBonus(1);
		assertEquals(4, getInt("bulletNum"));
		takeBonus(2);
		assertTrue(is("bulletTripple"));
		takeBonus(3);
		assertTrue(is("shipShield"));
		assertEquals(0, getInt("shipDamage"));
		takeBonus(4);
		// Any shipAutoFire value other than -1 means autofire is on.
		assertNotEquals(-1, getInt("shipAutoFire"));
	}

	private static Sprite bonus(int type) {
		// bonusSprite is indexed by bonus type.
		return ((Sprite[]) get("bonusSprite"))[type];
	}

	/** Puts bonus type on the ship and checks its 150 points once it is taken. */
	private static void takeBonus(int type) {
		// The score is read first, so the 150-point check is relative to it.
		int score = getInt("score");
		set("bonusType", Integer.valueOf(type));
		set("bonusCurrent", Integer.valueOf(type));
		set("bonusShowTimer", Long.valueOf(System.currentTimeMillis()));
		bonus(type).setRefPixelPosition(getInt("shipX") / 100, getInt("shipY") / 100);
		bonus(type).setVisible(true);
		waitFor("bonus " + type, () -> !bonus(type).isVisible());
		assertEquals(score + 150, getInt("score"));
	}

	@Test
	public void job11ExitEndsTheMidlet() throws Exception {
		// destroyApp(true) is unconditional, so the MIDlet cannot refuse to end.
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Asteroids);
	}

}
