/*
 * Each test sets up one edge of the game's rules by writing canvas fields and fixing the random
 * rolls, then drives the outcome through ticks and key presses in the headless host.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules, checks and error paths that play rests on. */
public class RulesTest
{
	@Test
	public void sectorOneSpawnsAScorpionOnRollsUpTo69() throws Exception
	{
		Game game = new Game().toMenu().play();
		// A roll of 65 still gives type 97 in sector one, the type a roll of 0 gives.
		game.roll(65);
		assertEquals(97, game.spawn().type);
	}

	@Test
	public void aTorpedoHitsTheLockedLargeDecloakingShipAtItsDepth() throws Exception
	{
		Game game = new Game().toMenu().play().toFinalSector();
		game.set("scimitarHitpoints", 90);
		game.roll(0);
		// At depth 4 the torpedo still hits type 105, taking scimitarHitpoints from 90 to 85.
		Sprite ship = game.centre(game.spawn(), 4);
		assertEquals(105, ship.type);
		assertEquals(85, game.torpedo("scimitarHitpoints", 20));
	}

	@Test
	public void aShipWhoseExplosionFillsEverySpriteSlotIsStillCleared() throws Exception
	{
		Game game = new Game().toMenu().play();
		game.roll(0);
		Sprite ship = game.centre(game.spawn(), 12);
		// Slots 1 to MAX_SPRITE - 5 get type 107 sprites, so with the target in slot 0 the count
		// is MAX_SPRITE - 4; the kill fills every slot, and three ticks later one is freed and
		// slot 0 holds another sprite.
		for (int i = 1; i < mainCanvas.MAX_SPRITE - 4; i++)
			game.canvas.sprite_container[i] = new Sprite(ship.spriteImage, 107, 16, (short) 0, (short) 1, 19, 1000);
		game.canvas.sprite_count = mainCanvas.MAX_SPRITE - 4;
		game.press(game.fire);
		game.tick(1);
		assertEquals(mainCanvas.MAX_SPRITE, game.canvas.sprite_count);
		game.tick(3);
		assertEquals(mainCanvas.MAX_SPRITE - 1, game.canvas.sprite_count);
		assertNotSame(ship, game.canvas.sprite_container[0]);
	}

	@Test
	public void weaponsAndEmergencyWarpRefuseWithoutWhatTheyNeed() throws Exception
	{
		Game game = new Game().toMenu().play();
		// Weapons at 4 refuse the phaser, zero torpedoes refuse keys 7 and 9, and shields at 11
		// refuse key 0.
		game.canvas.weapons = 4;
		game.press(game.fire);
		assertFalse(game.is("phaser_fired"));
		game.set("photonTorps", 0);
		game.set("quantumTorps", 0);
		game.press(Canvas.KEY_NUM7);
		game.press(Canvas.KEY_NUM9);
		assertFalse(game.is("photon_fired"));
		assertFalse(game.is("quantum_fired"));
		game.canvas.shields = 11;
		game.press(Canvas.KEY_NUM0);
		assertFalse(game.is("enterWarp"));
		assertFalse(game.is("rechargeShip"));
	}

	@Test
	public void aMissingImageLoadsAsOnePixel() throws Exception
	{
		// loadImage on a name with no file returns a 1 by 1 image.
		Image image = new Game().canvas.loadImage("missing.png", 100);
		assertEquals(1, image.getWidth());
		assertEquals(1, image.getHeight());
	}
}
