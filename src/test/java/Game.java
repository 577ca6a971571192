import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet as the host runs it without a window: keys go through the host's event queue, and a
 * tick is what the game timer runs.
 */
class Game
{
	static final int RIGHT_SOFTKEY = -7;
	/**
	 * The canvas of the previous Game in this JVM; the wait below skips it so a new start never
	 * picks up an old canvas.
	 */
	static mainCanvas last;

	mainCanvas canvas;
	DisplayAccess host;
	int fire, up, down, left, right;
	private ScrollTimerTask ticker;

	/** Starts the MIDlet; "--rms", "file" keeps the record store in files between starts. */
	Game(String... options) throws Exception
	{
		// The caller's options go first and the MIDlet class last, so Game("--rms", "file") gives
		// 8 arguments.
		String[] args = new String[options.length + 6];
		System.arraycopy(options, 0, args, 0, options.length);
		System.arraycopy(new String[] { "--resizableDevice", "176", "208", "--appclassloader", "system", "Nemesis" }, 0, args, options.length, 6);
		Headless.main(args);
		// Polls up to 200 times at 25 ms, about 5 seconds, for a new canvas.
		for (int i = 0; i < 200 && (canvas == null || canvas == last); i++)
		{
			Thread.sleep(25);
			MIDletAccess access = MIDletBridge.getMIDletAccess();
			host = access == null ? null : access.getDisplayAccess();
			if (host != null && host.getCurrent() instanceof mainCanvas)
				canvas = (mainCanvas) host.getCurrent();
		}
		last = canvas;
		// Key codes are asked of the canvas because they differ from device to device.
		fire = canvas.getKeyCode(Canvas.FIRE);
		up = canvas.getKeyCode(Canvas.UP);
		down = canvas.getKeyCode(Canvas.DOWN);
		left = canvas.getKeyCode(Canvas.LEFT);
		right = canvas.getKeyCode(Canvas.RIGHT);
	}

	/** Waits for the loading screen to end, then skips the logo screens with a key each. */
	Game toMenu() throws Exception
	{
		for (int i = 0; i < 400 && canvas.screenType != mainCanvas.screen_menu; i++)
		{
			if (canvas.screenType == mainCanvas.screen_load)
				Thread.sleep(25);
			else
				press(fire);
		}
		return this;
	}

	/**
	 * Play from the menu, skipping the cut scenes, until the warp into sector 1 is over. The game
	 * timer is stopped so that the test runs the ticks itself.
	 */
	Game play() throws Exception
	{
		press(fire);
		press(RIGHT_SOFTKEY);
		// Only the test's ticker drives the game from here on, so each tick is one step and timing
		// does not vary.
		canvas.scrolltimertask.cancel();
		ticker = new ScrollTimerTask(canvas, 4);
		return frames();
	}

	/** Completes sector 4 and plays on into the final sector, skipping its cut scene. */
	Game toFinalSector() throws Exception
	{
		set("currentLevel", 4);
		set("kills", 25);
		tick(52);
		screen(mainCanvas.screen_newsector);
		press(fire);
		press(RIGHT_SOFTKEY);
		return frames();
	}

	/** Repaints until the game shows this screen. */
	void screen(int type) throws Exception
	{
		for (int i = 0; i < 100 && canvas.screenType != type; i++)
			frame();
	}

	/** Repaints until a warp is over. */
	Game frames() throws Exception
	{
		// Screen 11 also counts as part of the warp.
		for (int i = 0; i < 100 && (is("enterWarp") || canvas.screenType == 11); i++)
			frame();
		return this;
	}

	void frame() throws Exception
	{
		canvas.repaint();
		sync();
	}

	void tick(int n) throws Exception
	{
		// Cancelled again on every call in case the game has made a new timer task meanwhile;
		// ticker is only set by play().
		canvas.scrolltimertask.cancel();
		for (int i = 0; i < n; i++)
		{
			ticker.run();
			sync();
		}
	}

	void press(int key) throws Exception
	{
		hold(key);
		release(key);
	}

	void hold(int key) throws Exception
	{
		host.keyPressed(key);
		sync();
	}

	void release(int key) throws Exception
	{
		host.keyReleased(key);
		sync();
	}

	/** Waits until the host has handled every queued event, and the paint that they asked for. */
	void sync() throws Exception
	{
		// The first round waits for the queued events; a paint that they ask for is queued after
		// it, so the second round waits for that.
		for (int i = 0; i < 2; i++)
		{
			final CountDownLatch done = new CountDownLatch(1);
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable()
			{
				public void run()
				{
					done.countDown();
				}
			});
			// After 2 seconds the wait gives up without an error.
			done.await(2, TimeUnit.SECONDS);
		}
	}

	/** Every roll of the game's random numbers gives this value. */
	void roll(final int value)
	{
		// Only nextInt() is fixed; other Random methods still give random values.
		canvas.numGen = new Random()
		{
			public int nextInt()
			{
				return value;
			}
		};
	}

	/** Ticks until the field is empty, then until the game spawns its next ship, and returns it. */
	Sprite spawn() throws Exception
	{
		for (int i = 0; i < 200 && canvas.sprite_count > 0; i++)
			tick(1);
		for (int i = 0; i < 100 && canvas.sprite_count == 0; i++)
			tick(1);
		return canvas.sprite_container[0];
	}

	/** Puts a ship at this depth with its centre on the crosshair, standing still. */
	Sprite centre(Sprite ship, int depth)
	{
		// Types up to 99 take their size from depth: type 97 at depth 12 asks for image 0, frame 9
		// - 6 = 3.
		boolean sized = ship.type <= 99;
		int w = sized ? GraphicObjectManager.getWidth(ship.type - 97, 9 - depth / 2) : ship.width;
		int h = sized ? GraphicObjectManager.getHeight(ship.type - 97, 9 - depth / 2) : ship.height;
		ship.depth = depth;
		ship.deltaX = 0;
		ship.deltaY = 0;
		ship.setPosition(canvas.halfGameWidth - w / 2, canvas.halfGameHeight - h / 2);
		return ship;
	}

	/**
	 * Holds the ship on the crosshair until it is locked, fires a photon torpedo at it and ticks,
	 * at most this many times, until the named count changes; returns the count.
	 */
	int torpedo(String count, int ticks) throws Exception
	{
		// Two ticks let the lock take hold before firing.
		tick(2);
		assertTrue(canvas.targetLocked);
		int before = get(count);
		press(Canvas.KEY_NUM7);
		// Returns the unchanged count if it has not moved within the given ticks.
		for (int i = 0; i < ticks && get(count) == before; i++)
			tick(1);
		return get(count);
	}

	Object value(String name) throws Exception
	{
		return field(name).get(canvas);
	}

	int get(String name) throws Exception
	{
		return ((Number) value(name)).intValue();
	}

	boolean is(String name) throws Exception
	{
		return ((Boolean) value(name)).booleanValue();
	}

	void set(String name, Object value) throws Exception
	{
		field(name).set(canvas, value);
	}

	private static Field field(String name) throws Exception
	{
		// Only fields declared on mainCanvas itself are found; setAccessible lets private ones be
		// read and set.
		Field f = mainCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
