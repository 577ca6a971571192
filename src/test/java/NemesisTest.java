/*
 * Drives the whole MIDlet through the Game helper, one JUnit test per player action: each test
 * starts a fresh MIDlet in the headless host, reaches the menu, then feeds keys, timer ticks and
 * repaints while reading and writing mainCanvas fields by reflection. Most tests call play()
 * first, which cancels the canvas's own timer so that tick() alone advances the game, and roll()
 * fixes every random number so that spawns repeat. The splash test waits in real time instead,
 * because nothing cancels the timer before play.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each thing the game lets the player do, run through the host. */
public class NemesisTest
{
	@Test
	public void splashScreensLeadToTheMenuAndAKeySkipsALogo() throws Exception
	{
		Game game = new Game();
		assertEquals(mainCanvas.screen_load, game.canvas.screenType);
		while (game.canvas.screenType != mainCanvas.screen_paramount)
			Thread.sleep(20);
		// One fire press moves the logo screen straight on to screen_actvision, which is then
		// polled for up to 15 seconds until it gives way to the menu by itself.
		game.press(game.fire);
		assertEquals(mainCanvas.screen_actvision, game.canvas.screenType);
		long start = System.currentTimeMillis();
		while (game.canvas.screenType != mainCanvas.screen_menu && System.currentTimeMillis() - start < 15000)
			Thread.sleep(20);
		assertEquals(mainCanvas.screen_menu, game.canvas.screenType);
	}

	@Test
	public void menuMovesAndWraps() throws Exception
	{
		Game game = new Game().toMenu();
		// The menu opens on entry 0, so up wraps to the last entry, 3, and down from there wraps
		// back to 0; two more downs reach 2.
		game.press(game.up);
		assertEquals(3, game.canvas.menuSelect);
		game.press(game.down);
		assertEquals(0, game.canvas.menuSelect);
		game.press(game.down);
		game.press(game.down);
		assertEquals(2, game.canvas.menuSelect);
	}

	@Test
	public void helpScrollsToItsLastLineAndReturns() throws Exception
	{
		Game game = new Game().toMenu();
		game.press(game.down);
		game.press(game.fire);
		assertEquals(3, game.canvas.screenType);
		// The last line index is ruleBreaks' length minus one; with 10 lines and 4 shown, lastLine
		// is 9 and menuStart must stop at 6, so 9 down presses are enough whatever menuLines is.
		int lastLine = ((int[]) game.value("ruleBreaks")).length - 1;
		for (int i = 0; i < lastLine; i++)
			game.press(game.down);
		int top = game.get("menuStart");
		assertEquals(lastLine, top + game.get("menuLines") - 1);
		game.press(game.up);
		assertEquals(top - 1, game.get("menuStart"));
		game.press(Game.RIGHT_SOFTKEY);
		assertEquals(mainCanvas.screen_menu, game.canvas.screenType);

		// The same screen 3 opened from the in-game options returns to screen_ingameoption, not to
		// the menu.
		game.play();
		game.press(Game.RIGHT_SOFTKEY);
		game.press(game.down);
		game.press(game.fire);
		assertEquals(3, game.canvas.screenType);
		game.press(Game.RIGHT_SOFTKEY);
		assertEquals(mainCanvas.screen_ingameoption, game.canvas.screenType);
	}

	@Test
	public void soundTurnsOffAndOnInTheMenuAndInGame() throws Exception
	{
		Game game = new Game().toMenu();
		// Entry 2 toggles game_sound, which starts on, so the first fire turns it off and the
		// second back on; the two ups return to entry 0 before play().
		game.press(game.down);
		game.press(game.down);
		game.press(game.fire);
		assertFalse(game.is("game_sound"));
		game.press(game.fire);
		assertTrue(game.is("game_sound"));
		game.press(game.up);
		game.press(game.up);
		game.play();
		// In the in-game options, fire on the entry that is current when they open turns sound
		// off.
		game.press(Game.RIGHT_SOFTKEY);
		game.press(game.fire);
		assertFalse(game.is("game_sound"));
	}

	@Test
	public void exitSavesSoundAndHiScoreForTheNextStart() throws Exception
	{
		// The file the host writes under "--rms file"; deleting it first means the start sees no
		// saved values.
		File store = new File(System.getProperty("user.home"), ".microemulator/suite-null/nemesis.rs");
		store.delete();
		Game game = new Game("--rms", "file").toMenu();
		assertTrue(game.is("game_sound"));
		assertEquals(0, game.get("hiScore"));
		game.press(game.down);
		game.press(game.down);
		game.press(game.fire);
		// Sound is now off and hiScore is forced to 4321; down and fire open screen 4, whose fire
		// ends the MIDlet, and both values must come back in the next start.
		game.set("hiScore", 4321);
		game.press(game.down);
		game.press(game.fire);
		assertEquals(4, game.canvas.screenType);
		game.press(game.fire);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Nemesis);

		// The second start is not taken to the menu: the saved values are checked as soon as its
		// canvas appears.
		Game next = new Game("--rms", "file");
		assertFalse(next.is("game_sound"));
		assertEquals(4321, next.get("hiScore"));
		store.delete();
	}

	@Test
	public void aHigherScoreBecomesTheHiScoreOnReturnToTheMenu() throws Exception
	{
		Game game = new Game().toMenu().play();
		game.set("score", 5000);
		// Returning to the menu copies a higher score into hiScore and resets score to 0; the
		// second round's 100 leaves 5000 in place.
		toMainMenu(game);
		assertEquals(5000, game.get("hiScore"));
		assertEquals(0, game.get("score"));

		game.play();
		game.set("score", 100);
		toMainMenu(game);
		assertEquals(5000, game.get("hiScore"));
	}

	private static void toMainMenu(Game game) throws Exception
	{
		// From play, the right softkey opens the in-game options, and the third entry leads to the
		// main menu.
		game.press(Game.RIGHT_SOFTKEY);
		game.press(game.down);
		game.press(game.down);
		game.press(game.fire);
		assertEquals(mainCanvas.screen_menu, game.canvas.screenType);
	}

	@Test
	public void introShowsItsPagesThenSectorOneAndCanBeSkipped() throws Exception
	{
		Game game = new Game().toMenu();
		game.press(game.fire);
		// seen records each screen type once, in order, by skipping a type equal to the last one
		// added; fire is pressed until play begins, at most 100 times.
		String seen = "";
		for (int i = 0; i < 100 && game.canvas.screenType != mainCanvas.screen_play; i++)
		{
			if (!seen.endsWith(" " + game.canvas.screenType))
				seen += " " + game.canvas.screenType;
			game.press(game.fire);
		}
		assertEquals(" 14 15 16 17 18", seen);
		assertEquals(1, game.get("currentLevel"));

		// frames() waits out the warp so that the softkey reaches the in-game options; after that,
		// the right softkey skips the intro straight into sector 1.
		toMainMenu(game.frames());
		game.press(game.fire);
		game.press(Game.RIGHT_SOFTKEY);
		assertEquals(mainCanvas.screen_play, game.canvas.screenType);
		assertEquals(1, game.get("currentLevel"));
	}

	@Test
	public void flyingASector() throws Exception
	{
		Game game = new Game().toMenu().play();
		// Holding left for two ticks moves xoffset to 12; after release it stays at 12, so the
		// view does not drift back.
		game.hold(game.left);
		game.tick(2);
		assertEquals(12, game.canvas.xoffset);
		game.release(game.left);
		game.tick(1);
		assertEquals(12, game.canvas.xoffset);

		// With every roll 0 the next ship is type 97; centred at depth 12, one fire press kills it
		// for 400 points.
		game.roll(0);
		Sprite ship = game.centre(game.spawn(), 12);
		assertEquals(97, ship.type);
		game.press(game.fire);
		game.tick(1);
		assertEquals(1, game.get("kills"));
		assertEquals(400, game.get("score"));

		game.centre(game.spawn(), 12);
		// Key 7 fires a torpedo for the second kill and leaves 19 of 20.
		assertEquals(2, game.torpedo("kills", 20));
		assertEquals(19, game.get("photonTorps"));

		// Key 3 once costs 8 weapons over ten ticks, a second press leaves them 6 below the start,
		// and key 1 then raises shields from 50 to 52 without touching weapons.
		int weapons = game.canvas.weapons;
		game.press(Canvas.KEY_NUM3);
		game.tick(10);
		assertEquals(weapons - 8, game.canvas.weapons);
		game.press(Canvas.KEY_NUM3);
		game.tick(10);
		assertEquals(weapons - 6, game.canvas.weapons);

		game.canvas.shields = 50;
		game.press(Canvas.KEY_NUM1);
		game.tick(10);
		assertEquals(52, game.canvas.shields);
		assertEquals(weapons - 6, game.canvas.weapons);
	}

	@Test
	public void reachingTheKillQuotaCompletesTheSector() throws Exception
	{
		Game game = new Game().toMenu().play();
		// At 9 kills one more sets levelComplete within two ticks; 50 further ticks bring
		// enterWarp, then the new-sector screen, and fire starts sector 2.
		game.set("kills", 9);
		game.roll(0);
		game.centre(game.spawn(), 12);
		game.press(game.fire);
		game.tick(2);
		assertTrue(game.get("levelComplete") > 0);
		game.tick(50);
		assertTrue(game.is("enterWarp"));
		game.screen(mainCanvas.screen_newsector);
		assertEquals(mainCanvas.screen_newsector, game.canvas.screenType);
		game.press(game.fire);
		assertEquals(mainCanvas.screen_play, game.canvas.screenType);
		assertEquals(2, game.get("currentLevel"));
	}

	@Test
	public void emergencyWarpDocksAtTheStarBaseAndCanBeTakenAgain() throws Exception
	{
		Game game = new Game().toMenu().play();
		// With shields at 10, key 0 takes an emergency warp costing 1000 points, 1500 down to 500.
		game.set("score", 1500);
		game.canvas.shields = 10;
		game.roll(90);
		game.press(Canvas.KEY_NUM0);
		assertEquals(500, game.get("score"));
		game.screen(mainCanvas.screen_newsector);
		assertEquals(mainCanvas.screen_newsector, game.canvas.screenType);
		// One tick of right, then thirty of up, reach docked; the next repaint refills shields and
		// weapons to 100 and torpedoes to 20.
		game.hold(game.right);
		game.tick(1);
		game.release(game.right);
		game.hold(game.up);
		game.tick(30);
		game.release(game.up);
		assertTrue(game.is("docked"));
		game.frame();
		assertEquals(100, game.canvas.shields);
		assertEquals(100, game.canvas.weapons);
		assertEquals(20, game.get("photonTorps"));
		game.press(game.fire);
		assertEquals(mainCanvas.screen_play, game.canvas.screenType);
		game.frames();

		// A second emergency warp from 500 points leaves score at 0 and sets rechargeShip.
		game.canvas.shields = 5;
		game.press(Canvas.KEY_NUM0);
		assertTrue(game.is("rechargeShip"));
		assertEquals(0, game.get("score"));
	}

	@Test
	public void gameOverContinuesOrReturnsToTheMenu() throws Exception
	{
		Game game = new Game().toMenu().play();
		game.set("score", 2500);
		destroyed(game);
		// Key 1 continues: score 2500 becomes 500 and shields are back at 100.
		game.press(Canvas.KEY_NUM1);
		assertEquals(500, game.get("score"));
		assertEquals(100, game.canvas.shields);
		game.frames();
		assertEquals(mainCanvas.screen_play, game.canvas.screenType);

		destroyed(game);
		// Key 3 on the game-over screen returns to the menu instead.
		game.press(Canvas.KEY_NUM3);
		assertEquals(mainCanvas.screen_menu, game.canvas.screenType);

		game.play();
		destroyed(game);
		// With no key pressed, frames run until continueCounter reaches 99, and one tick then
		// sends the game to the menu.
		while (game.canvas.continueCounter < 99)
			game.frame();
		game.tick(1);
		assertEquals(mainCanvas.screen_menu, game.canvas.screenType);
	}

	/** A scorpion one step away fires at the ship with its shields at 1. */
	private static void destroyed(Game game) throws Exception
	{
		game.roll(0);
		game.centre(game.spawn(), 1);
		game.canvas.shields = 1;
		game.tick(1);
		assertTrue(game.canvas.shields <= 0);
		// Repaints until gameOverTime counts down to 0, at most 40 times, before the caller
		// presses a game-over key.
		for (int i = 0; i < 40 && game.get("gameOverTime") != 0; i++)
			game.frame();
	}

	@Test
	public void pauseStopsTheGameTimerUntilBack() throws Exception
	{
		Game game = new Game().toMenu();
		// Play is entered by keys rather than play(), so the canvas's own timer keeps running and
		// gameTic can be watched.
		game.press(game.fire);
		game.press(Game.RIGHT_SOFTKEY);
		game.frames();
		game.press(Game.RIGHT_SOFTKEY);
		assertEquals(mainCanvas.screen_ingameoption, game.canvas.screenType);
		assertStopped(game, true);
		game.press(game.up);
		game.press(game.fire);
		assertEquals(mainCanvas.screen_play, game.canvas.screenType);
		assertStopped(game, false);

		// A pause from the host also opens screen_ingameoption and stops the timer; the third
		// entry then ends the game, so ingame is false.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(mainCanvas.screen_ingameoption, game.canvas.screenType);
		assertStopped(game, true);
		game.press(game.down);
		game.press(game.down);
		game.press(game.fire);
		assertEquals(mainCanvas.screen_menu, game.canvas.screenType);
		assertFalse(game.is("ingame"));
	}

	private static void assertStopped(Game game, boolean stopped) throws Exception
	{
		// Reads gameTic, sleeps 250 ms of real time and compares; an unchanged count means the
		// timer is stopped.
		int tic = game.canvas.gameTic;
		Thread.sleep(250);
		assertEquals(stopped, tic == game.canvas.gameTic);
	}

	@Test
	public void finalSectorEndsWithTheScimitarAndTheClosingScene() throws Exception
	{
		// With rolls at 0, the first ship at depth 19 in sector 5 is type 106, and one torpedo
		// leaves scimitarHitpoints at 95.
		Game game = new Game().toMenu().play().toFinalSector();
		assertEquals(5, game.get("currentLevel"));
		game.roll(0);
		Sprite ship = game.centre(game.spawn(), 19);
		assertEquals(106, ship.type);
		assertEquals(95, game.torpedo("scimitarHitpoints", 30));

		// The next spawn is type 105; with hitpoints forced to 75 the one after is type 99.
		assertEquals(105, game.spawn().type);
		game.set("scimitarHitpoints", 75);
		ship = game.spawn();
		assertEquals(99, ship.type);
		game.centre(ship, 10);
		// At 2 hitpoints one fire press kills it within 35 ticks; after the warp, fire opens
		// screen 20, and up to 10 more presses lead to the menu.
		game.set("scimitarHitpoints", 2);
		game.press(game.fire);
		game.tick(35);
		assertEquals(1, game.get("kills"));
		game.tick(50);
		game.screen(mainCanvas.screen_newsector);
		game.press(game.fire);
		assertEquals(20, game.canvas.screenType);
		for (int i = 0; i < 10 && game.canvas.screenType == 20; i++)
			game.press(game.fire);
		assertEquals(mainCanvas.screen_menu, game.canvas.screenType);
	}
}
