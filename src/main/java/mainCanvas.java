/*
 * Runs the game on one full-screen canvas as a state machine keyed on screenType: paint draws the
 * current state, keyPressed and keyReleased switch states and steer the ship, and updateSector,
 * updateStars and updateDock each advance the simulation one tick per call. These methods share
 * state through fields, chiefly sprite_container with sprite_count, the shields and weapons
 * meters, and the countdowns gameOverTime, enterSectorTime and levelComplete, which paint and
 * updateSector both read and change. Options and the high score are read from a record store in
 * the constructor and rewritten by exitGame. All text is drawn from bitmap font strips by
 * drawGraphicString.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Extends FullCanvas so drawing covers the whole display and the soft keys reach keyPressed as raw
 * key codes, which are compared against RIGHT_SOFTKEY below.
 */
class mainCanvas extends FullCanvas {
	
	/**
	 * The MIDlet passed to the constructor; exitGame calls its exit method after saving the
	 * options.
	 */
	private Nemesis nemesis;

	/**
	 * Raw soft-key codes. RIGHT_SOFTKEY leaves help, pauses play into the in-game options and
	 * skips cut scenes.
	 */
	private static final short LEFT_SOFTKEY = -6;
	private static final short RIGHT_SOFTKEY = -7;
	/**
	 * Hitpoints removed per hit. A ship under the crosshair loses DAMAGE_PHASER on each tick a
	 * phaser shot is live, and a torpedo that collides at the same depth removes DAMAGE_TORP.
	 * Types 99, 105 and 106 take these from the pooled scimitarHitpoints instead.
	 */
	private static final short DAMAGE_PHASER = 1;
	private static final short DAMAGE_TORP = 5;
	private static final short DAMAGE_QUANTUM = 10;
	/**
	 * Starting hitpoints passed to Sprite for type 97 (1) and for types 98 and 103 (4). One phaser
	 * shot deals 2 points over its two live ticks, so a scorpion dies on the first shot and a
	 * warbird on the second.
	 */
	private static final short SCORPION_HITPOINT = 1;
	/**
	 * Base shield loss from an enemy phaser. updateSector adds currentLevel - 1, so on level 3 a
	 * scorpion phaser costs 3 + 2 = 5 shield points and a warbird phaser costs 5 + 2 = 7.
	 */
	private static final short SCORPION_PHASER = 3;
	private static final short WARBIRD_HITPOINT = 4;
	private static final short WARBIRD_PHASER = 5;
	/**
	 * Base shield loss when an enemy torpedo reaches depth 0, also raised by currentLevel - 1.
	 */
	private static final short ENEMY_TORP = 4;
	/**
	 * Starting value of scimitarHitpoints, the pool shared by the final level's ships. The
	 * final-level spawner picks the fully cloaked ship while the pool is above 95 and the large
	 * decloaking ship while it is above 75.
	 */
	private static final short SCIMITAR_HITPOINT = 100;
	/**
	 * Base shield loss from the scimitar's phaser; on level 5 it costs 6 + 4 = 10 points.
	 */
	private static final short SCIMITAR_PHASER = 6;
	/**
	 * Points awarded by addScore. Ship scores depend on the distance band from getCurrentDist, 0
	 * close to 2 long, so a warbird destroyed in band 2 earns 800 and a scorpion in band 0 earns
	 * 150.
	 */
	private static final int SCORE_TORP =           150;
	private static final int SCORE_SCORP_CLOSE =    150;
	private static final int SCORE_SCORP_MED =      250;
	private static final int SCORE_SCORP_LONG =     400;
	private static final int SCORE_WAR_CLOSE =      300;
	private static final int SCORE_WAR_MED =        500;
	private static final int SCORE_WAR_LONG =       800;
	private static final int SCORE_SCIMITAR =       5000;
	/**
	 * Per-level tables indexed by currentLevel - 1. KILLS is the kill count that ends the level,
	 * so level 1 needs 10 kills and level 5 ends with the single scimitar kill. RATIOS is the
	 * percent chance that a spawn is a scorpion.
	 */
	private static final short KILLS[] =    new short[] { 10, 15, 20, 25, 1 };
	private static final short RATIOS[] =   new short[] { 70,  60,  50,  50,  50 };
	private static final short REFIRE_ENEMY[] = new short[] { 30,  25,  20,  15,  15 };
	/**
	 * Bitmap font metrics. Each glyph occupies a TEXT_WIDTH-pixel cell in its strip image and is
	 * clipped to TEXT_HEIGHT rows. TEXT_SPACEHEIGHT is the line pitch, a space advances
	 * TEXT_SPACE_WIDTH, and TEXT_PADDING_WIDTH is added after every other glyph.
	 */
	private static final int TEXT_HEIGHT = 9;
	private static final int TEXT_SPACEHEIGHT = 11;
	private static final int TEXT_WIDTH = 7;
	private static final int TEXT_SPACE_WIDTH = 4;
	private static final int TEXT_PADDING_WIDTH = 2;
	/**
	 * Bounds the cut-scene text loop in paint, which counts down from this value to 2. It
	 * therefore draws at most 9 lines per page, the first at height - 99 and the last at height -
	 * 19.
	 */
	private static final int cutScreenLines = 10;
	/**
	 * Values of screenType; paint and keyPressed switch on them. The cut-scene values 14 to 20 are
	 * consecutive, so screenType - screen_cut1 indexes strings.cutString from 0 to 6.
	 */
	public static final short screen_menu = 1;
	public static final short screen_actvision = 2;
	private static final short screen_help = 3;
	private static final short screen_credits = 4;
	public static final short screen_play = 5;
	public static final short screen_ngame = 6;
	public static final short screen_paramount = 7;
	public static final short screen_intro = 8;
	public static final short screen_startmenu = 9;
	public static final short screen_load = 10;
	private static final short screen_setplay = 11;
	public static final short screen_newsector = 12;
	public static final short screen_cut1 = 14;
	private static final short screen_cut2 = 15;
	private static final short screen_cut3 = 16;
	private static final short screen_cut4 = 17;
	private static final short screen_cut5 = 18;
	private static final short screen_cut6 = 19;
	private static final short screen_cut7 = 20;
	public static final short screen_ingameoption = 21;
	/**
	 * Glyph widths in pixels. letterSize is indexed by a letter's offset from 'a' or 'A', so both
	 * cases share one table. specialSize covers '!' to '@' by offset from '!'; for example '0' is
	 * at index 15 and is 5 pixels wide.
	 */
	private static final int[] letterSize = new int[] { 5, 5, 5, 5, 4, 3, 5, 5, 2, 3, 5, 3, 7, 5, 5, 5, 5, 5, 5, 4, 5, 5, 7, 5, 4, 3 };
	private static final int[] specialSize = new int[] { 2, 5, 6, 4, 7, 6, 2, 3, 3, 3, 5, 2, 3, 2, 3, 5, 3, 5, 5, 5, 5, 5, 3, 5, 5, 2, 2, 6, 6, 6, 6, 6  };
	/**
	 * Paired x,y steps read through starDeltaCount. They set the outward motion of the foreground
	 * stars, the drift of debris and the screen-shake offset. Every reader except the constructor
	 * wraps the cursor to 0 when it reaches 40.
	 */
	private static final int[] starDeltas = new int[] { -2, 2, 3, -2, 1, -3, 1, 2, -3, 2, -2, -3, 3, -1, 2, 3, -3, -2, 3, 2,
                                                           -1, 2, -3, 3, 1, -1, 2, -3, -3, -2, 2, -3, 3, -2, 3, 2, -2, -3, 1, 3, -1 };
	/**
	 * Small steps of -1 to 1 read through shipDeltaCount. They give enemy ships a random drift and
	 * jitter the tractor-beam lines; readers wrap the cursor at 40.
	 */
	private static final int[] shipDeltas = new int[] { -1, 1, 0, -1, 0, -1, 1, 1, 0, 0, -1, -1, 0, -1, 1, 1, -1, 0, 1, 0,
                                                            -1, 1, -1, 0, 0, -1, 1, -1, -1, 1, 0, 1, 1, -1, 0, 1, -1, 0, 1, 1, -1 };
	/**
	 * Depth passed to Sprite for newly spawned scorpions, warbirds, scimitars and fully cloaked
	 * ships. The attack code in updateSector fires phasers when a ship's depth is 0, and warbirds
	 * launch torpedoes at depth 15.
	 */
	public static final int MAX_DEPTH = 19;
	/**
	 * Screen position where the game image is copied: flush left, 9 pixels down.
	 */
	private static final int gsx = 0;
	private static final int gsy = 9;
	/**
	 * Capacity of sprite_container. addExplosion adds its three debris pieces only while
	 * sprite_count is at most MAX_SPRITE - 4, so with 26 sprites there is still room for 3 debris
	 * and the explosion.
	 */
	public static final int MAX_SPRITE = 30;
	/**
	 * Number of the final level. Its spawning uses scimitarHitpoints instead of RATIOS,
	 * setupGameState loads the scimitar images for it, and leaving its completed sector plays the
	 * closing cut scene.
	 */
	private static final int LAST_LEVEL = 5;
	/**
	 * Off-screen 176x80 image in which the combat view is composed through go. It is then copied
	 * to the display at gsx, gsy, with the HUD panel drawn over it.
	 */
	public Image gameScreen;
	private GraphicObjectManager spriteManager;
	private Graphics go;
	/**
	 * Display size from the canvas, used for menus, help and cut scenes; the combat view uses the
	 * fixed game size below.
	 */
	public int width;
	public int height;
	public int halfWidth;
	public int halfHeight;
	public int gameWidth;
	public int gameHeight;
	public int halfGameWidth;
	public int halfGameHeight;
	/**
	 * Current state; see the screen_ constants. screen_startmenu and screen_setplay are transient:
	 * each does its setup in paint and then falls through to screen_menu or screen_play.
	 */
	public int screenType;
	/**
	 * timer runs the one-shot delays of the splash screens. gametimer runs the repeating 100 ms
	 * task that setupGameState and the in-game option back schedule.
	 */
	private Timer timer;
	private Timer gametimer;
	/**
	 * The most recently scheduled task. Each new schedule replaces this reference, so a repeating
	 * task that is not cancelled first keeps running beside the new one.
	 */
	public ScrollTimerTask scrolltimertask;
	/**
	 * showMsgTime counts down in drawHUD, and msgString is drawn only on even counts, which makes
	 * the message blink.
	 */
	public int showMsgTime = 0;
	public String msgString = "";
	/**
	 * Word-wrap state for showIntroText. currentTextPos persists between calls and between paints,
	 * so each paint of a cut scene continues the text where the previous page stopped, and
	 * keyPressed can tell from it when a text is used up.
	 */
	private int spacePos;
	private int lineWidth;
	private int startTextPos = 0;
	private int currentTextPos = 0;
	/**
	 * Scratch values kept as fields. curChar is shared by drawGraphicString, showIntroText and
	 * ParseRules, so each call overwrites what the last one left; read them only within one call.
	 */
	private int curpos = 0;
	private int charSize = 0;
	private int strLen = 0;
	private int alignValue = 0;
	private char curChar;
	private int thisStrLen = 0;
	/**
	 * Record-store handles and buffers, used only while loading options in the constructor and
	 * saving them in exitGame.
	 */
	private RecordStore gameoptions;
	private byte buffer[] = new byte[10];
	private String temp_option;
	private RecordEnumeration re;
	/**
	 * Sound option. A new Boolean replaces it on each toggle, and it is saved as '1' followed by
	 * its toString text.
	 */
	private Boolean game_sound = new Boolean(true);
	/**
	 * Shared image slot for splash pictures, cut-scene pictures and, during play, the HUD panel.
	 * Each loadImage into it drops the previous picture, so the screen that needs a picture must
	 * load it first.
	 */
	public Image intro_image;
	/**
	 * Font strips. The glyph with index k starts at x = k * TEXT_WIDTH, which drawGraphicString
	 * uses by shifting the strip and clipping to one glyph.
	 */
	public Image letter;
	public Image special;
	public Image photon;
	public Image quantum;
	private Image enemy_torp;
	private Image shuttle;
	private Image wb;
	private Image wb_cloak;
	private Image bigexpc;
	private Image bigexpco;
	private Image bigexpm;
	private Image bigexpf;
	private Image energy;
	private Image panel;
	private Image nebula;
	private Image lasers;
	private Image debris;
	private Image station;
	private Image full_cloak;
	private Image alert;
	private Image phaserhit;
	private Image exp;
	private Image mainmenu;
	private Image ships;
	/**
	 * When true, keyPressed ignores the play controls and keyReleased does not stop movement;
	 * setupGameState clears it.
	 */
	public boolean hold_game;
	private int score = 0;
	/**
	 * Energy meters, 0 to 100, drawn as one bar per full 10 points. energySelect chooses which
	 * meter the generator refills: 1 for weapons, 2 for shields.
	 */
	public int weapons;
	public int shields;
	public int energySelect;
	/**
	 * targetLocked is set once a ship has sat under the crosshair, and it makes fired torpedoes
	 * home. lockCycle steps from 0 to 6 on each HUD draw to pulse the warning boxes.
	 */
	public boolean targetLocked = false;
	public int lockCount;
	public int lockCycle;
	/**
	 * Ticks since the last recharge. updateSector counts 0, 1, 2, 3, 4 and adds a point on 4, so
	 * one point is added every fifth tick.
	 */
	public int energyCounter = 1;
	/**
	 * Direction from the keys: 1 up, 2 right, 3 down, 4 left, 0 still. updateSector and updateDock
	 * copy newMoveDir into moveDir at the start of a tick, so a key press takes effect on the next
	 * tick.
	 */
	private int newMoveDir = 0;
	private int moveDir = 0;
	/**
	 * xoffset and yoffset place the tiled nebula and wrap to 0 at one game width or height.
	 * thisUpdateX and thisUpdateY are the current tick's world shift, applied to sprites,
	 * background stars or the station.
	 */
	public int xoffset = 0;
	public int yoffset = 0;
	public int thisUpdateX = 0;
	public int thisUpdateY = 0;	
	/**
	 * Phaser corner for the next shot, cycling 1 to 4: top-left, top-right, bottom-left,
	 * bottom-right of the game view.
	 */
	private int phaser_bank = 1;
	private boolean phaser_fired = false;
	/**
	 * Cooldown shared by phasers and both torpedo kinds. 0 means ready, a shot sets 1, and
	 * updateSector counts it up to 5 before clearing it; since every fire key needs it at 0, only
	 * one weapon is active at a time.
	 */
	private int weapon_time = 0;
	private boolean photon_fired = false;
	private boolean quantum_fired = false;
	/**
	 * Live sprites, packed at indices 0 to sprite_count - 1; removeSingleSprite keeps them packed.
	 */
	public Sprite[] sprite_container = new Sprite[MAX_SPRITE];
	/**
	 * Level 1 to LAST_LEVEL during play. It indexes KILLS and RATIOS at currentLevel - 1, so
	 * updateSector needs setupGameState to have set it first.
	 */
	private int currentLevel = 0;
	/**
	 * Foreground stars fly outward from the view centre, each by its own delta; background stars
	 * drift with the ship's movement.
	 */
	private int[] fgStarsX = new int[10];
	private int[] fgStarsY = new int[10];
	private int[] fgStarsDeltaX = new int[10];
	private int[] fgStarsDeltaY = new int[10];
	private int[] bgStarsX = new int[10];
	private int[] bgStarsY = new int[10];
	private int starDeltaCount = 0;
	private int shipDeltaCount = 0;
	public int sprite_count = 0;
	/**
	 * gameTic cycles 1 to 8 and times changes in enemy drift. spawnTic counts ticks since the last
	 * spawn and also alternates the station frames on the sector screen. totalMoved sums movement
	 * since the last spawn.
	 */
	public int gameTic = 0;
	private int spawnTic = 0;
	public int benchTime = 0;
	private int totalMoved = 0;
	/**
	 * enemyFire is set when a ship launches its torpedo at the launch depth and cleared one depth
	 * nearer, so a ship fires one torpedo per approach. It is shared by all ships.
	 */
	private boolean enemyFire = false;
	/**
	 * Only one enemy beam exists at a time. enemyPhaser_fired blocks new enemy phaser shots, and
	 * enemyPhaser holds the beam's start point in game coordinates. paint draws the beam while
	 * enemyPhaserTime is 1 or 2 and clears the flag at 10.
	 */
	private boolean enemyPhaser_fired = false;
	private int[] enemyPhaser = new int[2];
	private int enemyPhaserTime = 0;
	/**
	 * Torpedo stocks, refilled to 20 photons and 3 quantums at the start menu and on docking.
	 */
	private int quantumTorps = 0;
	private int photonTorps = 0;
	/**
	 * Countdown shared by several sequences: 30 after the shields run out, 55 for the warp after a
	 * completed level, and 65 for the emergency warp. paint decrements it and acts on particular
	 * values. setupGameState sets it to -1 so that none of those values match.
	 */
	private int gameOverTime = 0;
	/**
	 * Ships destroyed this level; addExplosion counts every type except the torpedo types 119 and
	 * 120.
	 */
	private int kills = 0;
	private int deadStars = 0;
	/**
	 * True while warping out of or into a sector. The play controls and the combat logic are
	 * suspended meanwhile.
	 */
	private boolean enterWarp = false;
	/**
	 * 0 during combat. Once the kill target is met, updateSector counts it up to 50; paint shows
	 * the completion text while it is between 1 and 49, and the warp out starts at 50.
	 */
	private int levelComplete = 0;
	/**
	 * Frames of screen shake left: 5 after an enemy phaser hit, 10 after a torpedo hit.
	 */
	private int shipDamaged = 0;
	/**
	 * Best score. It is loaded from the record store and raised only when paint passes through
	 * screen_startmenu.
	 */
	private int hiScore = 0;
	/**
	 * Counts down once per play paint after entering a sector. The sector banner shows while it is
	 * positive, the warp-in ends at 1, and spawning waits until it reaches 0.
	 */
	private int enterSectorTime = 30;
	/**
	 * rechargeShip marks the emergency warp to a station. updateDock sets docked once the station
	 * is centred under the crosshair.
	 */
	private boolean rechargeShip = false;
	private boolean tractor_fired = false;
	private boolean docked = false;
	/**
	 * Station centre in game-image coordinates. It is randomised at the emergency warp and moved
	 * by updateDock.
	 */
	private int stationX;
	private int stationY;
	/**
	 * Pooled hitpoints of the final level's ships, types 99, 105 and 106. It is reset only at the
	 * start menu, so damage carries over a continue.
	 */
	private int scimitarHitpoints = SCIMITAR_HITPOINT;
	private short alertTime = 0;
	/**
	 * Sound codes queued during a tick, with '0' meaning empty. Slot 0 is for the player's weapons
	 * and the alarm, slot 1 for enemy shots, and slot 2 for explosions and hits. doSounds plays
	 * and clears the slots, and a later write in the same tick replaces an earlier one.
	 */
	private char[] soundQue = new char[3];
	/**
	 * 0 while the scimitar lives. It is set to 1 when the pool empties, then counted up each tick,
	 * with the final explosion on 30.
	 */
	private short scimitarDeathTime = 0;
	/**
	 * 0 until the game-over prompt appears, then counted up once per paint to 99. The prompt shows
	 * (99 - continueCounter) / 10, for example 4 when the counter is 50. While it is non-zero the
	 * alarm klaxon stays silent.
	 */
	public int continueCounter = 0;
	/**
	 * Highlighted row, 0 to 3, of the main or in-game menu. paint places the bar 14 pixels per row
	 * below y = 127.
	 */
	public int menuSelect = 0;
	/**
	 * Help paging. menuLines is how many lines fit on a page, menuLength is the number of lines in
	 * ruleBreaks, and menuStart is the 1-based first line shown.
	 */
	private int menuLines;
	private int menuLength;
	private int menuStart;
	/**
	 * Left margin of help and cut-scene text. ParseRules also takes it off both sides of the wrap
	 * width.
	 */
	private static final short pagemargin = 12;
	/**
	 * Start index of each help-text line, followed by one closing index; built by ParseRules.
	 */
	private int ruleBreaks[];
	/**
	 * True while a game is running, so that leaving help returns to the in-game options instead of
	 * the main menu.
	 */
	private boolean ingame = false;
	public Random numGen = new Random();
	
	Sound s_klaxon;
    Sound s_explode;
    /**
     * Source of every displayed text block.
     */
    Strings strings;
    
	/**
	 * Sizes the display and the 176x80 game view, reads the saved options, loads the fonts, seeds
	 * the star fields and wraps the help text. It then leaves the canvas in screen_load, so the
	 * first paint loads the rest of the graphics.
	 */
	public mainCanvas(Nemesis midlet) {
		nemesis =  midlet;
		width = strings.about.length();
        width=strings.cutString[0].length();
        System.gc();
		width = getWidth();
		height = getHeight();
		halfWidth = width / 2;
		halfHeight = height / 2;
		gameWidth = 176;
		gameHeight = 80;
		halfGameWidth = gameWidth / 2;
		halfGameHeight = gameHeight / 2;
		// Every combat frame is composed in this fixed-size image and copied to the display, so
		// the view has the same size on any screen.
		gameScreen = Image.createImage(gameWidth, gameHeight);
		spriteManager = new GraphicObjectManager(this, gameScreen);
		spriteManager.setBackGround(0, 0, 0);
		go = gameScreen.getGraphics();
		
		try {
		    // listRecordStores returns null when the MIDlet has no stores yet, so a first run
		    // keeps the defaults. Any failure while reading is swallowed, with the same result.
		    if(RecordStore.listRecordStores() != null) {
		        gameoptions = RecordStore.openRecordStore("nemesis", false);
		        re = gameoptions.enumerateRecords(null,null,false);
                while(re.hasNextElement()) {
                    buffer = re.nextRecord();
                    temp_option = new String(buffer,0,buffer.length);
                    // Each record is a tag byte followed by text: '1' then true or false for
                    // sound, or '2' then the high score in digits, so "212500" restores 12500.
                    switch(buffer[0]) {
                    case'1':
                        if(temp_option.compareTo("1true")==0) game_sound = new Boolean(true);
                            else game_sound = new Boolean(false);
                        break;
                    case'2':
                        hiScore = Integer.parseInt(temp_option.substring(1,temp_option.length()));
                        break;
                    }
                }
                gameoptions.closeRecordStore();
            }
        }
        catch(Exception e)
        {

        }
        // The font strips are loaded here rather than in loadGraphics because the screen_load
        // message is drawn with them before loadGraphics runs.
        letter = loadImage("letter.png", 354);
		special = loadImage("special.png", 429);
		// Each foreground star takes the next two deltas and starts r steps from the centre, with
		// r from 0 to 4, on the side opposite its motion. With delta x -2 and r 3 it starts at 88
		// + 6 = 94, and updateStars then moves it to 96, 98 and onward.
		for (int i = 0; i < 10; i++) {
			fgStarsDeltaX[i] = starDeltas[starDeltaCount++];
			fgStarsDeltaY[i] = starDeltas[starDeltaCount++];
			int random = getRandom(5);
			fgStarsX[i] = halfGameWidth + (fgStarsDeltaX[i] * -1) * random;
			fgStarsY[i] = halfGameHeight + (fgStarsDeltaY[i] * -1) * random;
			bgStarsX[i] = getRandom(gameWidth);
			bgStarsY[i] = getRandom(gameHeight);
		}
		// Must follow the height assignment, since ParseRules derives menuLines from it.
		ParseRules();
		screenType = screen_load;
        timer = new Timer();
        gametimer = new Timer();
        System.gc();
	}
	
	/**
	 * Reads a resource with a single read into a buffer of size bytes and decodes what was read,
	 * so size must be at least the file length. If opening, reading or decoding throws, the 1x1
	 * image created first is returned, so callers always receive an image.
	 */
	public Image loadImage(String fileName, int size)  {
		Image image = Image.createImage(1,1);
		byte[] data = new byte[size];
		try {
			InputStream is =
				this.getClass().getResourceAsStream("/" + fileName);
			int bytesRead = is.read(data);
			is.close();
			image = Image.createImage(data, 0, bytesRead);
		} catch (Exception e) {

		}
		data = null;
		System.gc();
		return image;
		}
		
	/**
	 * Loads a WAV resource the same way loadImage loads an image, returning null on any failure.
	 * effect's try block absorbs an attempt to play a null sound.
	 */
	private Sound loadWAV(String fileName,int size) {
        Sound sound = null;
        byte[] data = new byte[size];
        try {
            InputStream is = this.getClass().getResourceAsStream("/" + fileName);
            is.read(data);
            is.close();
            sound = new Sound(data, Sound.FORMAT_WAV);
            sound.init(data,Sound.FORMAT_WAV);
        } catch (Exception e) {
        }
        data=null;
        System.gc();
        return sound;
    }
    // Splits the help text into lines that fit the screen width; each entry is the start index of a line
    private void ParseRules() {
        // Works like showIntroText but only records break positions, so the help screen can page
        // up and down without re-wrapping. For example, "ab cd~ef" gives ruleBreaks {0, 6, 9},
        // from which paint draws "ab cd" and "ef".
        int aboutLength = strings.about.length();
        int curpos = 0;
        int vecItem;
        Vector brVec = new Vector();
        int totalGraphicLength = 0;
        // Lines per help page after reserving 25 pixels for the title and exit bars; a
        // 208-pixel-high display fits (208 - 25) / 11 = 16 lines.
        menuLines = (height - 25) / TEXT_SPACEHEIGHT;
        while (curpos < aboutLength) {
            brVec.addElement(new Integer(curpos));
            int tempLength = curpos;
            // The usable width is the display less both margins and 8 more pixels, which is 144 on
            // a 176-pixel display. A '~' in the text ends the line early.
            while (totalGraphicLength < (width - pagemargin * 2 - 8) && curpos < aboutLength && strings.about.charAt(curpos) != '~') {
                curChar = strings.about.charAt(curpos);
                if (curChar >= '!' && curChar <= '@') {
                    totalGraphicLength += specialSize[curChar - 33] + TEXT_PADDING_WIDTH;
                }
                else if (curChar >= 'a' && curChar <= 'z') {
                    totalGraphicLength += letterSize[curChar - 97] + TEXT_PADDING_WIDTH;
                }
                else if (curChar >= 'A' && curChar <= 'Z') {
                    totalGraphicLength += letterSize[curChar - 65] + TEXT_PADDING_WIDTH;
                }
                else if (curChar == ' ') {
                    spacePos = currentTextPos + 1;
                    totalGraphicLength += TEXT_SPACE_WIDTH;				
                }
                curpos += 1;
            }
            // On overflow, step back to the last space so the word that crossed the edge starts
            // the next line. If the line has no space, keep the overflow point and break inside
            // the word.
            if (totalGraphicLength >= (width - pagemargin * 2 - 8)) {
                curpos -= 1;
                int spacePos = curpos;
                while (curpos > tempLength && strings.about.charAt(curpos) != ' ') {
                    curpos -= 1;
                }				
                if (curpos <= tempLength) {
                    curpos = spacePos;
                }					
            }				
            // Skipping one character drops the space or '~' that ended the line.
            totalGraphicLength = 0;
            curpos += 1;
        }
        // Closing entry, so the last line has an end index.
        brVec.addElement(new Integer(curpos));
        ruleBreaks = new int[brVec.size()];
        vecItem = brVec.size() - 1;
        // Copies the Vector into the int array in the same order.
        while (vecItem >= 0) {
            ruleBreaks[vecItem] = ((Integer)brVec.elementAt(vecItem)).intValue();
            vecItem--;
        }
    }
    /**
     * Loads every combat and menu image and the two sounds. paint calls it from screen_load, so it
     * runs before the menu or a game is shown. The second argument of each call is the read buffer
     * size.
     */
    private void loadGraphics()
    {
        bigexpc = loadImage("bigexpc.png", 2461);
        bigexpco = loadImage("bigexpco.png", 771);
        bigexpm = loadImage("bigexpm.png",1630);
        bigexpf = loadImage("bigexpf.png",836);
        panel = loadImage("console.png",1024);
        debris = loadImage("debris.png",372);
        energy = loadImage("energy.png",241);
        enemy_torp = loadImage("enemy_torp.png",783);
        lasers = loadImage("lasers.png",861);
        nebula = loadImage("nebula.png",2378);
        photon = loadImage("photon.png",782);
        quantum = loadImage("quantum.png",776);
        shuttle = loadImage("shuttle.png",1307);
        station = loadImage("spacestation.png",720);
   	    full_cloak = loadImage("full_cloak.png",306);
        alert = loadImage("alert.png",674);
        phaserhit = loadImage("phaserhit.png",674);
        exp = loadImage("exp.png",775);
        mainmenu = loadImage("bigmenu.png",2218);
        ships = loadImage("ships.png",2842);

        try {
             s_klaxon = loadWAV("klaxon.wav", 8287);
             s_explode = loadWAV("explode.wav", 11265);
        }
        catch(Exception e) {
        }
    }

    /**
     * Rewrites the options store from scratch so it holds exactly the two tagged records the
     * constructor reads back, then exits the MIDlet. Failures are swallowed, so the exit still
     * happens.
     */
    public void exitGame() {
    	
    	try {
            // Deleting first keeps records from piling up, since addRecord always appends.
            if(RecordStore.listRecordStores() != null) RecordStore.deleteRecordStore("nemesis");
        }
        catch(Exception e) {
        
        }
        try {
            gameoptions = RecordStore.openRecordStore("nemesis",true);
            temp_option = "1"+game_sound.toString();
            buffer = temp_option.getBytes();
            gameoptions.addRecord(buffer,0,buffer.length);
            temp_option = "2"+Integer.toString(hiScore);
            buffer = temp_option.getBytes();
            gameoptions.addRecord(buffer,0,buffer.length);
            gameoptions.closeRecordStore();
        }
        catch(Exception e) {
        
        }
    	
    	nemesis.exit();
    
    	
    }
    /**
     * Takes the absolute value of a random int modulo limit; limit must be positive.
     */
    public int getRandom(int limit) {
        return Math.abs(numGen.nextInt())%limit;
    }

    /**
     * Fills a display-sized rectangle after resetting the clip to it, and leaves white selected
     * for the text, stars and lines drawn next.
     */
    private void clearScreen(Graphics gs, int red, int green, int blue) {
        gs.setColor(red,green,blue);
        gs.setClip(0,0,width,height);
        gs.fillRect(0,0,width,height);
        gs.setColor(255,255,255);
    }
    /**
     * Draws text from the font strips in two passes. The first sums glyph widths to align the
     * string; the second clips to each glyph's cell and draws the whole strip shifted left by
     * index * TEXT_WIDTH. Alignment 'c' moves x left by half the width and 'r' by the full width;
     * "ab" measures 5 + 2 + 5 + 2 = 14, so centring it at 88 starts drawing at 81.
     */
    public void drawGraphicString(						
	    Graphics gs, String text, int x, int y, char alignment){
			thisStrLen = text.length();
			strLen = 0;
			curpos = 0;
			while (curpos < thisStrLen) {
				curChar = text.charAt(curpos);
				// Spaces advance the pen without drawing.
				if (curChar == ' ') {
					strLen += TEXT_SPACE_WIDTH;
				}
				else {
				    if (curChar >= '!' && curChar <= '@') charSize = specialSize[curChar - 33];
				    else if (curChar >= 'a' && curChar <= 'z') charSize = letterSize[curChar - 97];
				    else if (curChar >= 'A' && curChar <= 'Z') charSize = letterSize[curChar - 65];
				    strLen += charSize + TEXT_PADDING_WIDTH;
				}
				curpos++;
			}
			switch (alignment) {
				case 'l' :
				alignValue = Graphics.LEFT | Graphics.TOP;	
				break;
				
				case 'c' :
				alignValue = Graphics.HCENTER | Graphics.TOP;
				x -= (strLen / 2);
				break;
				
				case 'r' :
				alignValue = Graphics.RIGHT | Graphics.TOP;	
				x -= strLen;
				break;
			}
			strLen = 0;
			curpos = 0;
			while (curpos < thisStrLen) {
				curChar = text.charAt(curpos);
				if (curChar == ' ') {
					strLen += TEXT_SPACE_WIDTH;
				}
				else {
					if (curChar >= '!' && curChar <= '@') {
						charSize = specialSize[curChar - 33];
						gs.setClip(x + strLen, y, charSize, TEXT_HEIGHT);
						// For '!', at index 0, the strip is drawn at the pen. For '0', at index
						// 15, it is drawn 105 pixels further left, so glyph 15 lands in the clip.
						gs.drawImage(special, x + strLen + (((curChar - 33) * -1) * TEXT_WIDTH), y, Graphics.LEFT | Graphics.TOP);
					}
					else if (curChar >= 'a' && curChar <= 'z') {
						charSize = letterSize[curChar - 97];
						gs.setClip(x + strLen, y, charSize, TEXT_HEIGHT);
						gs.drawImage(letter, x + strLen + (((curChar - 97) * -1) * TEXT_WIDTH), y, Graphics.LEFT | Graphics.TOP);
					}
					else if (curChar >= 'A' && curChar <= 'Z') {
						charSize = letterSize[curChar - 65];		
						gs.setClip(x + strLen, y, charSize, TEXT_HEIGHT);
						gs.drawImage(letter, x + strLen + (((curChar - 65) * -1) * TEXT_WIDTH), y, Graphics.LEFT | Graphics.TOP);
					}
					strLen += charSize + TEXT_PADDING_WIDTH;
				}				
				curpos++;
			}	
			// Restores a full-display clip so later drawing is not confined to the last glyph.
			gs.setClip(0, 0, width, height);	
    }
    
	/**
	 * Draws one wrapped line of textBlock from currentTextPos at height y and advances
	 * currentTextPos past it. A '~' ends the line at once and returns retstat. Otherwise it
	 * returns true when the whole block has been consumed, which the cut-scene loop uses to stop
	 * the page.
	 */
	private boolean showIntroText(Graphics gs, int y, String textBlock, int maxWidth, boolean retstat )		 {
        spacePos = 0;
        lineWidth = 0;
        startTextPos = currentTextPos;
        while (lineWidth < maxWidth && currentTextPos <textBlock.length()) {
            curChar = textBlock.charAt(currentTextPos);
            if (curChar == '~') {
                drawGraphicString(gs,textBlock .substring(startTextPos, currentTextPos), pagemargin, y, 'l');
                currentTextPos++;
                return retstat;
            }
            if (curChar >= '!' && curChar <= '@')lineWidth += specialSize[curChar - 33] + TEXT_PADDING_WIDTH;
            else if (curChar >= 'a' && curChar <= 'z')lineWidth += letterSize[curChar - 97] + TEXT_PADDING_WIDTH;
            else if (curChar >= 'A' && curChar <= 'Z')lineWidth += letterSize[curChar - 65] + TEXT_PADDING_WIDTH;
            else if (curChar == ' ') {
                spacePos = currentTextPos + 1;
                lineWidth += TEXT_SPACE_WIDTH;				
            }
            currentTextPos++;
        }
        // If the width ran out, the next line restarts after the last space seen, and the drawn
        // line ends one character earlier to drop that space. In "go now", a break while reading
        // "now" draws "go", and the next call starts at 'n'.
        if(lineWidth>=maxWidth&&spacePos>0)currentTextPos=spacePos;
        drawGraphicString(gs, textBlock .substring(startTextPos, currentTextPos - 1), pagemargin, y, 'l');
        return currentTextPos >= textBlock.length();
    }
    
    /**
     * Resets everything a level needs and enters it. It clears the sprite array, the meters and
     * the weapon and warp flags, loads the HUD panel into intro_image and, for LAST_LEVEL, loads
     * the scimitar images over the warbird ones. It then schedules the repeating game task every
     * 100 ms without cancelling any earlier task. Score, torpedo stocks and scimitarHitpoints are
     * left alone, so they carry over a continue. Every caller here then sets enterWarp and
     * enterSectorTime 55 to start the warp-in.
     */
    private void setupGameState(int level)
    {
        sprite_container = null;
        currentLevel = level;
        hold_game = false;
        weapons=100;
        shields=100;
        energySelect=1;
        targetLocked=false;
        lockCount=0;
        lockCycle=0;
        energyCounter=0;
        newMoveDir=0;
        moveDir=0;
        xoffset=0;
        yoffset=0;
        weapon_time=0;
        phaser_fired=false;
        photon_fired=false;
        quantum_fired=false;
        tractor_fired=false;
        phaser_bank=1;
        sprite_count=0;
        shipDeltaCount=0;
        gameTic=0;
        totalMoved=0;
        spawnTic=0;
        enemyFire=false;
        enemyPhaserTime=0;
        // -1 matches none of the values paint reacts to: 0, 1, 2 to 25, 55 and 65.
        gameOverTime=-1;
        enemyPhaser_fired=false;
        kills=0;
        deadStars=0;
        enterWarp=false;
        levelComplete=0;
        shipDamaged=0;
        enterSectorTime=0;
        rechargeShip=false;
        docked=false;
        ingame=true;
        soundQue[0]='0';
        soundQue[1]='0';
        soundQue[2]='0';
        scimitarDeathTime=0;
        showMsgTime=0;
        continueCounter=0;
        // A fresh array drops every sprite of the previous attempt; sprite_count was zeroed above
        // to match.
        sprite_container = new Sprite[MAX_SPRITE];
	    intro_image = loadImage("panel.png", 4133);
	    if(currentLevel==LAST_LEVEL)
	    {
	        wb=loadImage("scimitar.png",3717);
            wb_cloak = loadImage("scimitar_cloak.png",3376);
        }
		scrolltimertask = new ScrollTimerTask(this,4);
        gametimer.schedule(scrolltimertask,100,100);
        System.gc();
        // screen_setplay makes the next paint clear the whole display once before it falls into
        // screen_play.
        screenType=screen_setplay;
    }
    /**
     * Plays the queued sound codes in slot order and empties each slot, but only while sound is
     * on. When sound is off the codes stay queued and are overwritten by later ticks.
     */
    private void doSounds()
    {
        if(game_sound==true)
        {
            try
            {
                if(soundQue[0]!='0')
                {
                    effect(soundQue[0]);
                }
                soundQue[0]='0';

                if(soundQue[1]!='0')
                {
                    effect(soundQue[1]);
                }
                soundQue[1]='0';

                if(soundQue[2]!='0')
                {
                    effect(soundQue[2]);
                }
                soundQue[2]='0';
            }
		    catch(Exception e) {
        
            }            
        }
    }

    /**
     * Maps a sound code to a clip. 'a' plays the klaxon unless the continue prompt is counting,
     * and 'd' plays the explosion unless the low-shield warp box is showing. Other codes match no
     * case and play nothing.
     */
    private void effect(char param)
    {
        try  
        {
            switch(param)
            {
                case 'a':
                    if(continueCounter==0)
                    {
                        s_klaxon.play(1);
                    }
                break;

                case 'd':
                    if(shields<=10&&!enterWarp&&levelComplete<=0&&screenType!=screen_newsector&&!docked) break;
                    s_explode.play(1);
                    break;
            }
        }
        catch(Exception e)
        {

        }
    }
    /**
     * Draws the HUD over the display after the game image: the panel, the energy-select marker,
     * one 5-pixel bar per full 10 points of each meter, the pulsing warp and lock boxes, torpedo
     * counts, the score and the blinking message. With 57 weapons, 5 bars are drawn from x = 78 in
     * steps of 7.
     */
    private void drawHUD(Graphics gs)
    {
        int index =0;
	    gs.drawImage(intro_image,0,0, Graphics.TOP|Graphics.LEFT);
        gs.drawImage(energy,148,energySelect==1?175:190, Graphics.TOP|Graphics.LEFT);
        gs.setColor(0x9670a0);
        for(index=0;index< ((weapons-weapons%10)/10);index++)
        {
            gs.fillRect(78+index*7,172,5,11);
        }
        gs.setColor(0xfe9b1a);
        for(index=0;index< ((shields-shields%10)/10);index++)
        {
            gs.fillRect(78+index*7,187,5,11);
        }
        // The red warp box appears when shields are 10 or less, which is exactly when key 0 can
        // start the emergency warp.
        if(shields<=10&&!enterWarp&&levelComplete<=0&&screenType!=screen_newsector&&!docked)
        {
            // lockCycle picks a brightness from a 7-step ramp that fades down and back up, which
            // makes the box pulse.
            switch(lockCycle)
            {
            case 0:
                gs.setColor(255,5,5); break;
            case 1:
                gs.setColor(225,5,5); break;
            case 2:
                gs.setColor(155,5,5); break;
            case 3:
                gs.setColor(55,5,5); break;
            case 4:
                gs.setColor(155,5,5); break;
            case 5:
                gs.setColor(225,5,5); break;
            case 6:
                gs.setColor(255,5,5); break;
            }
            gs.fillRoundRect(26,14,33,11,10,10);
            drawGraphicString(gs,"warp",44,15,'c');
        }
        if(targetLocked&&!enterWarp&&levelComplete<=0&&screenType!=screen_newsector)
        {
            switch(lockCycle)
            {
            case 0:
                gs.setColor(255,255,5); break;
            case 1:
                gs.setColor(225,225,5); break;
            case 2:
                gs.setColor(155,155,5); break;
            case 3:
                gs.setColor(55,55,5); break;
            case 4:
                gs.setColor(155,155,5); break;
            case 5:
                gs.setColor(225,225,5); break;
            case 6:
                gs.setColor(255,255,5); break;
            }
            gs.fillRoundRect(105,14,27,11,10,10);
            drawGraphicString(gs,"lock",120,15,'c');
        }
        // Advancing the cycle here ties the pulse rate to how often the HUD is drawn.
        if(lockCycle!=6)lockCycle++;
            else lockCycle=0;
            
        drawGraphicString(gs,""+photonTorps,59,153,'c');
        drawGraphicString(gs,""+quantumTorps,135,153,'c');
        drawGraphicString(gs,"score",98,139,'c');
        drawGraphicString(gs,""+score,98,153,'c');
        // The test uses the value before the decrement and the parity check uses the value after
        // it. Starting from 10, the message is drawn when the count has become 8, 6, 4, 2 and 0,
        // which is five of the ten frames.
        if(showMsgTime-->0)
        {
            if(showMsgTime%2==0)
            {
                if(screenType==screen_newsector&&!rechargeShip&&docked) return;
                drawGraphicString(gs,""+msgString,98,126,'c');
            }
        }
    }
	/**
	 * Draws the current state. Several cases also change state or schedule the next screen, so
	 * painting has side effects, and each splash case schedules its delay again on every paint.
	 */
	public void paint( Graphics gs )
	{
		switch (screenType) {
			// Passes through once on the way to the main menu. It stops the game task, keeps the
			// best score, and resets the score, torpedo stocks, warbird images and scimitar pool
			// before falling into screen_menu.
			case screen_startmenu:
			    try {
			        scrolltimertask.cancel();
			    }
			    catch (Exception e)
			    {

			    }
			    screenType=screen_menu;
			    if(score>hiScore)hiScore=score;
			    score=0;
			    quantumTorps=3;
			    photonTorps=20;
			    wb=loadImage("wb.png",2495);
			    wb_cloak=loadImage("wb_cloak.png",2048);
			    scimitarHitpoints=SCIMITAR_HITPOINT;
			    ingame=false;
			// The main menu and the in-game options share this layout. Cancelling the game task
			// here keeps the simulation still while a menu shows.
			case screen_menu:
            case screen_ingameoption:
                try {
                    scrolltimertask.cancel();
                }
                catch (Exception e)
                {

                }
				clearScreen(gs,0,0,0);
				gs.drawImage(mainmenu,0,0,Graphics.LEFT|Graphics.TOP);
                // Clips the ship artwork to a 146x60 window.
                gs.setClip(26,64,146,60);
                gs.drawImage(ships,26,61,Graphics.LEFT|Graphics.TOP);
                gs.setClip(0,0,width,height);
                gs.setColor(141,61,101);
                // The highlight bar sits one pixel above its row's text: row 0 at 127 over text at
                // 128, row 1 at 141 over text at 142.
                gs.fillRect(26,127+(14*menuSelect),94,11);
                if(screenType==screen_menu)
                {
                    drawGraphicString(gs,"play",29,128,'l');
                    drawGraphicString(gs,"help",29,142,'l');
                    drawGraphicString(gs,"sound",29,156,'l');
                    if(game_sound)
                    {
                        drawGraphicString(gs,"on",131,156,'l');
                    }
                    else
                    {
                        drawGraphicString(gs,"off",131,156,'l');
                    }
                    drawGraphicString(gs,"exit game",29,170,'l');
                    drawGraphicString(gs,"hi-score",29,184,'l');
                    drawGraphicString(gs,""+hiScore,131,184,'l');
                }
                else if(screenType==screen_ingameoption)
                {
                    drawGraphicString(gs,"sound",29,128,'l');
                    if(game_sound)
                    {
                        drawGraphicString(gs,"on",141,128,'l');
                    }
                    else
                    {
                        drawGraphicString(gs,"off",141,128,'l');
                    }
                    drawGraphicString(gs,"help",29,142,'l');
                    drawGraphicString(gs,"main menu",29,156,'l');
                    drawGraphicString(gs,"back",29,170,'l');

                }
                gs.setClip(0,0,width,height);
				break;
			// Shows the credit lines under the splash image and schedules the one-shot task for
			// 3000 ms; a key press cancels it and moves to screen_ngame.
			case screen_actvision:
                clearScreen(gs,0,0,0);
				intro_image = loadImage("activision.png",400);
				gs.drawImage(intro_image,halfWidth,halfHeight,Graphics.HCENTER|Graphics.VCENTER);
                drawGraphicString(gs,strings.about5,halfWidth, height - 78,'c');
                drawGraphicString(gs,strings.about6,halfWidth, height - 67,'c');
                drawGraphicString(gs,strings.about7,halfWidth, height - 56,'c');
                drawGraphicString(gs,strings.about8,halfWidth, height - 45,'c');
                drawGraphicString(gs,strings.about9,halfWidth, height - 34,'c');
                drawGraphicString(gs,strings.about10,halfWidth,height - 23,'c');
                drawGraphicString(gs,strings.about11,halfWidth, height - 12,'c');
				scrolltimertask = new ScrollTimerTask(this,5);
                timer.schedule(scrolltimertask,3000);
				break;
			// Draws menuLines help lines starting at line menuStart. Line k runs from ruleBreaks[k
			// - 1] up to one before ruleBreaks[k], so the separating space or '~' is not drawn.
			// The lines are TEXT_SPACEHEIGHT apart, starting at y = 12.
			case screen_help:
				clearScreen(gs,0,0,0);
				gs.drawImage(panel,0,0, Graphics.TOP|Graphics.LEFT);
                gs.setColor(0x000000);
                gs.fillRect(20,0,20,10);
                drawGraphicString(gs,"help",21,1,'l');
                gs.setColor(0x314388);
                gs.fillRoundRect(width-39,height-10,35,10,4,4);
                drawGraphicString(gs,"exit",width-37,height-9,'l');
                for(int i=0;i<menuLines;i++)
                {
                	drawGraphicString(gs,strings.about.substring((ruleBreaks[menuStart + i - 1]),( ruleBreaks[menuStart + i] - 1 )),pagemargin, 12 + i * TEXT_SPACEHEIGHT,'l') ;
                }
				break;
			case screen_credits:
				clearScreen(gs,0,0,0);
				intro_image = loadImage("intro.png", 3050);
				gs.drawImage(intro_image,halfWidth,12, Graphics.TOP|Graphics.HCENTER);
			    drawGraphicString(gs,strings.credits1,halfWidth, height - 100,'c');
                drawGraphicString(gs,strings.credits2,halfWidth, height - 89,'c');
                drawGraphicString(gs,strings.credits3,halfWidth, height - 78,'c');
                drawGraphicString(gs,strings.credits4,halfWidth, height - 67,'c');
                drawGraphicString(gs,strings.credits5,halfWidth, height - 56,'c');
                drawGraphicString(gs,strings.credits6,halfWidth, height - 45,'c');
                drawGraphicString(gs,strings.credits7,halfWidth, height - 34,'c');
                drawGraphicString(gs,strings.credits8,halfWidth, height - 23,'c');
                drawGraphicString(gs,strings.credits9,halfWidth, height - 12,'c');
				break;
			// Clears the whole display once, removing whatever menu or cut scene lay outside the
			// game area, then continues as screen_play.
			case screen_setplay:
			    clearScreen(gs,0,0,0);
			    screenType=screen_play;
			// Composes the combat view in go: warp fades, nebula, stars, sprites, beams, overlays
			// and crosshair. It then copies the view to the display, shaken if damaged, and draws
			// the HUD.
			case screen_play:
			    clearScreen(go,0,0,0);
                // Warp sequence. gameOverTime counts down the warp out: at 65 and 55 all sprites
                // are dropped, from 25 to 2 the view fades from white (255 at 25) to dark (25 at
                // 2) in steps of 10, and at 1 the sector screen takes over. enterSectorTime counts
                // down the warp in: from 55 to 31 the view fades from 255 to 15, and at 1 warping
                // ends.
                if(enterWarp)
                {
                    if(gameOverTime==1)
                    {
                        gameOverTime--;
                        if(rechargeShip)
                        {
                            // This navigation prompt stays up until the docked sector screen
                            // clears showMsgTime.
                            showMsgTime=10000;
                            msgString = "target red beacon";
                        }
                        screenType=screen_newsector;
                        return;
                    }
                    else if(gameOverTime<=25&&gameOverTime>1)
                    {
                        clearScreen(go, 255-((25-gameOverTime)*10),255-((25-gameOverTime)*10), 255-((25-gameOverTime)*10));
                        gameOverTime--;
                    }
                    else if(gameOverTime==55||gameOverTime==65)
                    {
                        sprite_count=0;
                        gameOverTime--;
                    }
                    else gameOverTime--;
                    
                    if(enterSectorTime==1)
                    {
                        enterWarp=false;
                    }
                    else if(enterSectorTime<=55&&enterSectorTime>30)
                    {
                        clearScreen(go, 255-((55-enterSectorTime)*10),255-((55-enterSectorTime)*10), 255-((55-enterSectorTime)*10));
                    }
                }
                if(!enterWarp)
                {
                    // The nebula tile is drawn at the scroll offset and then copied onto whichever
                    // sides it leaves uncovered, up to three extra copies. With xoffset -30 and
                    // yoffset 0, the second copy starts at x = 146.
                    go.drawImage(nebula,xoffset,yoffset, Graphics.TOP|Graphics.LEFT);
                    if(xoffset<0&&yoffset<0)
                    {
                        go.drawImage(nebula,xoffset+gameWidth,yoffset, Graphics.TOP|Graphics.LEFT);
                        go.drawImage(nebula,xoffset,yoffset+gameHeight, Graphics.TOP|Graphics.LEFT);
                        go.drawImage(nebula,xoffset+gameWidth,yoffset+gameHeight, Graphics.TOP|Graphics.LEFT);
                    }
                    else if(xoffset==0&&yoffset<0)
                    {
                        go.drawImage(nebula,xoffset,yoffset+gameHeight, Graphics.TOP|Graphics.LEFT);
                    }
                    else if(xoffset>0&&yoffset<0)
                    {
                        go.drawImage(nebula,xoffset-gameWidth,yoffset, Graphics.TOP|Graphics.LEFT);
                        go.drawImage(nebula,xoffset,yoffset+gameHeight, Graphics.TOP|Graphics.LEFT);
                        go.drawImage(nebula,xoffset-gameWidth,yoffset+gameHeight, Graphics.TOP|Graphics.LEFT);
                    }
                    else if(xoffset<0&&yoffset==0)
                    {
                        go.drawImage(nebula,xoffset+gameWidth,yoffset, Graphics.TOP|Graphics.LEFT);
                    }
                    else if(xoffset>0&&yoffset==0)
                    {
                        go.drawImage(nebula,xoffset-gameWidth,yoffset, Graphics.TOP|Graphics.LEFT);
                    }
                    else if(xoffset<0&&yoffset>0)
                    {
                        go.drawImage(nebula,xoffset+gameWidth,yoffset, Graphics.TOP|Graphics.LEFT);
                        go.drawImage(nebula,xoffset,yoffset-gameHeight, Graphics.TOP|Graphics.LEFT);
                        go.drawImage(nebula,xoffset+gameWidth,yoffset-gameHeight, Graphics.TOP|Graphics.LEFT);
                    }
                    else if(xoffset==0&&yoffset>0)
                    {
                        go.drawImage(nebula,xoffset,yoffset-gameHeight, Graphics.TOP|Graphics.LEFT);
                    }
                    else if(xoffset>0&&yoffset>0)
                    {
                        go.drawImage(nebula,xoffset-gameWidth,yoffset, Graphics.TOP|Graphics.LEFT);
                        go.drawImage(nebula,xoffset,yoffset-gameHeight, Graphics.TOP|Graphics.LEFT);
                        go.drawImage(nebula,xoffset-gameWidth,yoffset-gameHeight, Graphics.TOP|Graphics.LEFT);
                    }
                }
                // Stars are points in normal flight and streaks during warp. When leaving, a
                // streak is (56 - gameOverTime) / 10 deltas long, for example 2 deltas at 36; when
                // arriving, it shrinks with enterSectorTime / 10.
                for(int i=0;i<10;i++)
                {
                    if(!enterWarp)
                    {
                        go.setColor(230,230,230);
                        go.drawLine(fgStarsX[i],fgStarsY[i],fgStarsX[i],fgStarsY[i]);
                        go.setColor(170,170,170);
                        go.drawLine(bgStarsX[i],bgStarsY[i],bgStarsX[i],bgStarsY[i]);
                    }
                    else
                    {
                        go.setColor(230,230,230);
                        if(gameOverTime>0)
                            go.drawLine(fgStarsX[i],fgStarsY[i],fgStarsX[i]-(((56-gameOverTime)/10)*fgStarsDeltaX[i]),fgStarsY[i]-(((56-gameOverTime)/10)*fgStarsDeltaY[i]));
                        else if(enterSectorTime>0)
                            go.drawLine(fgStarsX[i],fgStarsY[i],fgStarsX[i]-((enterSectorTime/10)*fgStarsDeltaX[i]),fgStarsY[i]-((enterSectorTime/10)*fgStarsDeltaY[i]));
                    }
                }
                if(!enterWarp)
                {
                    spriteManager.paint();
                    gs.setClip(0,0,width,height);
                    go.setClip(0,0,gameWidth,gameHeight);
                    if(levelComplete<=0)
                    {
                        // The beam shows while weapon_time is below 4, the same window in which
                        // updateSector applies phaser damage. It runs to the crosshair from a
                        // quarter of the way along the top or bottom edge, at x = 44 or 132.
                        if(phaser_fired&&weapon_time<4)
                        {
                            switch(phaser_bank)
                            {
                                case 1:
                                    go.setColor(0xf70800);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2)-2,0, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2)+2,0, halfGameWidth, halfGameHeight);
                                    go.setColor(0xffff00);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2)-1,0, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2)+1,0, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2),0, halfGameWidth, halfGameHeight);
                                    break;
                                case 2:
                                    go.setColor(0xf70800);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2)-2,0, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2)+2,0, halfGameWidth, halfGameHeight);
                                    go.setColor(0xffff00);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2)-1,0, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2)+1,0, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2),0, halfGameWidth, halfGameHeight);
                                    break;
                                case 3:
                                    go.setColor(0xf70800);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2)-2,gameHeight, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2)+2,gameHeight, halfGameWidth, halfGameHeight);
                                    go.setColor(0xffff00);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2)-1,gameHeight, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2)+1,gameHeight, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth-(halfGameWidth/2),gameHeight, halfGameWidth, halfGameHeight);
                                    break;
                                case 4:
                                    go.setColor(0xf70800);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2)-2,gameHeight, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2)+2,gameHeight, halfGameWidth, halfGameHeight);
                                    go.setColor(0xffff00);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2)-1,gameHeight, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2)+1,gameHeight, halfGameWidth, halfGameHeight);
                                    go.drawLine(halfGameWidth+(halfGameWidth/2),gameHeight, halfGameWidth, halfGameHeight);
                                    break;
                            }
                        }
                        // Tractor beam from the bottom centre: three steady lines plus four jitter
                        // lines whose ends are random multiples of shipDeltas.
                        if(tractor_fired)
                        {
                            go.setColor(0x3232c8);
                            go.drawLine(halfGameWidth-1,gameHeight,halfGameWidth,halfGameHeight);
                            go.drawLine(halfGameWidth+1,gameHeight,halfGameWidth,halfGameHeight);
                            go.setColor(0x9696f7);
                            go.drawLine(halfGameWidth,gameHeight,halfGameWidth,halfGameHeight);
                            go.setColor(0x6464c8);
                            go.drawLine(halfGameWidth,gameHeight,halfGameWidth+(shipDeltas[shipDeltaCount]*getRandom(15)),halfGameHeight+(shipDeltas[shipDeltaCount++]*getRandom(15)));
                            if(shipDeltaCount==40)shipDeltaCount=0;
                            go.drawLine(halfGameWidth,gameHeight,halfGameWidth+(shipDeltas[shipDeltaCount]*getRandom(15)),halfGameHeight+(shipDeltas[shipDeltaCount++]*getRandom(15)));
                            if(shipDeltaCount==40)shipDeltaCount=0;
                            go.drawLine(halfGameWidth,gameHeight,halfGameWidth+(shipDeltas[shipDeltaCount]*getRandom(10)),halfGameHeight+(shipDeltas[shipDeltaCount++]*getRandom(10)));
                            if(shipDeltaCount==40)shipDeltaCount=0;
                            go.drawLine(halfGameWidth,gameHeight,halfGameWidth+(shipDeltas[shipDeltaCount]*getRandom(10)),halfGameHeight+(shipDeltas[shipDeltaCount++]*getRandom(10)));
                            if(shipDeltaCount==40)shipDeltaCount=0;
                        }
                    }
                    // The enemy beam runs from its recorded origin to a point 20 pixels above the
                    // bottom centre. It is drawn while the count is 1 or 2, and the flag clears at
                    // 10, which lets enemies fire again.
                    if(enemyPhaser_fired&&shields>0)
                    {
                        if(enemyPhaserTime<=2)
                        {
                            go.setColor(0x0000ff);
                            go.drawLine(enemyPhaser[0],enemyPhaser[1],halfGameWidth+2,gameHeight-20);
                            go.drawLine(enemyPhaser[0],enemyPhaser[1],halfGameWidth-2,gameHeight-20);
                            go.setColor(0x9696f7);
                            go.drawLine(enemyPhaser[0],enemyPhaser[1],halfGameWidth+1,gameHeight-20);
                            go.drawLine(enemyPhaser[0],enemyPhaser[1],halfGameWidth-1,gameHeight-20);
                            go.drawLine(enemyPhaser[0],enemyPhaser[1],halfGameWidth,gameHeight-20);
                        }
                        else if(enemyPhaserTime==10)enemyPhaser_fired=false;
                        enemyPhaserTime++;
                    }
                }
                // Static across the view grows more likely as shields fall below 20. At 5 shields,
                // getRandom(20) exceeds 5 in 14 of 20 frames.
                if(shields<20&&getRandom(20)>shields&&gameOverTime!=0)
                {
                    for(int i=0;i<10;i++)
                    {
                        go.setColor(230,230,230);
                        go.drawLine(0,fgStarsY[i]-5,gameWidth,fgStarsY[i]-5);
                        go.setColor(120,120,120);
                        go.drawLine(0,fgStarsY[i]+5,gameWidth,fgStarsY[i]+5);
                    }
                }
                // Game over: gameOverTime counts down from 30 to 0, then continueCounter starts,
                // and the continue prompt shows its countdown until the counter reaches 99.
                if(shields<=0)
                {
                    enterWarp = false;
                    if(gameOverTime==0)
                    {
                        // The first frame at 0 only starts the counter; the prompt appears from
                        // the next frame.
                        if(continueCounter==0) continueCounter=1;
                        else if(continueCounter!=99)
                        {
                            continueCounter++;
                            drawGraphicString(go,"(1)Continue - (3)exit",halfGameWidth,halfGameHeight+TEXT_SPACEHEIGHT*1,'c');
                            drawGraphicString(go,""+((99-continueCounter)/10),halfGameWidth,halfGameHeight + TEXT_SPACEHEIGHT*2,'c');
                        }
                    }
                    else gameOverTime--;
                    drawGraphicString(go,"game over!",halfGameWidth,halfGameHeight,'c');
                }
                // While levelComplete is 1 to 49 the completion text shows, and from 26 the warp
                // line is added.
                if(levelComplete>0&&levelComplete<50)
                {
                    if(currentLevel==LAST_LEVEL)drawGraphicString(go,strings.bootScimitar,halfGameWidth,halfGameHeight-TEXT_SPACEHEIGHT,'c');
                        else drawGraphicString(go,strings.bootComplete,halfGameWidth,halfGameHeight - TEXT_SPACEHEIGHT * 1,'c');
                    if(levelComplete>25)drawGraphicString(go,strings.bootWarp,halfGameWidth,halfGameHeight,'c');
                }
                // The emergency warp text shows during the first ten paints of its 65-step
                // countdown.
                if(rechargeShip&&gameOverTime>55)
                {
                    drawGraphicString(go,strings.bootEmergency,halfGameWidth,halfGameHeight-TEXT_SPACEHEIGHT,'c');
                    drawGraphicString(go,strings.bootEmergency2,halfGameWidth,halfGameHeight,'c');
                }
                // enterSectorTime is decremented here, so the warp-in and the spawn delay both run
                // at paint rate.
                if(enterSectorTime>0)
                {
                    drawGraphicString(go,strings.bootSector + currentLevel,halfGameWidth,halfGameHeight-(TEXT_SPACEHEIGHT/2)+1,'c');
                    enterSectorTime--;
                }
                // Crosshair: four red ticks around the view centre, leaving a 2-pixel gap.
                go.setColor(255,10,10);
                go.drawLine(halfGameWidth+2,halfGameHeight,halfGameWidth+5,halfGameHeight);
                go.drawLine(halfGameWidth,halfGameHeight+2,halfGameWidth,halfGameHeight+5);
                go.drawLine(halfGameWidth-2,halfGameHeight,halfGameWidth-5,halfGameHeight);
                go.drawLine(halfGameWidth,halfGameHeight-2,halfGameWidth,halfGameHeight-5);
                // Shake: each remaining damage frame offsets the copy diagonally by the next
                // starDeltas value, using the same value for x and y. The display is cleared first
                // so the shifted copy leaves no stale edge, and the last frame redraws the view in
                // place.
                if(shipDamaged>1)
                {
                    clearScreen(gs,0,0,0);
                    shipDamaged--;
                    gs.drawImage(gameScreen,gsx+starDeltas[starDeltaCount],gsy+starDeltas[starDeltaCount++], Graphics.TOP|Graphics.LEFT);
                    if(starDeltaCount==40)starDeltaCount=0;
                }
                else if(shipDamaged==1)
                {
                    clearScreen(gs,0,0,0);
                    shipDamaged--;
                    gs.drawImage(gameScreen,gsx,gsy, Graphics.TOP|Graphics.LEFT);
                }
                else
                    gs.drawImage(gameScreen,gsx,gsy, Graphics.TOP|Graphics.LEFT);
				drawHUD(gs);
				break;
			// Shows the new-game splash for 2000 ms; a key press moves on to screen_intro.
			case screen_ngame:
				clearScreen(gs,0,0,0);
				intro_image = loadImage("ngame.png", 2963);
				gs.setClip(0, 0, width, height);
				gs.drawImage(intro_image,halfWidth,halfHeight,Graphics.HCENTER|Graphics.VCENTER);
				scrolltimertask = new ScrollTimerTask(this,2);
                timer.schedule(scrolltimertask,2000);
				break;
				
			// First splash, on a white background, for 3000 ms; a key press moves to
			// screen_actvision.
			case screen_paramount:
				clearScreen(gs,255,255,255);
				intro_image = loadImage("paramount.png", 3201);
				gs.drawImage(intro_image,halfWidth,halfHeight,Graphics.HCENTER|Graphics.VCENTER);
				scrolltimertask = new ScrollTimerTask(this,1);
                timer.schedule(scrolltimertask,3000);
				break;
				
		    // Intro splash for 2000 ms; a key press goes to screen_startmenu.
		    case screen_intro:
				clearScreen(gs,0,0,0);
				intro_image = loadImage("intro.png", 3050);
				gs.drawImage(intro_image,halfWidth,halfHeight,Graphics.HCENTER|Graphics.VCENTER);
				scrolltimertask = new ScrollTimerTask(this,3);
				timer.schedule(scrolltimertask,2000);
			    break;
			// Draws the loading message before the slow loadGraphics call, so the message is on
			// screen while the images load, then schedules the next step for 4000 ms later.
			// keyPressed has no case for this state.
			case screen_load:
				clearScreen(gs,0,0,0);
				drawGraphicString(gs, strings.introMessage1, halfWidth, halfHeight - TEXT_SPACEHEIGHT * 1, 'c');
				drawGraphicString(gs, strings.introMessage2, halfWidth, halfHeight + TEXT_SPACEHEIGHT * 1, 'c');
				loadGraphics();
				scrolltimertask = new ScrollTimerTask(this,0);
                timer.schedule(scrolltimertask,4000);
				break;
			// Between-sector screen, with two modes. After an emergency warp it shows still stars
			// and the station to steer to, and once docked it refills torpedoes and meters. After
			// a completed level it shows warp streaks and the score and waits for fire.
			case screen_newsector:
			{
			    clearScreen(go,0,0,0);
                clearScreen(gs,0,0,0);
                if(rechargeShip)
                {
                
                    for(int i=0;i<10;i++)
                    {
                        go.setColor(230,230,230);
                        go.drawLine(fgStarsX[i],fgStarsY[i],fgStarsX[i],fgStarsY[i]);
                        go.setColor(170,170,170);
                        go.drawLine(bgStarsX[i],bgStarsY[i],bgStarsX[i],bgStarsY[i]);
                    }
                }
                else
                {
                    for(int i=0;i<10;i++)
                    {
                        go.drawLine(fgStarsX[i],fgStarsY[i],fgStarsX[i]-(5*fgStarsDeltaX[i]),fgStarsY[i]-(5*fgStarsDeltaY[i]));
                    }
                }
                if(rechargeShip&&!docked)
                {
                    // The station strip holds two 30-pixel frames. Clipping to a 30x40 box and
                    // drawing the strip 30 pixels further left shows the second frame, so the
                    // station shows frame one for two paints and frame two for one.
                    go.setClip(stationX-15,stationY-20,30,40);
                    if(spawnTic<2)
                    {
                        go.drawImage(station,stationX-15,stationY-20, Graphics.TOP|Graphics.LEFT);
                        spawnTic++;
                    }
                    else
                    {
                        go.drawImage(station,stationX-45,stationY-20, Graphics.TOP|Graphics.LEFT);
                        spawnTic = 0;
                    }
                    go.setClip(0,0,width,height);
                }
                // One frame in three adds static while the station is being approached.
                if(getRandom(3)==1&&!docked&&rechargeShip)
                {
                    for(int i=0;i<10;i++)
                    {
                        go.setColor(230,230,230);
                        go.drawLine(0,fgStarsY[i]-5,gameWidth,fgStarsY[i]-5);
                        go.setColor(120,120,120);
                        go.drawLine(0,fgStarsY[i]+5,gameWidth,fgStarsY[i]+5);
                    }
                }
                go.setColor(255,10,10);
                go.drawLine(halfGameWidth+2,halfGameHeight,halfGameWidth+5,halfGameHeight);
                go.drawLine(halfGameWidth,halfGameHeight+2,halfGameWidth,halfGameHeight+5);
                go.drawLine(halfGameWidth-2,halfGameHeight,halfGameWidth-5,halfGameHeight);
                go.drawLine(halfGameWidth,halfGameHeight-2,halfGameWidth,halfGameHeight-5);
                // This branch runs on every paint while docked, so the refill repeats until fire
                // leaves the screen.
                if(rechargeShip&&docked)
                {
                    showMsgTime=0;
                    photonTorps = 20;
                    quantumTorps = 3;
                    weapons = 100;
                    shields = 100;
                    drawGraphicString(go,strings.newTitle1,halfGameWidth,(halfGameHeight- TEXT_SPACEHEIGHT*2),'c');
                    drawGraphicString(go,strings.newTitle2,halfGameWidth,(halfGameHeight- TEXT_SPACEHEIGHT*1),'c');
                    drawGraphicString(go,strings.newTitle3,halfGameWidth,(halfGameHeight),'c');
                    drawGraphicString(go,strings.newTitle4 + currentLevel,halfGameWidth,(halfGameHeight+TEXT_SPACEHEIGHT*1),'c');
                }
                else if(!rechargeShip&&!docked)
                {
                    drawGraphicString(go,strings.newTitle5 + currentLevel + strings.newTitle5a,halfGameWidth,(halfGameHeight - TEXT_SPACEHEIGHT * 2),'c');
                    drawGraphicString(go,strings.newTitle6 + score,halfGameWidth,(halfGameHeight - TEXT_SPACEHEIGHT * 1),'c');
                    drawGraphicString(go,strings.newTitle3,halfGameWidth,(halfGameHeight),'c');
                    drawGraphicString(go,strings.newTitle7,halfGameWidth,(halfGameHeight + TEXT_SPACEHEIGHT * 1),'c');
                }
                gs.drawImage(gameScreen,gsx,gsy, Graphics.TOP|Graphics.LEFT);
                drawHUD(gs);
                }
				break;
            // Cut scenes share one layout: the picture centred above a 100-pixel text panel, the
            // bottom 12-pixel strip of the panel image redrawn at the foot, the laser overlay on
            // screen_cut3, a page of text and the exit button.
            case screen_cut1:
            case screen_cut2:
            case screen_cut3:
            case screen_cut4:
            case screen_cut5:
            case screen_cut6:
            case screen_cut7:
                clearScreen(gs,0,0,0);
                gs.drawImage(intro_image,(width+10)/2,(height-100-8)/2,Graphics.HCENTER|Graphics.VCENTER);
                gs.drawImage(panel,0,height-100-4, Graphics.TOP|Graphics.LEFT);
                gs.setClip(pagemargin,height-pagemargin,width,pagemargin);
                gs.drawImage(panel,0,height-panel.getHeight(), Graphics.TOP|Graphics.LEFT);
                gs.setClip(0,0,width,height);
                if(screenType==screen_cut3)
				{
				    gs.setClip(10,0,width-10,height-100-8);
				    gs.drawImage(lasers,(width+10)/2,(height-100-8)/2,Graphics.HCENTER|Graphics.VCENTER);
				    gs.setClip(0,0,width,height);
				}
				// Draws up to nine lines of the current page. showIntroText returns true at the
				// end of the text or at a '~', which ends the page, and leaves currentTextPos
				// where the next key press resumes.
				for (int il = cutScreenLines; il > 1; il--)
				{
				    if (showIntroText(gs, height - (il * 10 - 1),strings.cutString[screenType-screen_cut1],width - 10,true))break;
				}
				gs.setColor(0x314388);
                gs.fillRoundRect(width-39,height-10,35,10,4,4);
                drawGraphicString(gs,"exit",width-37,height-9,'l');
                break;
		}
	}
	
	/**
	 * Handles keys per state, then repaints unless the state is play, the sector screen or
	 * loading. Direction keys accept the game action, the number key or the key code of the game
	 * action, so both the joystick and the keypad work.
	 */
	protected void keyPressed( int keyCode )
	{
		switch (screenType) {
        case screen_menu:
            if(getGameAction(keyCode)==Canvas.UP||keyCode==Canvas.KEY_NUM2||keyCode==getKeyCode(Canvas.UP))
            {
                // Menu selection wraps: up from row 0 goes to row 3, and down from row 3 goes to
                // row 0.
                if(menuSelect==0)menuSelect=3;
                else menuSelect--;
            }
            else if(getGameAction(keyCode)==Canvas.DOWN||keyCode==Canvas.KEY_NUM8||keyCode==getKeyCode(Canvas.DOWN))
            {
            if(menuSelect==3)menuSelect=0;
                else menuSelect++;
            }
            else if(getGameAction(keyCode)==Canvas.FIRE||keyCode==Canvas.KEY_NUM5)
            {
                switch(menuSelect)
                {
                // Play starts the intro cut scenes with the first picture; setupGameState sets the
                // level when they end.
                case 0:
                    menuSelect=0;
                    currentLevel = 0;
                    currentTextPos=0;
					intro_image = loadImage("usse.png", 1490);
                    screenType=screen_cut1;
                    break;
                case 1:
                    menuSelect=0;
                    // menuStart is 1-based because paint reads ruleBreaks[menuStart + i - 1] as
                    // the start of a line.
                    menuStart=1;
                    menuLength=ruleBreaks.length-1;
                    screenType=screen_help;
                    break;
                case 2:
                    game_sound = new Boolean(!(game_sound.booleanValue()));
                    break;
                // The fourth row is labelled exit game. It shows the credits, and any key pressed
                // there calls exitGame.
                case 3:
                    menuSelect=0;
                    screenType=screen_credits;
                    break;
                }
            }
            break;
		// Splash screens: a key cancels the pending delay task and skips to the next splash.
		case screen_actvision:
		    scrolltimertask.cancel();
			screenType = screen_ngame;
			break;
		case screen_help:
		    // The soft key returns to whichever menu opened help; the scroll checks below still
		    // run for that key.
		    if(keyCode==RIGHT_SOFTKEY)
		    {
		        if(ingame)screenType = screen_ingameoption;
		            else screenType = screen_menu;
		    }
		    else if(currentTextPos>=strings.about.length())
		    {
		        // A leftover text position is reset, and the key is otherwise ignored.
		        currentTextPos=0;
		        break;
		    }
		    if(getGameAction(keyCode)==Canvas.UP||keyCode==Canvas.KEY_NUM2||keyCode==getKeyCode(Canvas.UP))
		    {
		        if(menuStart>1)menuStart--;
		    }
		    else if(getGameAction(keyCode)==Canvas.DOWN||keyCode==Canvas.KEY_NUM8||keyCode==getKeyCode(Canvas.DOWN))
		    {
		        // Scrolls down only while line menuStart + menuLines exists, so the page never
		        // reads past the last ruleBreaks entry.
		        if((menuStart + menuLines) <= menuLength)menuStart++;
		    }
		    break;
		case screen_credits:
		    exitGame();
			break;
		case screen_ngame:
			scrolltimertask.cancel();
			screenType = screen_intro;
			break;
		case screen_intro:
			scrolltimertask.cancel();
			screenType = screen_startmenu;
			break;
		case screen_paramount:		
			scrolltimertask.cancel();
			screenType = screen_actvision;
			break;
		// Ship controls work only while the ship has shields, is not warping and the game is not
		// held; otherwise keys fall to the game-over handling below.
		case screen_play:
			if(!hold_game&&shields>0&&!enterWarp)
			{
			    if(getGameAction(keyCode)==Canvas.LEFT||keyCode==Canvas.KEY_NUM4||keyCode==getKeyCode(Canvas.LEFT))
				{
					// Movement keys only record a direction; updateSector applies it each tick
					// until keyReleased resets it.
					newMoveDir = 4;
					break;
				}
				else if(getGameAction(keyCode)==Canvas.UP||keyCode==Canvas.KEY_NUM2||keyCode==getKeyCode(Canvas.UP))
				{
					newMoveDir = 1;
					break;
				}
				else if(getGameAction(keyCode)==Canvas.DOWN||keyCode==Canvas.KEY_NUM8||keyCode==getKeyCode(Canvas.DOWN))
				{
					newMoveDir = 3;
					break;
				}
				else if(getGameAction(keyCode)==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6||keyCode==getKeyCode(Canvas.RIGHT))
				{
					newMoveDir = 2;
					break;
				}
				else
				
				if((getGameAction(keyCode)==Canvas.FIRE||keyCode==Canvas.KEY_NUM5)&&weapon_time==0&&weapons>4)
				{
		            // Phasers need weapons above 4 because the shot costs 5 when it finishes, and
		            // every weapon needs the shared cooldown at 0.
		            phaser_fired = true;
					
		            weapon_time = 1;
				}	
				else if(keyCode==Canvas.KEY_NUM1)
				{
				    // Key 1 toggles which meter the generator refills.
				    if(energySelect==2)energySelect=1;
				        else energySelect++;
				    break;
				}
				else				
				if(keyCode==Canvas.KEY_NUM7&&weapon_time==0&&photonTorps>0)
				{
					photon_fired = true;
					weapon_time = 1;
					photonTorps--;
				}
				else				
				if(keyCode==Canvas.KEY_NUM9&&weapon_time==0&&quantumTorps>0)
				{
					quantum_fired = true;
					weapon_time = 1;
					quantumTorps--;
				}
				else				
				if(keyCode==Canvas.KEY_NUM0&&shields<=10&&!docked)
				{
					// Emergency warp, allowed only at 10 shields or less and only while not
					// docked. It drops the lock, places the station at random, costs 1000 points
					// floored at 0 and starts the 65-step warp out, after which paint opens the
					// sector screen.
					targetLocked=false;
					stationX=getRandom(gameWidth);
					stationY=getRandom(gameHeight);
					if(score-1000<0) score=0;
					else
					score -= 1000;
					enterWarp=true;
					gameOverTime=65;
					rechargeShip=true;
					break;
				}
				else				
				if(keyCode==Canvas.KEY_NUM3&&weapons>0)
				{
					// Key 3 toggles the tractor beam, which drains one weapon point per tick until
					// it is switched off or the weapons run out.
					if(tractor_fired)
					{
					    tractor_fired=false;
					}
					else
					{
					    tractor_fired=true;
					}
				}
				else if(keyCode == RIGHT_SOFTKEY)
				{
				    // The soft key pauses: the game task is cancelled and the in-game options are
				    // shown; choosing back schedules it again.
				    menuSelect=0;
				    try
				    {
				        scrolltimertask.cancel();
				    }
				    catch(Exception e)
				    {
				    
				    }
				    screenType=screen_ingameoption;
				    repaint();
				    return;
				}
			}
			else if(shields<=0&&gameOverTime==0&&continueCounter>=0)
			{
				// At the continue prompt, key 1 restarts the current level through setupGameState
				// with a warp-in, at a cost of 2000 points floored at 0. Key 3 ends the game.
				if(keyCode==Canvas.KEY_NUM1)
				{
				    try
				    {
				        scrolltimertask.cancel();
				    }
				    catch(Exception e)
				    {
				        
				    }				
				    setupGameState(currentLevel);
				    enterWarp=true;
				    if(score-2000<0) score=0;
				    else
				    score -= 2000;
				    enterSectorTime=55;
                }
                else if(keyCode == Canvas.KEY_NUM3)
                {
                	EndGame();
                }
					
			}			
			// Returning here skips the repaint at the end of the method for play.
			return;
		
		case screen_newsector:
		    // On the sector screen the direction keys steer the station approach through
		    // updateDock.
		    if(getGameAction(keyCode)==Canvas.LEFT||keyCode==Canvas.KEY_NUM4||keyCode==getKeyCode(Canvas.LEFT))
			{
				newMoveDir=4;
				break;
			}
			else if(getGameAction(keyCode)==Canvas.UP||keyCode==Canvas.KEY_NUM2||keyCode==getKeyCode(Canvas.UP))
			{
				newMoveDir=1;
				break;
			}
			else if(getGameAction(keyCode)==Canvas.DOWN||keyCode==Canvas.KEY_NUM8||keyCode==getKeyCode(Canvas.DOWN))
			{
				newMoveDir=3;
				break;
			}
			else if(getGameAction(keyCode)==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6||keyCode==getKeyCode(Canvas.RIGHT))
			{
				newMoveDir=2;
				break;
			}
			else
			
			if((getGameAction(keyCode)==Canvas.FIRE||keyCode==Canvas.KEY_NUM5)&&(docked||!rechargeShip))
			{
				// Fire leaves the sector screen. When docked after an emergency warp, it warps
				// back into the same level without setupGameState, so kills and level progress are
				// kept. After the final level it plays the closing cut scene; when the next level
				// is LAST_LEVEL it plays the scimitar cut scene first; otherwise it sets up the
				// next level.
				if(rechargeShip&&docked)
				{
					enterWarp=true;
					rechargeShip=false;
					docked=false;
					enterSectorTime=55;
					System.gc();
					screenType=screen_play;
				}
				else if(!rechargeShip&&currentLevel+1>LAST_LEVEL)
				{
				    try
				    {
					    scrolltimertask.cancel();
					}
					catch (Exception e)
					{}
				    intro_image = loadImage("usse.png", 1490);
				    System.gc();
					currentTextPos=0;
				    screenType=screen_cut7;
				}
				else if((!rechargeShip)&&currentLevel+1==LAST_LEVEL)
				{
				    try
				    {
					    scrolltimertask.cancel();
					}
					catch (Exception e)
					{}
				    intro_image = loadImage("shinzon.png", 5016);
				    System.gc();
					currentTextPos=0;
				    screenType=screen_cut6;
				}
				else if((!rechargeShip))
				{
				    try
				    {
					    scrolltimertask.cancel();
					}
					catch (Exception e)
					{}
				    setupGameState(currentLevel+1);
				    enterSectorTime=55;
				    enterWarp=true;
				}
				// Clears the steering so the ship does not keep drifting after the screen changes.
				newMoveDir=0;
			}
			break;
		
		// Cut scenes 1 to 4: the soft key skips straight into level 1. Any other key shows the
		// next page, and once the text is used up it moves to the next scene, loading that scene's
		// picture where it changes.
		case screen_cut1:
		    if(keyCode==RIGHT_SOFTKEY)
		    {
		        setupGameState(1);
		        enterWarp=true;
		        enterSectorTime=55;
		        break;
		    }		    
		    // currentTextPos passes the end only after paint has drawn the last page, so the last
		    // page is seen before the next scene.
		    if(currentTextPos>=strings.cutString[0].length())
		    {
                currentTextPos=0;
                screenType=screen_cut2;
            }
            break;
		case screen_cut2:
		    if(keyCode==RIGHT_SOFTKEY)
		    {
		        setupGameState(1);
		        enterWarp=true;
		        enterSectorTime=55;
		        break;
		    }		    
		    if(currentTextPos>=strings.cutString[1].length())
		    {
                currentTextPos=0;
                screenType=screen_cut3;
            }
            break;
		case screen_cut3:
		    if(keyCode==RIGHT_SOFTKEY)
		    {
		        setupGameState(1);
		        enterWarp=true;
		        enterSectorTime=55;
		        break;
		    }		    
		    if(currentTextPos>=strings.cutString[2].length())
		    {
                currentTextPos=0;
                intro_image = loadImage("shinzon.png",5016);
                screenType=screen_cut4;
            }
            break;
		case screen_cut4:
		    if(keyCode==RIGHT_SOFTKEY)
		    {
		        setupGameState(1);
		        enterWarp=true;
		        enterSectorTime=55;
		        break;
		    }		    
		    if(currentTextPos>=strings.cutString[3].length())
		    {
                currentTextPos=0;
                intro_image = loadImage("nebula.png",2378);
                screenType=screen_cut5;
            }
            break;
		// The last intro scene starts level 1, either on the soft key or after its final page.
		case screen_cut5:
		    if(keyCode==RIGHT_SOFTKEY||currentTextPos>=strings.cutString[4].length())
		    {
		        currentTextPos=0;
		        setupGameState(1);
		        enterWarp=true;
		        enterSectorTime=55;
		        break;
				}	
            break;
		// The scimitar scene starts LAST_LEVEL.
		case screen_cut6:
		    if(keyCode==RIGHT_SOFTKEY||currentTextPos>=strings.cutString[5].length())
		    {
		        try
		        {
		            scrolltimertask.cancel();
		        }
		        catch (Exception e)
		        {
		        }
		        currentTextPos=0;
                setupGameState(LAST_LEVEL);
                enterWarp=true;
		        enterSectorTime=55;
                break;
            }
            break;
		// The closing scene returns to the start menu, where the score is compared with the best.
		case screen_cut7:
            if(keyCode==RIGHT_SOFTKEY||currentTextPos>=strings.cutString[6].length())
            {
                try
                {
                    scrolltimertask.cancel();
                }
                catch (Exception e)
                {
                }
		        currentTextPos=0;
                screenType=screen_startmenu;
            }
            break;
		// In-game options: sound, help, main menu (through screen_startmenu, which ends the game)
		// and back. Back reloads the HUD panel and schedules the game task again, because opening
		// the menu cancelled it.
		case screen_ingameoption:
            if(getGameAction(keyCode)==Canvas.UP||keyCode==Canvas.KEY_NUM2||keyCode==getKeyCode(Canvas.UP))
            {
                if(menuSelect==0)menuSelect=3;
                else menuSelect--;
            }
            else if(getGameAction(keyCode)==Canvas.DOWN||keyCode==Canvas.KEY_NUM8||keyCode==getKeyCode(Canvas.DOWN))
            {
                if(menuSelect==3)menuSelect=0;
                else menuSelect++;
            }
            else if(getGameAction(keyCode)==Canvas.FIRE||keyCode==Canvas.KEY_NUM5)
            {
                switch(menuSelect)
                {
                case 0:
                    game_sound = new Boolean(!(game_sound.booleanValue()));
                    break;
                case 1:
                    menuSelect=0;
                    menuStart=1;
                    menuLength=ruleBreaks.length-1;
                    currentTextPos=0;
                    screenType=screen_help;
                    break;
                case 2:
                    menuSelect=0;
                    try
                    {
                        scrolltimertask.cancel();
                    }
                    catch (Exception e)
                    {

                    }
                    screenType=screen_startmenu;
                    break;
                case 3:
                    menuSelect=0;
                    intro_image = loadImage("panel.png", 4133);
                    scrolltimertask = new ScrollTimerTask(this,4);
                    gametimer.schedule(scrolltimertask,100,100);
                    screenType=screen_play;
                    break;
                }
            }
            break;
		}
		// Play, the sector screen and loading are not repainted from key handling.
		if(screenType!=screen_play&&screenType!=screen_newsector&&screenType!=screen_load)
            repaint();
	}
	
	/**
	 * Releasing any direction key stops the ship, even while another direction is held: press
	 * left, press up, release left, and the ship stops.
	 */
	protected void keyReleased( int keyCode)
	{
		if((screenType==screen_play||screenType==screen_newsector)&&!hold_game)
		{
		    if(getGameAction(keyCode)==Canvas.UP||keyCode==Canvas.KEY_NUM2||keyCode==getKeyCode(Canvas.UP))
            {
                newMoveDir = 0;
            }
            else if(getGameAction(keyCode)==Canvas.DOWN||keyCode==Canvas.KEY_NUM8||keyCode==getKeyCode(Canvas.DOWN))
            {
                newMoveDir = 0;
            }
            else if(getGameAction(keyCode)==Canvas.LEFT||keyCode==Canvas.KEY_NUM4||keyCode==getKeyCode(Canvas.LEFT))
            {
                newMoveDir = 0;
            }
            else if(getGameAction(keyCode)==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6||keyCode==getKeyCode(Canvas.RIGHT))
            {
                newMoveDir = 0;
            }
		}
	}		
	/**
	 * Creates a sprite of the given type code in the next free slot and positions it; the caller
	 * must keep sprite_count below MAX_SPRITE. layer and time reach Sprite only for the types that
	 * use them. The explosion widths 122, 73 and 43 are the ones addExplosion centres on.
	 */
	private void addObject(int obj_type,int xPos,int yPos,int layer,int time)
	{
		switch(obj_type)
		{
		case 97: // scorpion
		    sprite_container[sprite_count] = new Sprite(shuttle, obj_type, -1, (short) 0, (short) 1, MAX_DEPTH, SCORPION_HITPOINT);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 10, shuttle.getHeight());
			break;
		case 98: // warbird
		    sprite_container[sprite_count] = new Sprite(wb, obj_type, -1, (short) 0, (short) 1, MAX_DEPTH, WARBIRD_HITPOINT);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 27, wb.getHeight());
			break;
		case 99: // scimitar
		    sprite_container[sprite_count] = new Sprite(wb, obj_type, -1, (short) 0, (short) 1, MAX_DEPTH, 0);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 0, 0);			
			break;			
		case 100: // close explosion
			sprite_container[sprite_count] = new Sprite(bigexpco, obj_type, 122, (short) 0, (short) 7, 0, time);
			break;
		case 101: // medium explosion
			sprite_container[sprite_count] = new Sprite(bigexpm, obj_type, 73, (short) 0, (short) 7, 0, time);
			break;
		case 102: // far explosion
			sprite_container[sprite_count] = new Sprite(bigexpf, obj_type, 43, (short) 0, (short) 7, 0, time);		
			break;				
		case 103: // decloaking ship
		    sprite_container[sprite_count] = new Sprite(wb_cloak, obj_type, 55, (short) 0, (short) 60, 4, WARBIRD_HITPOINT);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 55, 21);
			break;
		case 104: // debris
			sprite_container[sprite_count] = new Sprite(debris, obj_type, 10, (short) 0, (short) 1, layer, time);
			// Debris drifts by twice the next starDeltas pair, so (-2, 2) becomes (-4, 4).
			sprite_container[sprite_count].deltaX = starDeltas[starDeltaCount++] * 2;
			if(starDeltaCount==40)starDeltaCount=0;
			sprite_container[sprite_count].deltaY = starDeltas[starDeltaCount++] * 2;
			if(starDeltaCount==40)starDeltaCount=0;
			break;
			
		case 105: // large decloaking ship
			sprite_container[sprite_count] = new Sprite(wb_cloak, obj_type, 71, (short) 0, (short) 30, 4, 1000);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 71, 38);
			break;		
		case 106: // fully cloaked ship
			sprite_container[sprite_count] = new Sprite(full_cloak, obj_type, 16, (short) 0, (short) 60, MAX_DEPTH, 1000);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 16, 16);
			break;
		case 107: // shield hit
			sprite_container[sprite_count] = new Sprite(phaserhit, obj_type, 16, (short) 0, (short) 1, layer, 1000);
			break;
		case 108: // small explosion
			sprite_container[sprite_count] = new Sprite(exp, obj_type, 20, (short) 0, (short) 5, layer, 1000);
			break;
		case 119: // enemy torpedo
			sprite_container[sprite_count] = new Sprite(enemy_torp, obj_type, 16, (short) 0, (short) 1, layer, time);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 16, 16);			
			break;
		case 120: // quantum torpedo
			sprite_container[sprite_count] = new Sprite(quantum, obj_type, 16, (short) 0, (short) 1, layer, time);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 16, 16);
			break;
		case 121: // fired photon torpedo
			sprite_container[sprite_count] = new Sprite(photon, obj_type, 16, (short) 0, (short) 1, -1, time);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 16, 16);
			break;
		case 122: // fired quantum torpedo
			sprite_container[sprite_count] = new Sprite(quantum, obj_type, 16, (short) 0, (short) 1, -1, time);
		    sprite_container[sprite_count].setCollisionRectangle(0, 0, 16, 16);
			break;			
		}
		sprite_container[sprite_count].setPosition(xPos,yPos);
		sprite_count++;
	}
    /**
     * Removes a sprite by shifting every later entry down one place, which keeps the array packed
     * and in order. The old last slot still refers to the moved sprite until it is overwritten.
     */
    private void removeSingleSprite(int target_sprite)
    {
        if (target_sprite != sprite_count) {
		for (int i = target_sprite; i < sprite_count - 1; i++) {
		    sprite_container[i] = sprite_container[i + 1];
		}
        	
	}
	sprite_count--;
    }
    /**
     * Adds points for a destroyed sprite by type and, for ships, by distance band. A decloaking
     * ship (103) scores like a warbird, and an enemy torpedo (119) scores SCORE_TORP.
     */
    private void addScore(int sprite_num) {
	if (sprite_container[sprite_num].type == 97) {
	    switch (sprite_container[sprite_num].getCurrentDist()) {
		case 0:
		    score += SCORE_SCORP_CLOSE;
		    break;
		case 1:
		    score += SCORE_SCORP_MED;
		    break;
		case 2:
		    score += SCORE_SCORP_LONG;
		    break;
	    }
	}
	else if ((sprite_container[sprite_num].type == 98) || 
	         (sprite_container[sprite_num].type == 103)) {
	    switch (sprite_container[sprite_num].getCurrentDist()) {
		case 0:
		    score += SCORE_WAR_CLOSE;
		    break;
		case 1:
		    score += SCORE_WAR_MED;
		    break;
		case 2:
		    score += SCORE_WAR_LONG;
		    break;
	    }
	}
	else if (sprite_container[sprite_num].type == 99) {
	    score += SCORE_SCIMITAR;
	} else if (sprite_container[sprite_num].type == 119) {
	    score += SCORE_TORP;
	}
    }
    /**
     * Moves both star layers one tick. A foreground star that leaves the view is reborn near the
     * centre with the next delta pair. A background star that leaves one edge re-enters at the
     * opposite edge, at a random position along it.
     */
    public void updateStars()
    {
        for(int i=0;i<10;i++)
        {
            if(fgStarsX[i]<0||fgStarsX[i]>gameWidth||fgStarsY[i]<0||fgStarsY[i]>gameHeight)
            {
                fgStarsDeltaX[i] = starDeltas[starDeltaCount++];
                if(starDeltaCount==40)starDeltaCount=0;
                fgStarsDeltaY[i] = starDeltas[starDeltaCount++];
                if(starDeltaCount==40)starDeltaCount=0;
                int random = getRandom(5);
                fgStarsX[i] = halfGameWidth + (fgStarsDeltaX[i] * -1) * random;
                fgStarsY[i] = halfGameHeight + (fgStarsDeltaY[i] * -1) * random;
            }
            else
            {
                fgStarsX[i] -= fgStarsDeltaX[i];
                fgStarsY[i] -= fgStarsDeltaY[i];
            }
            if(bgStarsX[i]<0)
            {
                bgStarsX[i] = gameWidth;
                bgStarsY[i] = getRandom(gameHeight);
            }
            else if(bgStarsX[i]>gameWidth)
            {
                bgStarsX[i] = 0;
                bgStarsY[i] = getRandom(gameHeight);
            }
            else if(bgStarsY[i]<0)
            {
                bgStarsX[i] = getRandom(gameWidth);
                bgStarsY[i] = gameHeight;
            }
            else if(bgStarsY[i]>gameHeight)
            {
                bgStarsX[i] = getRandom(gameWidth);
                bgStarsY[i] = 0;
            }
            else
            {
                bgStarsX[i] += thisUpdateX;
                bgStarsY[i] += thisUpdateY;
            }
        }
    }
    /**
     * During an emergency warp, moves the station one pixel per tick opposite to the steering
     * direction. It docks when the station is within one pixel of the centre horizontally and
     * exactly centred vertically (x 87 to 89, y 40), and it wraps around beyond margins of 30 and
     * 40 pixels.
     */
    public void updateDock()
    {
        thisUpdateX=0;
        thisUpdateY=0;
        if(rechargeShip&&!docked)
        {
            moveDir=newMoveDir;
            switch (moveDir) {
                case 1:
                    thisUpdateY++;
                    break;
                case 2:
                    thisUpdateX--;
                    break;
                case 3:
                    thisUpdateY--;
                    break;
                case 4:
                    thisUpdateX++;
                    break;
                default:
                    break;
			}
            stationX += thisUpdateX;
            stationY += thisUpdateY;
            if((stationX == halfGameWidth-1||stationX == halfGameWidth||stationX == halfGameWidth+1)&&stationY == halfGameHeight)
            {
                docked=true;
            }
            if(stationX>gameWidth+30)
            {
                stationX=-30;
            }
            if(stationX<-30)
            {
                stationX=gameWidth+30;
            }
            if(stationY>gameHeight+40)
            {
                stationY=-40;
            }
            if(stationY<-40)
            {
                stationY=gameHeight+40;
            }
        }
    }
	/**
	 * Destroys a sprite. It adds three debris pieces, except for enemy torpedoes or when fewer
	 * than four slots remain, and an explosion sized by distance band and centred on the sprite.
	 * It gives the explosion 8 and the sprite 3 as removeSelfTime, scores the sprite, counts a
	 * kill for non-torpedoes and queues the explosion sound.
	 */
	private void addExplosion(int sprite_num)
	{
	    if(sprite_container[sprite_num].type!=119&&sprite_count<=MAX_SPRITE-4)
	    {
		    addObject(104,sprite_container[sprite_num].xPos+((sprite_container[sprite_num].getCurrentWidth()-10)/2),sprite_container[sprite_num].yPos+((sprite_container[sprite_num].getCurrentHeight()-10)/2), sprite_container[sprite_num].depth -2, 1000);
		    addObject(104,sprite_container[sprite_num].xPos+((sprite_container[sprite_num].getCurrentWidth()-10)/2),sprite_container[sprite_num].yPos+((sprite_container[sprite_num].getCurrentHeight()-10)/2), sprite_container[sprite_num].depth -2, 1000);
		    addObject(104,sprite_container[sprite_num].xPos+((sprite_container[sprite_num].getCurrentWidth()-10)/2),sprite_container[sprite_num].yPos+((sprite_container[sprite_num].getCurrentHeight()-10)/2), sprite_container[sprite_num].depth -2, 1000);		        
	    }
		switch(sprite_container[sprite_num].getCurrentDist())
		{
		case 0:
			// Centring subtracts the explosion frame size from the sprite's size: a sprite 27
			// pixels wide in band 0 gets x = xPos + (27 - 122) / 2 = xPos - 47.
			addObject(100,sprite_container[sprite_num].xPos+((sprite_container[sprite_num].getCurrentWidth()-122)/2),
			                 sprite_container[sprite_num].yPos+((sprite_container[sprite_num].getCurrentHeight()-56)/2), sprite_container[sprite_num].depth -1, 1000);
			break;
		case 1:			
			addObject(101,sprite_container[sprite_num].xPos+((sprite_container[sprite_num].getCurrentWidth()-73)/2),
			                 sprite_container[sprite_num].yPos+((sprite_container[sprite_num].getCurrentHeight()-34)/2), sprite_container[sprite_num].depth -1, 1000);
			break;
		case 2:
			addObject(102,sprite_container[sprite_num].xPos+((sprite_container[sprite_num].getCurrentWidth()-43)/2),
			                 sprite_container[sprite_num].yPos+((sprite_container[sprite_num].getCurrentHeight()-20)/2), sprite_container[sprite_num].depth -1, 1000);
			break;
		}
		if (sprite_count <= MAX_SPRITE) {		
		    // The newest sprite is the explosion just added, so this sets how long it lasts.
		    sprite_container[sprite_count - 1].removeSelfTime = 8;
		}
		addScore(sprite_num);
		// removeSelfTime -1 marks a sprite that is not dying; once it changes, the attack and hit
		// code skips the sprite.
		sprite_container[sprite_num].removeSelfTime = 3;
		if(sprite_container[sprite_num].type!=119&&sprite_container[sprite_num].type!=120)kills++;
		soundQue[2] = 'd';
	}

	/**
	 * Advances one game tick in a fixed order: tick counter and level-completion check, player
	 * weapons and movement, stars, each sprite's update, AI and hits, the removal sweep, spawning,
	 * energy regeneration, status messages and finally the queued sounds. Any Error or Exception
	 * ends the tick early and is swallowed, so the next tick starts from whatever state was
	 * reached.
	 */
	public void updateSector()
	{
		try
		{
			try
			{
			thisUpdateX=0;
			thisUpdateY=0;			
			if(gameTic==8)
			{
				gameTic=1;
			}
			else
			{
				gameTic++;
			}
			// Once the level's kill target is met, levelComplete counts up one per tick, and at 50
			// the warp out starts with gameOverTime 55. On level 1, the tenth kill is followed 50
			// ticks later by the warp.
			if(kills>=KILLS[currentLevel-1]&&levelComplete>=50&&!enterWarp)
			{
				gameOverTime=55;
				enterWarp=true;
				docked=false;
			}
			if(kills>=KILLS[currentLevel-1]&&levelComplete<50)levelComplete++;
			// Player input and weapons act only during combat.
			if(!enterWarp&&levelComplete==0)
			{
	    	        moveDir=newMoveDir;
	    	        if(tractor_fired)
	    	        {
	    		     // The tractor beam costs one weapon point per tick and switches itself off at
	    		     // zero.
	    		     if(weapons<=0)
	    		     {
	    		        tractor_fired=false;
	    		     }
	    		     else weapons--;
	    		}
	    	        // A phaser shot: weapon_time 1 queues the sound and becomes 2, then counts 3,
	    	        // 4 and 5. Damage applies while the count is below 4, which is on two ticks,
	    	        // and at 5 the shot ends, costs 5 weapon points and moves to the next bank.
	    	        if(phaser_fired)
	    	        {
	    			   if(weapon_time==1)
	    			   {
	    			      soundQue[0] = 'b';
				      weapon_time++;
	    			   }
	    		       else if(weapon_time==5)
	    		       {
	    		           phaser_fired=false;
	    		           weapon_time=0;
	    		           if(phaser_bank==4)phaser_bank = 1;
	    		           else phaser_bank++;
	    		           weapons -= 5;
	    		       }
	    		       else weapon_time++;
	    		   }
	    	        // A torpedo launches on the first tick from the bottom centre, at x = 80,
	    	        // moving up 2 per tick; the cooldown then counts to 5.
	    	        if(photon_fired)
	    	    		{
	    			   if(weapon_time==1)
	    			   {
	    			       soundQue[0] = 'c';
	    			       addObject(121, halfGameWidth - 8, gameHeight - 5, 0, 1000);
				      sprite_container[sprite_count-1].deltaY = -2;
	    			       weapon_time++;
	    			   }
	    			   else if(weapon_time==5)
	    			   {
	    			       photon_fired=false;
	    			       weapon_time=0;
	    			   }
	    			   else
	    			   weapon_time++;
	    		    }
	    	        if(quantum_fired)
	    	    		{
	    			   if(weapon_time==1)
	    			   {
	    			       soundQue[0] = 'c';
	    			       addObject(122, halfGameWidth - 8, gameHeight - 5, 0, 1000);
				      sprite_container[sprite_count-1].deltaY = -2;
	    			       weapon_time++;
	    			   }
	    			   else if(weapon_time==5)
	    			   {
	    			       quantum_fired=false;
	    			       weapon_time=0;
	    			   }
	    			   else
	    			   weapon_time++;
	    		    }		    
	    	        // The world shifts 6 pixels per tick opposite to the steering; the same shift
	    	        // is applied to sprites and background stars below.
	    	        switch (moveDir) {
				case 1:
				    yoffset+=6;
	    					thisUpdateY+=6;					
				    break;
				case 2:
				    xoffset-=6;
	    					thisUpdateX-=6;
				    break;
				case 3:
					yoffset-=6;
	    					thisUpdateY-=6;
					break;
				case 4:
				    xoffset+=6;
	    					thisUpdateX+=6;
					break;
				default:
				    break;
			}
	    		// Wrapping at a full tile keeps the nebula offsets inside the range that paint
	    		// tiles for.
	    		if(xoffset>=gameWidth||xoffset<=gameWidth*-1)xoffset=0;
	    		if(yoffset>=gameHeight||yoffset<=gameHeight*-1)yoffset=0;
			}
			
			updateStars();
			if(sprite_count!=0)
			{
				for(int i=0;i<sprite_count;i++)
				{
					sprite_container[i].updateSelf();
					// A ship whose box contains the view centre gains lockCount each tick, and the
					// second such tick sets targetLocked.
					if(sprite_container[i].xPos<halfGameWidth&&sprite_container[i].yPos<halfGameHeight&&sprite_container[i].xPos+sprite_container[i].getCurrentWidth()>halfGameWidth&&sprite_container[i].yPos+sprite_container[i].getCurrentHeight()>halfGameHeight)
					{
						if((sprite_container[i].type>=97&&sprite_container[i].type<=99)||(sprite_container[i].type==103)||(sprite_container[i].type==105)||(sprite_container[i].type==106))
						{
							if(sprite_container[i].lockCount++ == 1)
							{
								targetLocked=true;
							}
						}
					}
					// Scorpions change drift on ticks 3 and 6 of each 8 and warbirds on tick 4,
					// except at depth 0.
					if(((sprite_container[i].type==97&&sprite_container[i].depth!=0&&(gameTic == 3||gameTic == 6))||
				   (sprite_container[i].type==98&&sprite_container[i].depth!=0&&(gameTic == 4))))
					{
						sprite_container[i].deltaX = shipDeltas[shipDeltaCount++];
						if(shipDeltaCount==40)shipDeltaCount=0;
						sprite_container[i].deltaY = shipDeltas[shipDeltaCount++];
						if(shipDeltaCount==40)shipDeltaCount=0;
					}
					// A scorpion or warbird whose centre lies within 15 pixels of the crosshair on
					// both axes is held by the tractor beam. It is pulled 1 pixel per tick toward
					// the centre, is not moved with the world, and skips its attack code this
					// tick.
					if(tractor_fired&&(sprite_container[i].type==97||sprite_container[i].type==98)
					&&sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2)>halfGameWidth-15&&sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2)<halfGameWidth+15&&sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2)>halfGameHeight-15&&sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2)<halfGameHeight+15)
					{
						// the tractor beam pulls the ship towards the crosshair
						if(sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2)>halfGameWidth-15&&sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2)<halfGameWidth)
						{
							sprite_container[i].lockDepth = true;
							sprite_container[i].xPos++;
						}
						else if(sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2)<halfGameWidth+15&&sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2)>halfGameWidth)
						{
							sprite_container[i].lockDepth = true;								
							sprite_container[i].xPos--;
						}
						if(sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2)>halfGameHeight-15&&sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2)<halfGameHeight)
						{
							sprite_container[i].lockDepth = true;
							sprite_container[i].yPos++;
						}
						else if(sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2)<halfGameHeight+15&&sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2)>halfGameHeight)
						{
							sprite_container[i].lockDepth = true;
							sprite_container[i].yPos--;
						}
						else
						{
							// lockDepth is cleared when the sprite's centre lies exactly on the
							// horizontal centre line.
							sprite_container[i].lockDepth = false;
						}
					}
					else
					{
						// Every sprite not held by the beam moves with the world, then acts by
						// type.
						sprite_container[i].xPos+=thisUpdateX;
						sprite_container[i].yPos+=thisUpdateY;
						switch (sprite_container[i].type)
						{
							case 97:
							    sprite_container[i].lockDepth = false;
								// A scorpion attacks only at depth 0 and only when no enemy beam
								// is active. Shields drop by SCORPION_PHASER + level - 1, the view
								// shakes for 5 frames, and if shields reach 0 the 30-step
								// game-over countdown starts.
								if (sprite_container[i].removeSelfTime == -1&&!enterWarp&&levelComplete==0) {
							    if (sprite_container[i].depth == 0 && !enemyPhaser_fired && shields>0) {
								enemyPhaser_fired = true;
								enemyPhaserTime=1;
								enemyPhaser[0]=sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2);
								enemyPhaser[1]=sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2);
								shields -= SCORPION_PHASER + (currentLevel - 1);
								shipDamaged = 5; 
								if (shields <= 0) gameOverTime=30;										 
				    					    soundQue[1] = 'b';									
							    }
							}
								break;
							case 98:
					                    case 99:
							    sprite_container[i].lockDepth = false;
							    // Scimitar death: each tick the ship stops, keeps its depth at 2
							    // or more and spawns a small explosion at a random point on
							    // itself. At 30 the full explosion runs, which also scores the
							    // ship and counts the kill.
							    if(scimitarDeathTime>0&&sprite_container[i].type==99)
							    {
							        if(scimitarDeathTime==30)
							        {
							            addExplosion(i);
							            scimitarDeathTime++;
							            break;
							        }
							        if(scimitarDeathTime>0)scimitarDeathTime++;
							        if(sprite_container[i].depth<2) sprite_container[i].depth = 2;
							        sprite_container[i].deltaX=0;
							        sprite_container[i].deltaY=0;
							        addObject(108,sprite_container[i].xPos+getRandom(sprite_container[i].getCurrentWidth()),sprite_container[i].yPos+getRandom(sprite_container[i].getCurrentHeight()),sprite_container[i].depth - 1,1000);
							    }
							    else if (sprite_container[i].removeSelfTime == -1&&!enterWarp&&levelComplete==0) 
							    {
								// Warbird and scimitar attack. At depth 15 (11 for the scimitar) a
								// torpedo is launched toward the crosshair unless enemyFire is
								// already set; at depth 14 (10) enemyFire is cleared again; at
								// depth 0 the ship fires its phaser if no beam is active.
								if(!(sprite_container[i].depth==15||(sprite_container[i].depth==11&&sprite_container[i].type==99))||enemyFire||shields<=0)
								{
							    		if(!(sprite_container[i].depth==14||(sprite_container[i].depth==10&&sprite_container[i].type==99)))
							    		{
							    			        if(sprite_container[i].depth==0&&!enemyPhaser_fired) 
							    			        {
								            	            enemyPhaser_fired = true;
								            	            enemyPhaserTime=1;
								            	            enemyPhaser[0]=sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2);
								            	            enemyPhaser[1]=sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2);
								            	            if (sprite_container[i].type == 98)
							            				    shields -= WARBIRD_PHASER + (currentLevel - 1);
							            			        else 
								    			        shields -= SCIMITAR_PHASER + (currentLevel - 1);
								    			        shipDamaged = 5;
								    			        if (shields <= 0) gameOverTime=30;
					    					    			soundQue[1] = 'b';
								    		        }
							    			}
							    			else
							    			{
							    				enemyFire = false;
							    			}
							    		}
							    		else
							    		{
							    			enemyFire=true;
							    			// The torpedo starts at the ship's centre and depth
							    			// and moves one pixel per tick toward the view centre
							    			// on each axis.
							    			addObject(119,sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2),sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2),sprite_container[i].depth,1);
							    			if(sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2)>halfGameHeight)sprite_container[sprite_count-1].deltaY = -1;
							    				else sprite_container[sprite_count-1].deltaY = 1;
							    			if(sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2)>halfGameWidth)sprite_container[sprite_count-1].deltaX = -1;
							    				else sprite_container[sprite_count-1].deltaX = 1;
								    		soundQue[1] = 'c';
							    		}
							    }
							break;
							
							// Close explosion: it advances in 122-pixel frames and, when the timer
							// reaches 3, switches to the bigexpc strip from offset 0.
							case 100:
									if(sprite_container[i].timer<3)
									{
										sprite_container[i].specialOffset = 122*sprite_container[i].timer;
									}
								
								if(sprite_container[i].timer == 3) 
								{
                                    sprite_container[i].spriteImage = bigexpc;
                                    sprite_container[i].specialOffset = 0;
								}
								else sprite_container[i].specialOffset+=122;
								break;
							// The frame offset is the width times the timer; the small explosion
							// also removes itself when its timer reaches actionTime.
							case 101:
							case 102:
							case 107:
							case 108:
									if(sprite_container[i].type==108)
									{
										if(sprite_container[i].timer == sprite_container[i].actionTime)sprite_container[i].removeSelfTime = 0;
									}
								sprite_container[i].specialOffset = sprite_container[i].getCurrentWidth()*sprite_container[i].timer;
								break;
							case 103:
                    					case 105:
							   // Decloaking ships: on timer 3, 6, 9 and 12 the frame moves
							   // forward, and on every third tick after 45 it moves back. At 32
							   // the ship fires its phaser, and at actionTime it leaves.
							   if (sprite_container[i].removeSelfTime == -1&&!enterWarp&&levelComplete==0) 
							   {
								if(sprite_container[i].timer==sprite_container[i].actionTime)
								{
									sprite_container[i].removeSelfTime = 0;
									break;
								}
								else if(sprite_container[i].timer<15&&sprite_container[i].timer%3==0&&sprite_container[i].timer!=0)
								{
									sprite_container[i].specialOffset+=sprite_container[i].width;
								}
								else if(sprite_container[i].timer>45&&sprite_container[i].timer%3==0&&sprite_container[i].timer!=0)
								{
									sprite_container[i].specialOffset-=sprite_container[i].width;
								}
						                if(sprite_container[i].timer==32) 
						                {
						                    enemyPhaser_fired = true;
								    enemyPhaserTime=1;
								    enemyPhaser[0]=sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2);
								    enemyPhaser[1]=sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2);
								    shields -= WARBIRD_PHASER + (currentLevel - 1);
								    shipDamaged = 5; 
								    if (shields <= 0) gameOverTime=30;										 
				    					    soundQue[1] = 'b';
				    			            }
				    			       }
								break;
							case 104:
							case 119:
							case 120:
									// Torpedoes and debris step through a strip with 16-pixel
									// steps per distance band and a (width - 1) stride per timer
									// tick. A type 119 or 120 sprite reaching depth 0 costs
									// ENEMY_TORP + level - 1 shields and a 10-frame shake. During
									// warp all of these are removed; after a won level only debris
									// keeps animating.
									if(!enterWarp&&(levelComplete==0||sprite_container[i].type==104))
									{
									       switch(sprite_container[i].getCurrentDist())
									       {
									           case 0:
									               sprite_container[i].specialOffset = (sprite_container[i].getCurrentWidth()-1)*sprite_container[i].timer;
									               break;
									           case 1:
									               sprite_container[i].specialOffset = 16+((sprite_container[i].getCurrentWidth()-1)*sprite_container[i].timer);
									               break;
									           case 2:
									               sprite_container[i].specialOffset = 32+((sprite_container[i].getCurrentWidth()-1)*sprite_container[i].timer);
									               break;
									       }
								       if(sprite_container[i].depth==0&&sprite_container[i].type!=104)
								       {
								           shields-=ENEMY_TORP+(currentLevel-1);
								           shipDamaged = 10;
								           sprite_container[i].removeSelfTime = 0;
								           if(shields<=0)gameOverTime=30;
									   soundQue[2] = 'd';
								       } 
									   break;
								    }
								    else sprite_container[i].removeSelfTime = 0;
								    break;
							// Fully cloaked ship: it launches a torpedo at timer 1, fires its
							// phaser at 30 and 40 and leaves at actionTime. Phasers never damage
							// it.
							case 106:
                                if (sprite_container[i].removeSelfTime == -1&&!enterWarp&&levelComplete==0) 
							    {										
									if(sprite_container[i].timer==sprite_container[i].actionTime)
									{
										sprite_container[i].removeSelfTime = 0;
										break;
									}
									if(sprite_container[i].timer == 1)
									{
								        enemyFire=true;
								        addObject(119,sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2),sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2),sprite_container[i].depth,1);
								        if(sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2)>halfGameHeight)sprite_container[sprite_count-1].deltaY = -1;
								        	else sprite_container[sprite_count-1].deltaY = 1;
								        if(sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2)>halfGameWidth)sprite_container[sprite_count-1].deltaX = -1;
								        	else sprite_container[sprite_count-1].deltaX = 1;
								        soundQue[2] = 'c'; 
		    							break; 
									}
									else if(sprite_container[i].timer==30||sprite_container[i].timer==40) 
									{ 
										enemyPhaser_fired = true;
										enemyPhaserTime=1;
										enemyPhaser[0]=sprite_container[i].xPos+(sprite_container[i].getCurrentWidth()/2);
										enemyPhaser[1]=sprite_container[i].yPos+(sprite_container[i].getCurrentHeight()/2);
										shields -= WARBIRD_PHASER + (currentLevel - 1);
										shipDamaged = 5; 
										if (shields <= 0)
                                            gameOverTime=30; 
										soundQue[1] = 'b';
				    						break; 
									}
							    }
								break;
							case 121:
							case 122:
									// Player torpedoes are dropped once a won level starts its
									// warp. Otherwise they pick a frame by distance band like
									// enemy torpedoes, using the current width as the band step.
									if(enterWarp&&levelComplete!=0){sprite_container[i].removeSelfTime = 0;break;}
									       switch(sprite_container[i].getCurrentDist())
									       {
									           case 0:
									               sprite_container[i].specialOffset = (sprite_container[i].getCurrentWidth()-1)*sprite_container[i].timer;
									               break;
									           case 1:
									               sprite_container[i].specialOffset = sprite_container[i].getCurrentWidth()+((sprite_container[i].getCurrentWidth()-1)*sprite_container[i].timer);
									               break;
									           case 2:
									               sprite_container[i].specialOffset = sprite_container[i].getCurrentWidth()*2+((sprite_container[i].getCurrentWidth()-1)*sprite_container[i].timer);
									               break;
									       }
									       // torpedoes home in on the locked target
									       if(targetLocked)
									       {
									           // For each locked sprite, the torpedo takes that
									           // sprite's depth once lockDepth is set, and sets
									           // lockDepth when within 2 depth levels. On each axis
									           // it adds 1 to its speed when within 2 pixels of the
									           // target's centre, otherwise 2; its own centre is
									           // taken as 8 pixels into its 16-pixel sprite.
									           for(int j=0;j<sprite_count;j++)
									           {
									               if(sprite_container[j].lockCount>0)
									               {
									                   if(sprite_container[i].lockDepth)
									                   {
									                       sprite_container[i].depth = sprite_container[j].depth;
									                   }
									                   else if(sprite_container[j].depth == sprite_container[i].depth || (sprite_container[j].depth<=sprite_container[i].depth+2&&sprite_container[j].depth>=sprite_container[i].depth-2))
									                   {
									                       sprite_container[i].lockDepth = true;
									                   }										 
									                   if(Math.abs((sprite_container[i].xPos+8)-(sprite_container[j].xPos+(sprite_container[j].getCurrentWidth()/2)))<=2)
									                   {
									                       if((sprite_container[i].xPos+8)<(sprite_container[j].xPos+(sprite_container[j].getCurrentWidth()/2)))sprite_container[i].deltaX++;
									                           else sprite_container[i].deltaX--;
									                   }
									                   else
									                   {
									                       if((sprite_container[i].xPos+8)<(sprite_container[j].xPos+(sprite_container[j].getCurrentWidth()/2)))sprite_container[i].deltaX+=2;
									                           else sprite_container[i].deltaX-=2;
									                   }
									                   if(Math.abs((sprite_container[i].yPos+8)-(sprite_container[j].yPos+(sprite_container[j].getCurrentHeight()/2)))<=2)
									                   {
									                       if((sprite_container[i].yPos+8)<(sprite_container[j].yPos+(sprite_container[j].getCurrentHeight()/2)))sprite_container[i].deltaY++;
									                           else sprite_container[i].deltaY--;
									                   }
									                   else
									                   {
									                       if((sprite_container[i].yPos+8)<(sprite_container[j].yPos+(sprite_container[j].getCurrentHeight()/2)))sprite_container[i].deltaY+=2;
									                           else sprite_container[i].deltaY-=2;
									                   }										 
									            }
									        }
									    }
									break;
							default:
								break;
						}
					}
					// Phaser hits, on the two live ticks of a shot, strike any ship or torpedo of
					// type 119 or 120 under the crosshair that is not already dying. Type 105 and
					// a living 99 lose from the pool, type 106 is immune, and the rest lose their
					// own hitpoints and explode at 0. A surviving target shows a shield-hit flash
					// at the crosshair for 3.
					if(phaser_fired&&weapon_time<4&&!enterWarp&&levelComplete==0)
					{
						if(sprite_container[i].xPos<halfGameWidth&&sprite_container[i].yPos<halfGameHeight&&sprite_container[i].xPos+sprite_container[i].getCurrentWidth()>halfGameWidth&&sprite_container[i].yPos+sprite_container[i].getCurrentHeight()>halfGameHeight)
						{
							if((sprite_container[i].type>=97&&sprite_container[i].type<=99)
							|| (sprite_container[i].type>=119&&sprite_container[i].type<=120)
							|| (sprite_container[i].type==103) || (sprite_container[i].type==105)
							|| (sprite_container[i].type==106))
							{
								if(sprite_container[i].removeSelfTime == -1)
								{
									if(sprite_container[i].type == 105
									|| (sprite_container[i].type==99&&scimitarDeathTime==0))
									{
										scimitarHitpoints-=DAMAGE_PHASER;
										if(scimitarHitpoints<=0)
									    {
										scimitarDeathTime = 1;
									    }
									    else
									    {
									    	addObject(107,halfGameWidth-6,halfGameHeight-6,sprite_container[i].depth-1,1000);
											if (sprite_count <= MAX_SPRITE) sprite_container[sprite_count-1].removeSelfTime = 3;
										}
									}
									else if(sprite_container[i].type != 106
									&& (sprite_container[i].type!=99||scimitarDeathTime<=0))
									{
										    sprite_container[i].hitpoints -= DAMAGE_PHASER;
										if(sprite_container[i].hitpoints<=0)addExplosion(i);
										else
										{
											addObject(107,halfGameWidth-6,halfGameHeight-6,sprite_container[i].depth-1,1000);
											if (sprite_count <= MAX_SPRITE) sprite_container[sprite_count-1].removeSelfTime = 3;
										}
									}
								}
							}
						}
					}			

					// torpedo hits on ships at the same depth
					if((sprite_container[i].type>=97&&sprite_container[i].type<=99)||(sprite_container[i].type==103)||(sprite_container[i].type==105)||(sprite_container[i].type==106))
					{
						// Skips ships that are already dying, and all hits during warp or after
						// the level is won.
						if(sprite_container[i].removeSelfTime != -1||levelComplete!=0||enterWarp)continue;						
						for (int j = 0; j < sprite_count; j++) {
						if ((sprite_container[j].lockDepth)&&(sprite_container[j].isCollidingWith(sprite_container[i]))&&(sprite_container[i]!=sprite_container[j]))
						{
								// A sprite with lockDepth set that overlaps this ship at the same
								// depth hits it. Ordinary ships lose DAMAGE_TORP, so one hit
								// destroys a warbird; types 99 and 105, and 106 while the scimitar
								// lives, lose it from the pool instead. The hitting sprite is
								// removed.
								if(sprite_container[i].depth==sprite_container[j].depth)
								{
								    if(sprite_container[i].type != 105 && sprite_container[i].type != 99
								    && (sprite_container[i].type != 106 || scimitarDeathTime != 0))
								    {
								        sprite_container[i].hitpoints -= DAMAGE_TORP;
								        if(sprite_container[i].hitpoints<=0)addExplosion(i);
								        sprite_container[j].removeSelfTime = 0;
								    }
								    else
								    {
								    scimitarHitpoints-=DAMAGE_TORP;
								    if(scimitarHitpoints<=0)scimitarDeathTime = 1;
								        sprite_container[j].removeSelfTime = 0;
								    }
								}
						}			
					}
				}
			}
			}
			// Removal sweep: a sprite whose removeSelfTime is 0 leaves the array. If it was
			// locked, every lockDepth is cleared and targetLocked is dropped, so torpedoes stop
			// homing. After a removal the index steps back, because the next sprite has shifted
			// into this slot.
			if(sprite_count!=0)
			{
			   for(int i=0;i<sprite_count;i++)
			   {
					if(sprite_container[i].removeSelfTime==0)
					{						
						if(sprite_container[i].lockCount>0)
						{
						    for(int j=0;j<sprite_count;j++)
						    {
						        if(sprite_container[j].lockDepth)
						        {
						            sprite_container[j].lockDepth = false;
						        }
						    }
						    targetLocked=false;
						}
						if(i==sprite_count)
						{
							removeSingleSprite(i);
						}
				        else
						{
					        removeSingleSprite(i);
					        i--;
				        }
					}
				}
			}
			// Spawning on the levels before LAST_LEVEL, once the warp-in has ended. A new ship
			// appears after the ship travels more than 50 - 4 * level pixels or after 40 - 2 *
			// level ticks. On level 1 that is 48 pixels (8 moving ticks at 6 each) or 38 ticks
			// standing still.
			if(!enterWarp&&levelComplete==0&&enterSectorTime<=0&&currentLevel!=LAST_LEVEL)
			{
	    	        
	    	        if((totalMoved>50-(currentLevel*4)||spawnTic>=40-(currentLevel*2))&&shields>0)
	    	          {
	        			spawnTic=0;
	        			totalMoved=0;				       
					     // RATIOS is indexed by currentLevel - 1, like KILLS, so level 1
					     // uses 70: a 70% chance of a scorpion. Otherwise a warbird or a
					     // decloaking ship is chosen with equal odds.
					     if(getRandom(100)<RATIOS[currentLevel - 1])
	        			{
	        				// Scorpions and warbirds appear at least 33 pixels from the sides and
	        				// 20 from the top and bottom; decloaking ships appear at least 10
	        				// pixels from each edge.
	        				addObject(97,33+getRandom(gameWidth-66),20+getRandom(gameHeight-40),0,0);
	        			}
	        			else if(getRandom(2)==1)
				        addObject(98,33+getRandom(gameWidth-66),20+getRandom(gameHeight-40),0,0);
				    else
				           addObject(103,10+getRandom(gameWidth-20),10+getRandom(gameHeight-20),0,0);
	              }
				totalMoved+=Math.abs(thisUpdateX+thisUpdateY);
				spawnTic++;
			}
			else if(!enterWarp&&levelComplete==0&&enterSectorTime<=0&&currentLevel==LAST_LEVEL)
			{
			    if((sprite_count==0&&spawnTic>=40))
				{
			        spawnTic=0;
			        if(scimitarHitpoints>95)
			        {
				     addObject(106,33+getRandom(gameWidth-66),20+getRandom(gameHeight-40),0,0);
			        }
			        else if(scimitarHitpoints>75)
			        {
				     addObject(105,10+getRandom(gameWidth-20),10+getRandom(gameHeight-20),0,0);
			        }
			        else
			        addObject(99,10+getRandom(gameWidth-20),10+getRandom(gameHeight-20),0,0);				
				}
				else spawnTic++;
			}
			// Regenerates one point of the selected meter every fifth tick, capped at 100, while
			// the ship has shields and is not warping.
			if(energyCounter>=4&&shields>0&&!enterWarp)
			{
			        if(energySelect==1)
			        {
			    	     if(weapons<100) weapons++;
			        }
			        else
			        {
			    	     if(shields<100) shields++;
			        }
			        energyCounter = 0;
			}
			else
			{
				energyCounter++;
			}
			// When no message is showing, picks one in priority order. First comes the emergency
			// warning with the klaxon, below 10 shields and undocked. Next is the torpedo hint,
			// while a lock is held and msgString still holds its initial empty text. Then comes
			// the divert suggestion, and last the level of the meter not being recharged when it
			// stands at 0, 10, 20 or 30.
			if(showMsgTime<=0&&!enterWarp&&levelComplete<=0)
			{
			if(shields<10&&!docked)
			{
				soundQue[0] = 'a';
				showMsgTime = 10;
				msgString = strings.msgEmergency;
			}
			else if(targetLocked&&msgString == "")
			{
			    showMsgTime = 20;
				msgString = strings.msgTorpedos;
			}
			else if((energySelect==1&&weapons>shields&&shields<30)||(energySelect==2&&weapons<shields&&weapons<30))
			{
			    // With energySelect 1, 80 weapons and 25 shields, the divert suggestion appears.
			    showMsgTime=10;
			    msgString = strings.msgEnergyDivert;
			}
			else if((energySelect==1&&shields/10<4&&shields%10==0))
			{
			    showMsgTime=10;
			    msgString = strings.generatorShields+((shields/10)+strings.generatorShields2);
			}
			else if((energySelect==2&&weapons/10<4&&weapons%10==0))
			{
			    showMsgTime=10;
			    msgString = strings.generatorWeapons+((weapons/10)+strings.generatorShields2);
			}
			}
			if(sprite_count>0&&alertTime==0 && screenType != screen_newsector )alertTime = 1;
			// Sounds are played last, after every queue write in the tick.
			doSounds();
			}
			catch(Error e){};
		}
		catch(Exception e){};
	}
	
	/**
	 * Ends the game from the continue prompt. It stops the game task and goes through
	 * screen_startmenu, whose paint records the high score and resets the game.
	 */
	public void EndGame()
    {
    	menuSelect = 0;
		try {
			scrolltimertask.cancel();
		} catch (Exception e) {

		}
		screenType = screen_startmenu;
		repaint();
    }	
}
