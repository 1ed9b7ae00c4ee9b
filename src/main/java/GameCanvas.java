/*
 * Runs the whole game on one full-screen canvas: the byte field state chooses, inside paint,
 * whether to draw a splash, build an LCDUI menu or form, run one gameplay frame, or save and
 * upload scores. Key events and command callbacks mostly just change state and the flags that
 * paint reads, so a transition takes effect on the next repaint. During play each paint updates
 * speed, fuel, clock and altitude, spawns enemies into a 20-slot staging array, moves those that
 * reach the view into a list of at most three active enemies, then draws the frame and checks the
 * level goal. Scores and the best finished level are kept in a record store of three records: two
 * six-row high score tables, each row ten characters (a three-digit kill count plus a
 * seven-character name), and a single-digit best level.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The same object is the CommandListener for every List and Form it builds, so commandAction tells
 * screens apart by comparing the Displayable against its own fields. Being a FullCanvas, it shows
 * no command bar, and the soft keys reach keyPressed as the raw negative key codes declared below.
 */
public class GameCanvas extends FullCanvas implements CommandListener {

	/**
	 * Size of the enemySlots staging array. spawnEnemy fills only the first null slot, so at most
	 * 20 enemies can wait off screen at once.
	 */
	static final int MAX_ENEMIES = 20;

	/**
	 * Both offsets are computed in the constructor as (screen size - 128) / 2, which is zero for
	 * the default 128 by 128 screen.
	 */
	public int offsetX, offsetY;
	private Display display;

	public TemplateMIDlet midlet = null;

	public static final String EMPTY = "";
	/**
	 * clearScreen, the clip reset in drawClippedImage and the back buffer size use these, while
	 * the sprite coordinates used throughout are fixed numbers laid out for a 128 by 128 screen.
	 */
	public int screenWidth = 128;
	public int screenHeight = 128;

	// State constants--------------------------------------------------------------
	protected static final byte STATE_33 = 33;
	protected static final byte STATE_28 = 28;

	protected static final byte STATE_24 = 24;

	protected static final byte STATE_30 = 30;

	protected static final byte STATE_29 = 29;

	protected static final byte STATE_31 = 31;

	protected static final byte STATE_23 = 23;
	protected static final byte STATE_22 = 22;
	protected static final byte STATE_21 = 21;

	// ****************Commands***************************************************************

	Command cancelCommand;
	Command confirmCommand;
	Command backCommand;
	Command backRecordCommand;
	Command backLevelCommand;
	Command backModeCommand;
	Command okCommand;
	Command backAboutCommand;
	Command confirmMessageCommand;
	Command cancelHighScoreCommand;
	Command backSettingsCommand;

	// ***************Level constants and variables***********************************************
	public byte level = 1; // variables for the levels
	public byte difficulty = 0;
	public byte healthLevel = 0;

	// Player variables--------------------------------------------------------------
	public boolean missileIncoming = false;
	public boolean bulletsIncoming = false;
	/**
	 * Kept between 500 and 2000 by adjustAltitude; diving while it would drop below 500 sends play
	 * to STATE_13, the game over screen.
	 */
	public int altitude = 1500; // Altitude shown in the panel
	/**
	 * Kept between 300 and 800 by updateSpeed. It sets the enemy step size, the fuel drain
	 * interval and, at 500 or less, a shorter spawn delay.
	 */
	public int speed = 500; // Speed shown in the panel
	public int killCount = 0; // no. of enemies killed
	public int destroyedCount = 0; // destroyed plane count in current level
	public int bigKills = 0; // count of ships and emplacements destroyed
	public int markedKills = 0; // count of marked enemies destroyed
	/**
	 * Set by resetLevel from the level number and counted down once per second by tickClock; the
	 * HUD draws both as two-digit fields.
	 */
	public int minutesLeft = 0; // minutes left on the mission clock
	public int secondsLeft = 0; // seconds left on the mission clock
	/**
	 * Set by resetLevel to 8, 12 or 16 by difficulty. A bullet hit costs 2 and a missile hit 4,
	 * and a hit that would leave 0 or less ends the game instead of subtracting.
	 */
	public int health = 0; // player's life
	/**
	 * Set to 20, 40 or 60 by difficulty. Each missile fired with key 3 takes one, and the panel
	 * shows it as two digits.
	 */
	public int missileCount = 0; // number of missiles of this session
	/**
	 * A direction key must be held longer than this many milliseconds, while an attack is
	 * incoming, for keyReleased to count it as an evasive move.
	 */
	static final int EVADE_HOLD_MS = 500;


	// Movement control constants--------------------------------------------------------
	public byte steerDirection = 1;
	public boolean steering = false;
	/**
	 * 0 means banking left and 1 banking right. It picks the mirrored or plain tilted background
	 * and the way the sky and enemies shift.
	 */
	public byte rotateDir = 0;
	boolean changingSpeed = false;
	boolean shotFired = false;

	/**
	 * 0 is set by key 2 or up and lowers groundY and altitude; 1 is set by key 8 or down and
	 * raises them.
	 */
	byte pitchDir = 0;
	boolean pitching = false;
	boolean missileFlying = false;
	/**
	 * Remembered so the main menu List is rebuilt with the last chosen item already selected.
	 */
	byte mainMenuIndex = 0;

	public static final String[] mainMenuItems = { 
		"New Game",
		"Settings", 
		"Help", 
		"High Score", 
		"About", 
		"Quit"
	};

	/**
	 * Set from checkRankUp on the level result screen and read by paintResults to choose between
	 * the rank-up text and the plain kill count.
	 */
	boolean rankUp = false;
	int unusedInt = 0;
	/**
	 * The four evade flags are set by keyReleased when a held direction passes EVADE_HOLD_MS and
	 * are read and cleared by paintGameFrame when it resolves a bullet or missile attack.
	 */
	boolean rightEvaded = false;
	boolean leftEvaded = false;
	public boolean soundOn = true;
	boolean downEvaded = false;
	boolean upEvaded = false;
	/**
	 * True once checkTargetLock has marked an enemy as targeted; key 3 then fires instead of
	 * trying to lock again.
	 */
	boolean targetLocked = false;

	//***************Miscellaneous******************************************************
	private RecordStore recordStore = null;
	public Random random;
	byte levelIndex = 0;
	Form aboutForm;
	Form messageForm;
	Form congratsForm;
	Form spareForm;
	Form overviewForm;
	Form missionForm;
	Form missionsForm;
	Form evasionForm;
	Form keyHelpForm;
	Form nameForm;

	TextField nameField;
	TextField passwordField;

	/**
	 * Per-frame movement step for every enemy, recomputed from speed by updateSpeed: 2 up to 600,
	 * 3 up to 700 and 4 up to 800. Emplacements move one less than this.
	 */
	static byte enemySpeedScale = 2;
	static final Font SMALL_FONT = Font.getFont(0, 0, 8);

	/**
	 * Spawn delay in milliseconds, reloaded from levelDelays on every spawnEnemy call.
	 */
	int levelDelayMs = 3500;

	static final int RED = 0xFF0000;
	static final int WHITE = 0xFFFFFF;

	static final int STATE_NONE = 0;

	/**
	 * Screen point from which the missile animation in paintEnemyExplosion starts.
	 */
	static final int LAUNCH_X = 61;
	static final int LAUNCH_Y = 68;

	/**
	 * The negative codes are the device's direction and soft keys as delivered to a FullCanvas;
	 * the digit keys use their character codes.
	 */
	protected static final byte KEY_DOWN = -2;
	protected static final byte KEY_8 = '8';
	protected static final byte KEY_4 = '4';
	protected static final byte KEY_LEFT = -3;
	protected static final byte KEY_SOFT_LEFT = -6;
	protected static final byte KEY_9 = '9';
	protected static final byte KEY_1 = '1';
	protected static final byte KEY_RIGHT = -4;
	protected static final byte KEY_SOFT_RIGHT = -7;
	protected static final byte KEY_7 = '7';
	protected static final byte KEY_6 = '6';
	protected static final byte KEY_3 = '3';
	protected static final byte KEY_2 = '2';
	protected static final byte KEY_UP = -1;

	protected static final byte STATE_15 = 15;
	protected static final byte STATE_0 = 0;
	protected static final byte STATE_18 = 18;

	protected static final byte STATE_8 = 8;
	protected static final byte STATE_2 = 2;
	protected static final byte STATE_13 = 13;
	protected static final byte STATE_19 = 19;
	protected static final byte STATE_5 = 5;
	protected static final byte STATE_25 = 25;
	protected static final byte STATE_7 = 7;
	protected static final byte STATE_9 = 9;

	protected static final byte STATE_3 = 3;
	protected static final byte STATE_10 = 10;
	protected static final byte STATE_20 = 20;

	protected static final byte STATE_12 = 12;
	protected static final byte STATE_11 = 11;
	protected static final byte STATE_1 = 1;
	protected static final byte STATE_6 = 6;
	protected static final byte STATE_16 = 16;
	protected static final byte STATE_26 = 26;
	protected static final byte STATE_27 = 27;

	protected static final byte STATE_32 = 32;
	byte unusedByte = 0;
	byte unusedByte2 = 0;
	byte unusedByte3 = 0;

	protected static final byte STATE_17 = 17;
	protected static final byte STATE_14 = 14;

	protected static final byte STATE_4 = 4;

	/**
	 * Current screen or phase. keyPressed, commandAction and several update methods only assign
	 * it, and paint acts on the new value the next time it runs.
	 */
	public byte state = 0;

	/**
	 * Three-character kill counts of the six high score rows, kept index for index with
	 * playerNames and filled from highScoreRows.
	 */
	String[] enemyCounts = new String[6];

	/**
	 * Highest level finished in mission mode, stored as record 3. It sets how many entries the
	 * level selection list offers, and 0 blocks the levels mode entirely.
	 */
	byte bestLevel = 0;

	/**
	 * Staging area for spawned enemies that have not yet reached the view; updateEnemies moves
	 * them and clears each slot once the enemy overlaps the view.
	 */
	Enemy[] enemySlots = null;

	/**
	 * Base spawn delay in milliseconds for levels 1 to 8, read with index level - 1, so later
	 * levels spawn faster.
	 */
	static int[] levelDelays = new int[] { 
		3500, 3500, 3000, 3000, 2500, 2500, 2000, 2000
	}; 

	public static final String[] modeItems = { "Mission Mode", "Levels Mode", "Survivor Mode" };

	public static final String[] recordItems = { "Mission Mode", "Survivor Mode" };

	public static final String[] levelNames = { "Level 1", "Level 2", "Level 3", "Level 4", "Level 5",
		"Level 6", "Level 7", "Level 8" };

	public static final String[] highScoreItems = { "Save Record", "Upload Record" };

	public static final String[] settingsItems = { "Sound ", "Vibration" };

	/**
	 * In commandAction index 0 of this list turns sound on and index 1 turns it off; vibrateItems
	 * works the same way for vibration.
	 */
	public static final String[] soundItems = { EMPTY, "Off" };

	public static final String[] vibrateItems = { EMPTY, "Off" };

	List mainMenu;
	List modeList;
	List pauseList;
	List settingsList;
	List soundList;
	List vibrateList;
	List helpList;
	List recordList;
	List levelList;
	List highScoreList;

	/**
	 * 0 is mission mode, 1 levels mode and 2 survivor mode. It picks the high score record (1 or
	 * 2), whether the clock and fuel run, and where the end screens lead.
	 */
	byte modeIndex = 0;
	byte settingsIndex = 0;
	byte soundIndex = 0;
	byte vibrateIndex = 0;
	byte helpIndex = 0;
	byte recordIndex = 0;
	byte highScoreIndex = 0;
	/**
	 * Row the new score was inserted at by insertHighScore; the name form writes the entered name
	 * into playerNames at this row.
	 */
	int rankIndex;

	/**
	 * True when the settings or help menus were opened from the main menu, so their Back goes to
	 * the main menu; false when opened from the pause list, so Back returns there.
	 */
	boolean newGame = true;

	/**
	 * Vertical position of the ground image, moved one pixel per frame by adjustAltitude and kept
	 * between 38 and 58. Ships and emplacements are not pushed above it.
	 */
	public byte groundY = 48;
	public byte tiltY = 45;
	/**
	 * Fuel units left, starting at 24; paintHud also uses it as the width in pixels of the fuel
	 * bar, so the bar shrinks by one pixel per drain.
	 */
	public int fuel = 24;

	/**
	 * Horizontal sky offset, changed by 6 per frame while banking and wrapped every 128 pixels
	 * when the sky is drawn.
	 */
	int scrollX = 0;
	int bgOffset = 0;

	/**
	 * startTime and levelTime time the splash screens; once play starts levelTime becomes the
	 * spawn timer and tickTime the one-second clock timer.
	 */
	long startTime = 0L;
	long levelTime = 0L;
	long tickTime = 0L;
	/**
	 * Times the start screen, and during play the 100 ms steps of the cloud animation, so it is
	 * reset whenever either begins.
	 */
	public long messageTime = 0L;
	public long lastDrainTime = 0L;
	public long lastHitMarkTime = 0L;
	/**
	 * When the current bullet attack began; paintGameFrame counts the hit 2000 ms after it unless
	 * the player evaded first.
	 */
	long shotStartTime = 0L;
	long missileStartTime = 0L;
	long leftPressTime = 0L;
	long rightPressTime = 0L;
	long upPressTime = 0L;
	long downPressTime = 0L;

	/**
	 * Start of the current 100 ms step of the missile animation in paintEnemyExplosion.
	 */
	public long explodeTime = 0L;
	byte explodeStep = 0;
	byte cloudFrame = 0;

	/**
	 * Number of enemies marked on level 2, capped at 4 by spawnEnemy, which equals the count of
	 * marked kills that checkLevelComplete waits for.
	 */
	int markedSpawned = 0;

	DirectGraphics directGraphics = null;

	/**
	 * Created by startScoreUpload and polled in STATE_31 until getResult returns a non-null array,
	 * which becomes uploadResult.
	 */
	ScoreSubmitter uploader = null;
	public String[] uploadResult = null;
	String uploadUser = null;

	/**
	 * Helper for randomInt, which needs a non-negative remainder from Random.nextInt.
	 */
	private int absValue(int value) {
		if (value < 0) {
			value = -1 * value;
		}
		return value;
	}

	/**
	 * Handles key presses per screen: any key skips the splash screens, soft keys move between
	 * end-of-level, game over and result screens, and in STATE_11 the keys set the flight flags
	 * that paint reads each frame.
	 */
	protected void keyPressed(int keyCode) 
	{
		switch (state) 
		{
		// Any key skips the logo; the same resets as the 2000 ms timeout in paint, so the start
		// screen gets a fresh timer.
		case STATE_0:
			startTime = 0; 
			firstFrame = true;
			levelTime = 0;  // Level spawn timer
			tickTime = 0;
			logoImage = null; 
			System.gc();
			messageTime = currentTime();
			playStartSound();
			state = STATE_2;
			break;

		case STATE_1:

			qqImage = null;
			System.gc();
			messageTime = currentTime();
			playStartSound();
			state = STATE_2;
			break;


		case STATE_13:

			// Left soft key leaves the game over screen. Mission and survivor modes go to their
			// result screens; levels mode goes straight back to the level list.
			if (keyCode == KEY_SOFT_LEFT) {
				overImage=null;
				System.gc();
				newGame = true; 
				if (modeIndex == 0) {
					// releaseFrameImages in STATE_13 cleared planeSheet, and the result screens in
					// STATE_26 and STATE_27 draw a plane icon from it, so it has to be loaded
					// again first.
					planeSheet = loadImage(planeSheet, "plane");
					state = STATE_26;
				} else if (modeIndex == 2) {
					planeSheet = loadImage(planeSheet, "plane");
					state = STATE_27;
				} else if (modeIndex == 1) {
					state = STATE_24;
				}
			}
			break;

		case STATE_19:

			if (keyCode == KEY_SOFT_RIGHT) {
				state = STATE_6; 
			}
			break;

		case STATE_20:

			// Left soft key on the level result screen. In mission mode checkRankUp may raise
			// difficulty first; otherwise play either ends after level 8 or moves to the next
			// mission briefing.
			if (keyCode == KEY_SOFT_LEFT) {
				releaseLevelImages(); 
				switch (modeIndex) {
				case 0:

					// checkRankUp also raises difficulty and missileCount when it returns true, so
					// the next resetLevel already uses the new rank.
					rankUp = checkRankUp();
					if (rankUp) {
						state = STATE_21; 
					} else {
						if (level == 8) {
							gameWon = true; 
							state = STATE_22; 
						} else {
							level++;
							try 
							{
								// Opened without create, so a missing store throws and the catch
								// skips the save; resetLevel and the state change below still run.
								recordStore = RecordStore.openRecordStore(EMPTY, false); 
								if (recordStore != null) 
								{
									// level has just been incremented, so level - 1 is the level
									// that was finished. For example finishing level 3 makes level
									// 4 and stores bestLevel 3 if it was lower.
									if (level - 1 > bestLevel) 
									{
										bestLevel = (byte) (level - 1); 
										saveRecord(3, new Byte(bestLevel).toString());
									}
								}

								recordStore.closeRecordStore(); 
								recordStore = null;
							} catch (Exception e) { 
							}

							resetLevel();
							state = STATE_23;
						}
					}
					break;

				case 1:
					state = STATE_24; 
					break;
				}
			}
			break;

		case STATE_21:

			// Leaving the rank-up screen continues exactly like the plain result path, except that
			// the best level is not saved here.
			if (keyCode == KEY_SOFT_LEFT) {
				rankUp = false;
				if (level == 8) {
					gameWon = true; 
					state = STATE_22; 
				} else {
					level++; 
					resetLevel();
					state = STATE_23;
				}
			} 
			break;

		case STATE_26:
		case STATE_27:

			if (keyCode == KEY_SOFT_LEFT) {
				// Record 1 holds the mission mode table and record 2 the survivor table; this
				// method is only reached in modes 0 and 2.
				int recordIndex1 = 1;
				if (modeIndex == 0) {
					recordIndex1 = 1;
				} else if (modeIndex == 2) {
					recordIndex1 = 2;
				}
				// A true result means the kill count made the table, so the player is offered to
				// save or upload it; otherwise only the best level is stored and the main menu
				// follows.
				if (insertHighScore(recordIndex1)) {
					state = STATE_30;
					break;
				}
				try {
					recordStore = RecordStore.openRecordStore(EMPTY, false);
					if (recordStore != null) {
						if (level - 1 > bestLevel) {
							bestLevel = (byte) (level - 1);
							saveRecord(3, new Byte(bestLevel).toString());
						}
					}
					recordStore.closeRecordStore();
					recordStore = null;
				} catch (Exception e) {
				}
				state = STATE_3;
			}
			break;

		case STATE_11:
			switch (keyCode) {
			case KEY_1:
				// Fire bullets
				gunsFiring = true;
				break;

			// speedDir 0 makes updateSpeed raise speed by 3 per frame and 1 lowers it, for as long
			// as changingSpeed stays true until the key is released.
			case KEY_7:
				changingSpeed = true;
				speedDir = 0;
				break;

			case KEY_9:
				changingSpeed = true;
				speedDir = 1;
				break;

			case KEY_2:
			case KEY_UP:
				pitching = true;   // Start diving
				pitchDir = 0;
				// The press time is only recorded while a bullet or missile is incoming, because
				// keyReleased measures the hold from it to decide on an evasion.
				if (missileIncoming || bulletsIncoming) {
					upPressTime = currentTime();
				}
				break;

			case KEY_4:
			case KEY_LEFT:
				steering = true;
				steerDirection = 2;
				rotateDir = 0;
				if (missileIncoming || bulletsIncoming) {
					leftPressTime = currentTime();
				}
				break;

			case KEY_6:
			case KEY_RIGHT:
				steering = true;
				steerDirection = 0;
				rotateDir = 1;
				if (missileIncoming || bulletsIncoming) {
					rightPressTime = currentTime();
				}
				break;

			case KEY_8:
			case KEY_DOWN:
				pitching = true;
				pitchDir = 1;
				if (missileIncoming || bulletsIncoming) {
					downPressTime = currentTime();
				}
				break;

			// First press tries to lock onto an enemy inside the cockpit box; once locked, a
			// second press fires if no missile is already flying, and the explosion animation
			// starts from step 0.
			case KEY_3:
				if (missileCount > 0) {
					if (!targetLocked) {
						checkTargetLock();
					} else if (!missileFlying) { // Locked on: fire the missile
						missileFlying = true;
						explodeTime = currentTime(); // Reset explosion timer
						explodeStep = 0; // Reset animation frame
						missileCount--;
					}
				}
				break;

			// The panel image is dropped to save memory while the pause List is shown; choosing
			// Resume loads it again.
			case KEY_SOFT_LEFT:
				pauseIndex = 0; 
				panelImage = null; 
				System.gc();
				state = STATE_10; 
				break;

			// Right soft key freezes play: STATE_12 only draws the pause label, and only the right
			// soft key returns to STATE_11.
			case KEY_SOFT_RIGHT:
				state = STATE_12;
				break;
			}
			break;

		case STATE_12:

			if (keyCode == KEY_SOFT_RIGHT) {
				state = STATE_11;
			}
			break;
		}
	}

	/**
	 * In play, releasing keys clears the flight flags, and while an attack is incoming decides
	 * whether the direction was held long enough to count as an evasive move.
	 */
	protected void keyReleased(int keyCode) {
		switch (state) {
		case STATE_11:
			switch (keyCode) {
			case KEY_7:
			case KEY_9:
				changingSpeed = false;
				break;
			case KEY_1:
				gunsFiring = false;
				break;
			case KEY_2:
			case KEY_UP:
				pitching = false;
				if (missileIncoming) {
					// For example a press at 1000 ms and a release at 1600 ms is 600 ms, over 500,
					// so upEvaded is set; a shorter hold only restarts the timer from the release
					// time.
					if (currentTime() - upPressTime > EVADE_HOLD_MS) {
						upEvaded = true; // Key held long enough to evade
					} else {
						upPressTime = currentTime();
					}
				}
				if (bulletsIncoming) {
					if (currentTime() - upPressTime > EVADE_HOLD_MS) {
						upEvaded = true;
					} else {
						upPressTime = currentTime();
					}
				}
				break;

			case KEY_4:
			case KEY_LEFT:
				steering = false;
				// Releasing either turn key puts steerDirection back to the centre frame of the
				// direction indicator.
				steerDirection = 1; // Center steering sprite
				if (missileIncoming) {
					if (currentTime() - leftPressTime > EVADE_HOLD_MS) {
						leftEvaded = true; // Key held long enough to evade
					} else {
						leftPressTime = currentTime();
					}
				}
				if (bulletsIncoming) {
					if (currentTime() - leftPressTime > EVADE_HOLD_MS) {
						leftEvaded = true;
					} else {
						leftPressTime = currentTime();
					}
				}
				break;

			case KEY_6:
			case KEY_RIGHT:
				steering = false;
				steerDirection = 1; // Center steering sprite
				if (missileIncoming) {
					if (currentTime() - rightPressTime > EVADE_HOLD_MS) {
						rightEvaded = true; // Key held long enough to evade
					} else {
						rightPressTime = currentTime();
					}
				}
				if (bulletsIncoming) {
					if (currentTime() - rightPressTime > EVADE_HOLD_MS) {
						rightEvaded = true;
					} else {
						rightPressTime = currentTime();
					}
				}
				break;

			case KEY_8:
			case KEY_DOWN:
				pitching = false; // Stop climbing
				if (missileIncoming) {
					if (currentTime() - downPressTime > EVADE_HOLD_MS) {
						downEvaded = true; // Key held long enough to evade
					} else {
						downPressTime = currentTime();
					}
				}
				if (bulletsIncoming) {
					if (currentTime() - downPressTime > EVADE_HOLD_MS) {
						downEvaded = true;
					} else {
						downPressTime = currentTime();
					}
				}
				break;
			}
			break;
		}
	} 

	/**
	 * Dispatches commands from every List and Form by the Displayable they came from; each branch
	 * sets the next state, drops its screen object for garbage collection and gives the display
	 * back to this canvas.
	 */
	public void commandAction(Command c, Displayable s) {

		if (s == mainMenu) {
			if (c == mainMenu.SELECT_COMMAND) {

				mainMenuIndex = (byte) mainMenu.getSelectedIndex();

				switch (mainMenuIndex) {
				case 0:

					state = STATE_14;
					break;

				case 1:
					state = STATE_4;
					break;

				case 2:
					state = STATE_5;
					break;

				case 3:
					state = STATE_6;
					break;

				case 4:
					state = STATE_15;
					break;

				case 5: 

					midlet.exitApp();
					break;

				}

				// The List is rebuilt by paint whenever STATE_3 comes round again, so dropping it
				// here only frees memory.
				mainMenu = null;

				System.gc();

				display.setCurrent(this);
				repaint();
			}
		} else if (s == modeList) {
			if (c == modeList.SELECT_COMMAND) {
				modeIndex = (byte) modeList.getSelectedIndex();

				switch (modeIndex) {
				case 0:

					// Mission mode always starts at level 1 with difficulty 0 and no kills;
					// STATE_23 shows the first briefing.
					level = 1; 
					killCount = 0;
					difficulty = 0; 
					if (difficulty == 0) {
						missileCount = 20;
					} else if (difficulty == 1) {
						missileCount = 40;
					} else if (difficulty == 2) {
						missileCount = 60;
					}

					resetLevel();	
					state = STATE_23; 
					modeList = null;
					display.setCurrent(this);

					break;

				case 1:
					// Levels mode can only replay finished levels, so with none finished a
					// one-second Alert is shown and the display returns to the mode list without
					// changing state.
					if (bestLevel == 0) { 
						Alert a = new Alert("Warning", NO_COMPLETED_LEVELS,
								null, AlertType.INFO);
						a.setTimeout(1000);
						display.setCurrent(a, modeList);
						break;
					} else {
						state = STATE_24; 
						modeList = null;
						display.setCurrent(this);
					}
					break;

				case 2:

					// Survivor mode plays with level 4 assets and timings, skips the briefing and
					// goes straight into play; paint does not tick the clock or drain fuel in mode
					// 2, so play only ends when the player is destroyed.
					level = 4;
					difficulty = 0; 
					resetLevel();    
					minutesLeft = 0;
					killCount = 0;	
					missileCount = 20;

					releaseLevelImages(); 
					loadCommonImages(); 
					loadLevelImages();
					levelTime = currentTime();
					state = STATE_11; 
					modeList = null;
					display.setCurrent(this);
					break;
				}
			} else if (c == backModeCommand) {
				state = STATE_3; 
				modeList = null;
				display.setCurrent(this);
			}
			System.gc();
			repaint();

		} else if (s == missionForm) {
			// Confirming the briefing loads the images for the new level. Level images are
			// released first because loadImage only loads into null fields, so without it the
			// previous level's backgrounds would stay.
			if (c == okCommand) {
				switch (modeIndex) {
				case 0:
				case 1:
				case 2:
					releaseLevelImages();
					loadCommonImages();
					loadLevelImages();
					break;
				} 

				// All play timers restart here, so the time spent reading the briefing does not
				// count against fuel, the clock or the spawn delay.
				messageTime = currentTime();

				for (int i = 0; i < 6; i++) {
					starTimes[i] = currentTime();
				}

				lastDrainTime = currentTime(); 
				tickTime = currentTime();
				levelTime = currentTime();  

				state = STATE_11; 
				missionForm = null; 
				System.gc();
				display.setCurrent(this);
				repaint();
			}
		} else if (s == pauseList) {
			if (c == pauseList.SELECT_COMMAND) {
				pauseIndex = (byte) pauseList.getSelectedIndex();

				switch (pauseIndex) {
				case 0:
					panelImage = loadImage(panelImage, "panel");
					state = STATE_11;
					break;

				case 1: 
					// newGame false makes Back in settings or help return to the pause List
					// instead of the main menu.
					newGame = false; 
					state = STATE_4; 
					break;

				case 2: 
					newGame = false;
					state = STATE_5; 
					break;

				case 3: 
					newGame = true; 
					// Quitting to the main menu in mission mode still records the best finished
					// level, which is level - 1 because the current level was not completed.
					if (modeIndex == 0) {
						try {
							recordStore = RecordStore.openRecordStore(EMPTY,
									false);
							if (recordStore != null) { 
								if (level - 1 > bestLevel) {
									bestLevel = (byte) (level - 1); 
									saveRecord(3, new Byte(bestLevel).toString()); 
								}
							}
							recordStore.closeRecordStore(); 
							recordStore = null;
						} catch (Exception e) {
						}
					}
					state = STATE_3;
					break;

				case 4: 
					midlet.exitApp();
					break;
				}

				pauseList = null; 
				System.gc();
				display.setCurrent(this);
				repaint();
			}
		} else if (s == settingsList) {
			if (c == settingsList.SELECT_COMMAND) {
				settingsIndex = (byte) settingsList.getSelectedIndex();

				switch (settingsIndex) {
				case 0: // Sound Settings
					state = STATE_17;
					break;

				case 1: // Vibration Settings
					state = STATE_32;
					break;
				}
			} else if (c == backSettingsCommand) {
				// Back from settings goes to whichever menu opened it, chosen by newGame.
				if (newGame) {

					state = STATE_3;
				} else {
					state = STATE_10;
				}
			}
			settingsList = null; // Release the list
			System.gc();
			display.setCurrent(this);
			repaint();

		} else if (s == soundList) {
			// Selecting or backing out of the sound or vibration list both return to the settings
			// List; only a selection changes the flag.
			if (c == soundList.SELECT_COMMAND) {
				soundIndex = (byte) soundList.getSelectedIndex();

				switch (soundIndex) {
				case 0:
					soundOn = true;
					break;

				case 1:
					soundOn = false;
					break;
				}
			} else if (c == backSettingsCommand) {
			}
			state = STATE_4;
			soundList = null; 
			System.gc();
			display.setCurrent(this);
			repaint();

		} else if (s == vibrateList) {
			if (c == vibrateList.SELECT_COMMAND) {
				vibrateIndex = (byte) vibrateList.getSelectedIndex();

				switch (vibrateIndex) {
				case 0:
					vibrateOn = true; 
					break;

				case 1:
					vibrateOn = false; 
					break;
				}
			} else if (c == backSettingsCommand) {
			}

			state = STATE_4; 
			vibrateList = null; 
			System.gc();
			display.setCurrent(this);
			repaint();

		} else if (s == helpList) {
			if (c == helpList.SELECT_COMMAND) {
				// helpList items map to STATE_7 overview, STATE_9 key controls, STATE_8 missions
				// and STATE_18 evasion, in the order of helpItems.
				helpIndex = (byte) helpList.getSelectedIndex();

				switch (helpIndex) {

				case 0:

					state = STATE_7; 
					break;
				case 1: 
					state = STATE_9; 
					break;
				case 2:
					state = STATE_8; 
					break;
				case 3:
					state = STATE_18;
					break;

				}
			} else if (c == backCommand) {

				if (newGame) {

					state = STATE_3; 

				} else {

					state = STATE_10;

				}
			}

			helpList = null;
			System.gc();
			display.setCurrent(this);
			repaint();

		} else if (s == overviewForm || s == missionsForm || s == keyHelpForm
				|| s == evasionForm) {
			// All four help text forms share backCommand, and all four fields are dropped
			// whichever of them was shown.
			if (c == backCommand) {
				state = STATE_5; 
			}

			overviewForm = null;
			missionsForm = null;
			keyHelpForm = null;
			evasionForm = null;

			System.gc();
			display.setCurrent(this);
			repaint();

		} else if (s == aboutForm) {
			if (c == backAboutCommand) {
				state = STATE_3; 
				aboutForm = null;
				System.gc();
				display.setCurrent(this);
				repaint();
			}

		} else if (s == recordList) {
			if (c == recordList.SELECT_COMMAND) {

				// Item 0 of the record list shows the mission table (record 1) and item 1 the
				// survivor table (record 2), hence recordIndex + 1 below.
				recordIndex = (byte) recordList.getSelectedIndex();

				try {

					recordStore = RecordStore.openRecordStore(EMPTY, true);
					if (recordStore != null) {
						loadRecord(recordIndex + 1); 
					}

					// Each ten-character row splits into a three-character kill count and a
					// seven-character name, which paintHighScores draws in two columns.
					for (int i = 0; i < highScoreRows.length; i++) {
						enemyCounts[i] = highScoreRows[i].substring(0, 3);
						playerNames[i] = highScoreRows[i].substring(3, 10);
					}

					recordStore.closeRecordStore();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}

				state = STATE_19;
			} else if (c == backRecordCommand) {
				state = STATE_3;
			}

			try {
				// The arrow drawn on the high score screen is loaded here because paintHighScores
				// does not load it itself.
				arrowImage = Image.createImage("/images/arrow.png");
			} catch (Exception e) {
			}

			recordList = null; 
			System.gc();
			display.setCurrent(this);
			repaint();

		} else if (s == levelList) {
			if (c == levelList.SELECT_COMMAND) {
				levelIndex = (byte) levelList.getSelectedIndex();

				// The list index starts at 0 and levels at 1. Difficulty follows the level band:
				// levels 1 to 3 get difficulty 0 and 20 missiles, 4 to 6 difficulty 1 and 40, 7
				// and 8 difficulty 2 and 60; for example level 5 also gets 12 health from
				// resetLevel.
				level = (byte) (levelIndex + 1);

				if (level < 4) {
					difficulty = 0;
					missileCount = 20;
				} else if (level < 7) {
					difficulty = 1;
					missileCount = 40;
				} else {
					difficulty = 2;
					missileCount = 60;
				} 

				resetLevel();
				killCount = 0; 
				state = STATE_23; 

			} else if (c == backLevelCommand) {

				state = STATE_14; 
			}

			levelList = null;
			System.gc();
			display.setCurrent(this);
			repaint();

		} else if (s == congratsForm) {
			// After winning, mission and survivor modes try to enter the high score table; if the
			// score does not rank, the finished campaign is saved as bestLevel 8 and the game
			// returns to the main menu.
			if (c == confirmCommand) {
				if (modeIndex != 1) {
					int recordIndex1 = 1;
					if (modeIndex == 0) {
						recordIndex1 = 1;
					} else if (modeIndex == 2) {
						recordIndex1 = 2;
					}

					boolean ranked = insertHighScore(recordIndex1);

					if (ranked) {
						state = STATE_30; 
					} else {
						try {
							recordStore = RecordStore.openRecordStore(EMPTY, false);
							if (recordStore != null) {
								bestLevel = 8; 
								saveRecord(3, new Byte(bestLevel).toString()); 
							}
							recordStore.closeRecordStore(); 
							recordStore = null;
						} catch (Exception e) {
						}
						newGame = true; 
						state = STATE_3;
					}
				}

				display.setCurrent(this); 
				repaint();
			}

		} else if (s == highScoreList) {
			// Saving and uploading both go to the name form in STATE_25; highScoreIndex, kept from
			// this choice, decides whether it shows a password field and what its OK command does.
			if (c == highScoreList.SELECT_COMMAND) {
				highScoreIndex = (byte) highScoreList.getSelectedIndex();
				switch (highScoreIndex) {
				case 0: 

					state = STATE_25;
					break;

				case 1: 

					state = STATE_25;
					break;
				}
			} else if (c == cancelHighScoreCommand) {
				state = STATE_3;
			}
			highScoreList = null;
			display.setCurrent(this);
			repaint();

		} else if (s == messageForm) {
			if (c == confirmMessageCommand) {

				messageForm = null;
				confirmMessageCommand = null;
				System.gc();

				// After a save-side message the name form is shown again for another try. After an
				// upload message, a success goes to the main menu and a failure back to the high
				// score choice.
				if (highScoreIndex == 0) {
					state = STATE_25;
				} else if (highScoreIndex == 1) {
					if (!uploadFailed) {
						newGame = true;
						state = STATE_3;
					} else {
						state = STATE_30; 
					}
				}

				display.setCurrent(this); 
				repaint();
			}

		} else if (s == nameForm) {
			// invalid ends true if any character is outside a-z, A-Z, 0-9 and the underscore, or
			// if the length check fails; the loop stops at the first bad character.
			boolean invalid = false;

			if (c == okCommand) {
				if (highScoreIndex == 0) {
					playerName = nameField.getString();
					if (playerName.length() >= 0 && playerName.length() <= 6) { 
						char[] chars = playerName.toCharArray();

						for (int ii = 0; ii < chars.length; ii++) {
							if (((chars[ii] < 'a' || chars[ii] > 'z')) 
									&& (chars[ii] != '_')
									&& (chars[ii] < 'A' || chars[ii] > 'Z')
									&& (chars[ii] < '0' || chars[ii] > '9')) {
								invalid = true;
								break;
							} else {
								invalid = false;
							}
						}
					} else {
						invalid = true;
					}

					// The name is padded with spaces to exactly seven characters so it fills its
					// part of the fixed ten-character row; for example "Ace" gets four spaces, and
					// a six-letter name gets one.
					if (!invalid) {
						if (playerName.length() >= 6) {
							playerName = playerName.substring(0, 6);
							playerName += " ";
						} else if (playerName.length() == 0) {
							playerName += "       ";
						} else if (playerName.length() == 1) {
							playerName += "      ";
						} else if (playerName.length() == 2) {
							playerName += "     ";
						} else if (playerName.length() == 3) {
							playerName += "    ";
						} else if (playerName.length() == 4) {
							playerName += "   ";
						} else if (playerName.length() == 5) {
							playerName += "  ";
						} else if (playerName.length() == 6) {
							playerName += " ";
						}

						// rankIndex was set by insertHighScore, which already shifted the lower
						// rows down and wrote the kill count into this row.
						playerNames[rankIndex] = playerName;
						hitTime = currentTime();
						scoreSaved = true;
						state = STATE_28;

						display.setCurrent(this);
						repaint();
					} else {
						showMessageForm(1);
					}

				} else {

					playerName = nameField.getString();
					uploadUser = playerName;

					uploadPassword = passwordField.getString();

					// Upload names must be 5 to 10 characters from the same set as saved names;
					// the password is then checked for 6 to 8 characters with
					// ScoreSubmitter.isDigits.
					if (uploadUser.length() >= 5 && uploadUser.length() <= 10) { 
						char[] chars = uploadUser.toCharArray();

						for (int ii = 0; ii < chars.length; ii++) {
							if (((chars[ii] < 'a' || chars[ii] > 'z')) 
									&& (chars[ii] != '_')
									&& (chars[ii] < 'A' || chars[ii] > 'Z')
									&& (chars[ii] < '0' || chars[ii] > '9')) {
								invalid = true;
								break;
							} else {
								invalid = false;
							}
						}
					} else {
						invalid = true;
					}

					if (!invalid) {
						if (uploadPassword.length() < 6 || uploadPassword.length() > 8 
								|| !ScoreSubmitter.isDigits(uploadPassword)) {
							// Ask for new passwd
							uploadFailed = true;
							showMessageForm(2);
						} else {
							// STATE_29 shows the uploading screen and starts the upload on its
							// first frame.
							state = STATE_29;

							display.setCurrent(this);
							repaint();
						}
					} else {
						uploadFailed = true;
						showMessageForm(1);
					}
				}
			} else if (c == cancelCommand) {
				// Cancelling a save still keeps the score, under a blank seven-space name;
				// cancelling an upload only shows message form 1.
				if (highScoreIndex == 0) {
					playerName = "       ";

					playerNames[rankIndex] = playerName;
					hitTime = currentTime(); 
					scoreSaved = true;
					state = STATE_28; 

					display.setCurrent(this);
					repaint();
				} else {

					showMessageForm(1);
				}
			}
		}
	}

	/**
	 * Makes STATE_29 start just one upload; paint clears it after the first start and sets it
	 * again when it moves on to STATE_31.
	 */
	boolean canStartUpload = true;

	int uploadTicks = 0;

	/**
	 * Sets up the random source, an off-screen buffer when the platform does not double-buffer,
	 * the images used before play, and the record store, which is created with its three records
	 * on first run or read for the best level otherwise.
	 */
	public GameCanvas() {

		offsetX = (screenWidth - 128) / 2;
		offsetY = (screenHeight - 128) / 2;
		random = new Random();
		// Starts at the last index of highScoreRows; insertHighScore sets the real value before
		// the name form can use it.
		rankIndex = highScoreRows.length - 1;

		try {
			// Without platform double buffering paint draws into this image and copies it to the
			// screen at the end, which avoids flicker.
			if (!isDoubleBuffered()) {
				backBuffer = Image.createImage(screenWidth, screenHeight); 
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}

		// panelPImage is loaded once here and releaseFrameImages never clears it, so
		// loadCommonImages can reuse it as directionImage after every release.
		panelPImage = loadImage(panelPImage, "panelp");

		planeSheet = loadImage(planeSheet, "plane");

		String emptyTable = EMPTY;

		if (!recordStoreExists(EMPTY)) {
			try {
				recordStore = RecordStore.openRecordStore(EMPTY, true); 
				if (recordStore != null) {

					// Six ten-character rows, each a zero count followed by a placeholder name,
					// make an empty table in the same layout insertHighScore and loadRecord read.
					for (int i = 0; i < 6; i++) {
						emptyTable += "000-------";	
					}

					// A new store numbers its records from 1, so these three calls create record 1
					// (mission table), record 2 (survivor table) and record 3 (best level, 0 at
					// this point).
					addRecord(emptyTable);	
					addRecord(emptyTable);
					addRecord(new Byte(bestLevel).toString());

				}
				recordStore.closeRecordStore();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {
				recordStore = RecordStore.openRecordStore(EMPTY, true);
				if (recordStore != null) {
					loadRecord(3);
				}

				recordStore.closeRecordStore(); 
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Moves speed by 3 per frame while key 7 or 9 is held, clamped to 300..800, then derives
	 * enemySpeedScale; for example 650 gives 3 and 720 gives 4, while anything up to 600 gives 2.
	 */
	public void updateSpeed() { 
		if (changingSpeed) {
			if (speedDir == 0) {

				if (speed + 3 <= 800) {
					speed += 3;
				} else {
					speed = 800;
				}
			} else {

				if (speed - 3 >= 300) {
					speed -= 3;
				} else {
					speed = 300;
				}
			}
		}

		if (speed > 600 && speed <= 700) {
			enemySpeedScale = 3;
		} else if (speed > 700 && speed <= 800) {
			enemySpeedScale = 4;
		} else if (speed >= 500 && speed <= 600) {
			enemySpeedScale = 2;
		} else if (speed < 500) {
			enemySpeedScale = 2;
		}

	}

	/**
	 * Key 2 or up lowers groundY toward 38 and altitude by 3 per frame, and reaching below 500
	 * ends the game; key 8 or down raises groundY toward 58 and altitude up to 2000.
	 */
	public void adjustAltitude() { 
		if (pitching) {
			if (pitchDir == 0) { 
				if (groundY - 1 >= 38) {
					groundY--;
				} else {
					groundY = 38;
				}
				if (altitude - 3 >= 500) {
					altitude -= 3;
				} else {
					state = STATE_13;
				}
			} else {
				if (groundY + 1 <= 58) {
					groundY++;
				} else {
					groundY = 58;
				}

				if (altitude + 3 < 2000) {
					altitude += 3;
				} else {
					altitude = 2000;
				}
			}
		}
	}

	/**
	 * speedx picks the interval between drains and speed is the amount taken each time (paint
	 * passes 1). Slower flight drains less often: 300..449 waits 28 s, 450..649 waits 18 s and
	 * 650..800 waits 8 s.
	 */
	public void drainFuel(int speedx, int speed) {

		int timeDrainRate = 0;

		if (speedx >= 300 && speedx < 450) {
			timeDrainRate = 2;
		} else if (speedx >= 450 && speedx < 650) {
			timeDrainRate = 1;
		} else if (speedx >= 650 && speedx <= 800) {
			timeDrainRate = 0; 
		} 

		// For example at speed 500 one unit goes every 18 s, so the 24 starting units are gone
		// after 24 drains, and the 25th drain, at about 450 s, cannot be paid and ends the game.
		if (currentTime() - lastDrainTime > (8000 + 10000 * timeDrainRate)) { 
			if (fuel - speed >= 0) {
				fuel -= speed; 
			} else {
				state = STATE_13; 
			}

			lastDrainTime = currentTime(); 
		}
	}

	/**
	 * Counts the mission clock down once per second, borrowing a minute when seconds reach 0. For
	 * example 2:00 becomes 1:59 one second later.
	 */
	public void tickClock() {

		if (currentTime() - tickTime >= 1000) {
			if (secondsLeft >= 1) {
				secondsLeft--;
				tickTime = currentTime();  
			} else {
				if (minutesLeft > 0) {
					minutesLeft--;
					secondsLeft = 59; 
					tickTime = currentTime(); 
				} else {
					// When time runs out, levels 1, 4 and 8 count as completed if the player is
					// still alive, while on every other level the goal was not met in time and the
					// game is over.
					if (level == 1 || level == 4 || level == 8) {
						if (health > 0) {
							playLevelClearSound();
							state = STATE_20;
						}
					} else {
						state = STATE_13; 
					}
				}
			}
		}
	}

	public static final String NO_COMPLETED_LEVELS = "No completed levels";

	/**
	 * Sends the upload name, password and kill count through ScoreSubmitter; STATE_31 later reads
	 * its answer through getResult.
	 */
	public void startScoreUpload() { 
		uploader = new ScoreSubmitter(uploadUser, uploadPassword, "your-game-id", Integer
				.toString(killCount), EMPTY, 0, null, null);
		uploader.start();
	}

	/**
	 * The remainder of nextInt can be negative, so its absolute value is taken; the result lies in
	 * 0..range-1, for example randomInt(300) gives 0 to 299.
	 */
	public int randomInt(int range) {
		return absValue(random.nextInt() % range);
	}

	/**
	 * Replaces highScoreRows with six rows. Records 1 and 2 are cut into ten-character rows, while
	 * record 3 only sets bestLevel from its first character. recordStore must already be open, and
	 * any failure is swallowed, leaving the rows null.
	 */
	public void loadRecord(int index) {

		if (highScoreRows != null) {
			highScoreRows = null;
		}

		String temp = ""; // Temporary variable

		highScoreRows = new String[6];

		try {

			temp = new String(recordStore.getRecord(index));

			if (index != 3) {
				for (int i = 0; i < 6; i++) {
					highScoreRows[i] = temp.substring(i * 10, i * 10 + 10);
				}
			} else if (index == 3) {
				bestLevel = Byte.parseByte(temp.substring(0, 1));
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Tests only whether one of the four corners of the first rectangle lies inside the second,
	 * edges included. For example a 10 by 10 rectangle at (45,30) has its top left corner inside
	 * the box 39,23,50,50 and returns true.
	 */
	public boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2,
			int w2, int h2) {

		boolean b = false;
		if (x1 >= x2 && x1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2) { 
			// A's top left corner is inside B
			b = true;
		} else if (x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2
				&& y1 <= y2 + h2) { // A's top right corner is inside B
			b = true;
		} else if (x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 + h1 >= y2
				&& y1 + h1 <= y2 + h2) { // A's bottom right corner is inside B
			b = true;
		} else if (x1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2
				&& y1 + h1 <= y2 + h2) { // A's bottom left corner is inside B
			b = true;
		}

		return b;

	}

	/**
	 * Drops every image used for the cockpit, panel and HUD so the game over and congratulation
	 * screens have memory. loadCommonImages must run again before play, and planeSheet must be
	 * reloaded before any screen that draws it.
	 */
	public void releaseFrameImages() {
		cockpitImage = null;
		smokeImage = null;
		hudIcon = null;
		missileSheet = null;
		digitsA = null;
		digitsB = null;
		fuelBarImage = null;
		panelImage = null;
		panelHImage = null;
		panelOImage = null;
		directionImage = null;
		panelSImage = null;
		planeSheet = null;
		explodeImage = null;
		pointImage = null;

		System.gc();
	}

	/**
	 * Drops the per-level backgrounds and enemy images; loadLevelImages fills them again for the
	 * next level, and this release is what makes loadImage load fresh files.
	 */
	public void releaseLevelImages() {
		cloudImageA = null;
		cloudImageB = null;
		spaceImage = null;
		spaceImage2 = null;
		enemyImages = null;
		enemyBImage = null;
		spareImage = null;
		overlayImage = null;
		starImage = null;

		System.gc();
	}

	/**
	 * Draws one cell of a sprite sheet. The clip limits drawing to the cell's size at (x, y), and
	 * the image is shifted so the cell at (clipX, clipY) lands there; for example the direction
	 * frame uses clipX = 13 * steerDirection. The clip is then reset to the full screen for later
	 * drawing.
	 */
	public void drawClippedImage(Graphics g, int x, int y, Image image, int clipX, int clipY, int clipWidth, int clipHeight) {
		g.setClip(x, y, clipWidth, clipHeight); 
		g.drawImage(image, x - clipX, y - clipY, 
				Graphics.LEFT | Graphics.TOP); 
		g.setClip(0, 0, screenWidth, screenHeight); 
	}

	public void setMidlet(TemplateMIDlet midlet) {
		this.midlet = midlet; 
		display = Display.getDisplay(midlet);
	}

	byte smokeStep = 0;

	/**
	 * Draws one step of the gun smoke per frame while guns fire: two puffs start near the lower
	 * corners and step toward the centre, using smaller cells of the smoke sheet (9, 7, 5 then 3
	 * pixels), then the cycle starts over after six steps.
	 */
	public void paintSmokeTrail(Graphics g) {

		switch (smokeStep) {
		case 0:

			drawClippedImage(g, 16, 73, smokeImage, 0, 0, 9, 9); 
			drawClippedImage(g, 103, 73, smokeImage, 0, 0, 9, 9);
			smokeStep++;
			break;

		case 1:

			drawClippedImage(g, 20, 70, smokeImage, 0, 0, 9, 9);
			drawClippedImage(g, 99, 70, smokeImage, 0, 0, 9, 9);
			smokeStep++;

			break;

		case 2:

			drawClippedImage(g, 31, 60, smokeImage, 10, 1, 7, 7);
			drawClippedImage(g, 90, 60, smokeImage, 10, 1, 7, 7);
			smokeStep++;

			break;

		case 3:

			drawClippedImage(g, 34, 58, smokeImage, 10, 1, 7, 7);
			drawClippedImage(g, 87, 58, smokeImage, 10, 1, 7, 7);
			smokeStep++;

			break;

		case 4:

			drawClippedImage(g, 45, 51, smokeImage, 18, 2, 5, 5);
			drawClippedImage(g, 78, 51, smokeImage, 18, 2, 5, 5);
			smokeStep++;

			break;

		case 5:

			drawClippedImage(g, 57, 44, smokeImage, 24, 3, 3, 3);
			drawClippedImage(g, 69, 44, smokeImage, 24, 3, 3, 3);

			smokeStep = 0;

			break;
		}
	}

	/**
	 * Builds a one-message Form with a Confirm command and shows it at once. Index 1 is the name
	 * error, index 2 the password error, and index 3 reports the upload result and sets
	 * uploadFailed, which the Confirm handler uses to choose the next screen.
	 */
	public void showMessageForm(int formIndex) { 
		messageForm = new Form(EMPTY);
		confirmMessageCommand = new Command("Confirm", Command.OK, 1);

		if (formIndex == 1) { 

			messageForm.append("Username cannot be more than 6 characters or cannot use underscore");
		} else if (formIndex == 2) { 

			messageForm.append("Password should be 6-8 numbers.");
		} else if (formIndex == 3) { 

			// A three-element result counts as success and its second and third entries are shown;
			// any other length is reported as a failed login.
			if (uploadResult.length == 3) { 
				messageForm.append("Upload Successful!\n\n Your rank:"
						+ uploadResult[1] + "\n\n" + uploadResult[2]);
				uploadFailed = false;
			} else { 
				messageForm.append("Upload Unsuccessful!\n\n Wrong username or password.\n");
				uploadFailed = true;
			}
		}

		messageForm.addCommand(confirmMessageCommand);
		messageForm.setCommandListener(this); 
		display.setCurrent(messageForm);
	}

	/**
	 * Returns false only for RecordStoreNotFoundException; any other error still counts as
	 * existing, so the constructor will not create the store over it.
	 */
	public boolean recordStoreExists(String name) 
	{
		boolean b = true;
		try {
			recordStore = RecordStore.openRecordStore(name, false);
			recordStore.closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
			b = false;
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Loads the table for record 1 or 2 into enemyCounts and playerNames and, if killCount beats
	 * the last row, inserts it and shifts lower rows down. It returns true when the score ranked;
	 * the store is closed again here, and the caller later writes the table in STATE_28.
	 */
	public boolean insertHighScore(int index) {

		boolean b = false;

		String temp;

		try {

			recordStore = RecordStore.openRecordStore(EMPTY, true); 
			if (recordStore != null) {
				loadRecord(index); 
			}

			recordStore.closeRecordStore(); 

			System.gc();
		} catch (Exception e) {
			e.printStackTrace(); 
		}

		enemyCounts = null;
		playerNames = null;
		System.gc();

		// Copies of the old rows are needed because the shift overwrites each row before the next
		// one has been moved.
		String[] temp1 = new String[6]; 
		String[] temp2 = new String[6];

		enemyCounts = new String[highScoreRows.length];
		playerNames = new String[highScoreRows.length];

		for (int i = 0; i < highScoreRows.length; i++) { 
			enemyCounts[i] = highScoreRows[i].substring(0, 3);
			temp1[i] = enemyCounts[i];
			playerNames[i] = highScoreRows[i].substring(3, 10);
			temp2[i] = playerNames[i];
		}
		// Rows are kept in falling order, so beating the last row is enough to enter the table.
		int num = Integer.parseInt(enemyCounts[highScoreRows.length - 1]); 

		if (killCount > num) {
			b = true;
			for (int i = 0; i < highScoreRows.length; i++) { 

				// The first row the new score beats becomes its place. For example with counts
				// 050, 040, 030, 020, 010, 000 and 35 kills, rankIndex is 2, rows 3 to 5 take the
				// old rows 2 to 4, and row 2 gets 035.
				if (killCount > Integer.parseInt(enemyCounts[i])) {
					rankIndex = i;

					break; 
				}
			}

			for (int i = rankIndex + 1; i < highScoreRows.length; i++) { 

				enemyCounts[i] = temp1[i - 1];
				playerNames[i] = temp2[i - 1];
			}

			temp = Integer.toString(killCount);

			// Kill counts are zero-padded to three digits to keep the row layout; for example 7
			// becomes 007.
			if (temp.length() == 1) {
				temp = "00" + temp;
			} else if (temp.length() == 2) {
				temp = "0" + temp;
			}

			enemyCounts[rankIndex] = temp; 
		} 

		return b; 
	}

	/**
	 * Runs the missile animation for the targeted enemy in three 100 ms steps, from the launch
	 * point to a point one third of the way along, then at the target. On the last step it decides
	 * hit or miss and clears the missile and lock state.
	 */
	public void paintEnemyExplosion(Graphics g, Enemy e) {

		int enemyImageSize = 6;

		// Centre of the target enemy
		int targetX = e.posX + Enemy.spriteSizes[e.variant][0] / 2 - enemyImageSize;
		int targetY = e.posY + Enemy.spriteSizes[e.variant][1] / 2 - enemyImageSize;
		int missY = e.posY - enemyImageSize;

		// Midway point of the missile's flight
		int trailY = LAUNCH_Y - (LAUNCH_Y - targetY) / 3 - 4;
		int trailX;
		if (targetX >= LAUNCH_X) {
			trailX = LAUNCH_X + (targetX - LAUNCH_X) / 3 - 5;
		} else {
			trailX = LAUNCH_X - (LAUNCH_X - targetX) / 3 - 5;
		}

		switch (explodeStep) {
		case 0: 
			if (currentTime() - explodeTime < 100) // Millisecond timer
				drawClippedImage(g, LAUNCH_X, LAUNCH_Y, missileSheet, 46, 4, 6, 6);
			else {
				drawClippedImage(g, trailX, trailY, missileSheet, 31, 3, 8, 8);
				explodeStep++; // Advance to the next frame
				explodeTime = currentTime();
			}
			break;

		case 1:
			if (currentTime() - explodeTime < 100)
				drawClippedImage(g, trailX, trailY, missileSheet, 31, 3, 8, 8);
			else {
				drawClippedImage(g, trailX, trailY, missileSheet, 15, 1, 12, 12); 
				explodeStep++; // Advance to the next frame
				explodeTime = currentTime();
			}
			break;

		case 2:
			if (currentTime() - explodeTime < 100) // Millisecond timer
				drawClippedImage(g, trailX, trailY, missileSheet, 15, 1, 12, 12);
			else {
				// randomInt(10) below 8 gives an 8 in 10 chance of a kill; a miss draws the burst
				// at the enemy's top edge instead of its centre.
				if (randomInt(10) < 8) { // 8/10 odds of enemy being destroyed
					drawClippedImage(g, targetX, targetY, missileSheet, 0, 0, 14, 14);
					e.exploding = true;
					killCount++;
					destroyedCount++; // Increment destroyed counters
					if (e.state < 3) {
						if (e.marked)
							markedKills++;
					} else {
						bigKills++;
					}
					playKillSound();
				} else {
					drawClippedImage(g, targetX, missY, missileSheet, 0, 0, 14, 14);
				}

				// Clearing these lets key 3 lock onto a new target, and the same enemy can be
				// targeted again.
				explodeStep = 0; // Reset animation frame
				missileFlying = false;
				e.targeted = false;
				targetLocked = false;
				explodeTime = currentTime(); // Update time
			}
			break;
		}
	} // end method paintEnemyExplosion

	/**
	 * Moves one star through its three positions in starPaths, 300 ms each, then back to the
	 * first. starSteps and starPaths have four entries, so index must be 0 to 3.
	 */
	public void paintStar(Graphics g, int index) {

		switch (starSteps[index]) {
		case 0: 
			if (currentTime() - starTimes[index] < 300L) { 
				drawClippedImage(g, starPaths[index][0][0], starPaths[index][0][1], starImage, 0, 0, 1, 3);
			} else {
				drawClippedImage(g, starPaths[index][1][0], starPaths[index][1][1], starImage, 3, 0, 2, 3);
				starSteps[index]++; // Advance next frame state
				starTimes[index] = currentTime(); // Update time
			}
			break;

		case 1:
			if (currentTime() - starTimes[index] < 300L) { 
				drawClippedImage(g, starPaths[index][1][0], starPaths[index][1][1], starImage, 3, 0, 2, 3);
			} else {
				drawClippedImage(g, starPaths[index][2][0], starPaths[index][2][1], starImage, 3, 0, 2, 3);
				starSteps[index]++; // Advance next frame state
				starTimes[index] = currentTime(); // Update time
			}
			break;

		case 2:
			if (currentTime() - starTimes[index] < 300L) {
				drawClippedImage(g, starPaths[index][2][0], starPaths[index][2][1], starImage, 3, 0, 2, 3);
			} else {
				drawClippedImage(g, starPaths[index][0][0], starPaths[index][0][1], starImage, 0, 0, 1, 3);
				starSteps[index] = 0; // Return to beginning
				starTimes[index] = currentTime(); // Update time
			}
			break;
		}
	} 

	/**
	 * Draws a number up to 999 in three right-aligned slots, each tw + 1 pixels wide. The
	 * recursive calls draw the remaining digits into the right-hand slots; for example 105 draws 1
	 * in slot 0, 0 in slot 1 and then 5 in slot 2, while 42 leaves slot 0 empty.
	 */
	public void drawNumberSmall(Graphics g, int num, int dx, int dy, int tw, int th) { 

		if (num > 99) {
			int numHun = num / 100;
			drawClippedImage(g, dx + (tw + 1) * 0, dy, digitSheet, tw * numHun, 0,
					tw, th);
			int numTen = num % 100;
			if (numTen == 0) {
				drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * 0, 0,
						tw, th);
			} else if (numTen < 10) {
				drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawNumberSmall(g, numTen, dx, dy, tw, th);
			} else {
				drawNumberSmall(g, numTen, dx, dy, tw, th);
			}
		} else if (num <= 9) {
			drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * num, 0, tw,
					th);
		} else {
			int num1 = num / 10;
			drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * num1, 0,
					tw, th);
			int num2 = num % 10;
			if (num2 == 0) {
				drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * 0, 0,
						tw, th);
			} else {
				drawNumberSmall(g, num2, dx, dy, tw, th);
			}
		}
	}

	/**
	 * Always draws two digits, padding values below 10 with a leading 0, so 7 shows as 07; used
	 * for the clock and missile count.
	 */
	public void drawTwoDigits(Graphics g, int value, int dx, int dy, int tw, int th) {
		if (value > 9) {
			int num1 = value / 10;
			drawClippedImage(g, dx + (tw + 1) * 0, dy, digitSheet, tw * num1, 0, tw, th);
			int num2 = value % 10;
			drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * num2, 0, tw, th);
		} else {
			drawClippedImage(g, dx + (tw + 1) * 0, dy, digitSheet, tw * 0, 0, tw, th);
			drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * value, 0, tw, th);
		}
	}

	/**
	 * Draws a number in five right-aligned slots, with zero digits added where a remainder is
	 * shorter than its place. For example 12345 draws 1 in slot 0, then 2345 recurses into slots 1
	 * to 4; 1500 draws 1 in slot 1 and fills slots 2 to 4 with 5, 0 and 0.
	 */
	public void drawNumber(Graphics g, int num, int dx, int dy, int tw, int th) { 

		int num1;
		int num2;

		if (num > 9999) { 
			int num3 = num / 10000;
			drawClippedImage(g, dx + (tw + 1) * 0, dy, digitSheet, tw * num3, 0,
					tw, th);

			num1 = num % 10000;

			if (num1 == 0) {
				drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 3, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 4, dy, digitSheet, tw * 0, 0,
						tw, th);
			} else if (num1 < 1000 && num1 > 99) {

				drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * 0, 0, 
						tw, th);
				drawNumber(g, num1, dx, dy, tw, th);
			} else if (num1 < 100 && num1 > 9) {
				drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawNumber(g, num1, dx, dy, tw, th);
			} else if (num1 < 10 && num1 > 0) {
				drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 3, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawNumber(g, num1, dx, dy, tw, th);
			} else {
				drawNumber(g, num1, dx, dy, tw, th);
			}
		} else if (num > 999) { 
			int num3 = num / 1000;
			drawClippedImage(g, dx + (tw + 1) * 1, dy, digitSheet, tw * num3, 0,
					tw, th);

			num1 = num % 1000;

			if (num1 == 0) {
				drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 3, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 4, dy, digitSheet, tw * 0, 0,
						tw, th);
			} else if (num1 < 100 && num1 > 9) {
				drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * 0, 0,
						tw, th);

				drawNumber(g, num1, dx, dy, tw, th);
			} else if (num1 < 10 && num1 > 0) {
				drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * 0, 0,
						tw, th);

				drawClippedImage(g, dx + (tw + 1) * 3, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawNumber(g, num1, dx, dy, tw, th);

			} else {

				drawNumber(g, num1, dx, dy, tw, th);
			}

		} else if (num > 99) {
			int num3 = num / 100;
			drawClippedImage(g, dx + (tw + 1) * 2, dy, digitSheet, tw * num3, 0,
					tw, th);

			num2 = num % 100;

			if (num2 == 0) {
				drawClippedImage(g, dx + (tw + 1) * 3, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawClippedImage(g, dx + (tw + 1) * 4, dy, digitSheet, tw * 0, 0,
						tw, th);
			} else if (num2 < 10) {

				drawClippedImage(g, dx + (tw + 1) * 3, dy, digitSheet, tw * 0, 0,
						tw, th);
				drawNumber(g, num2, dx, dy, tw, th);
			} else {

				drawNumber(g, num2, dx, dy, tw, th);
			}

		} else if (num <= 9) {
			drawClippedImage(g, dx + (tw + 1) * 4, dy, digitSheet, tw * num, 0, tw,
					th);

		} else {
			int num3 = num / 10;

			drawClippedImage(g, dx + (tw + 1) * 3, dy, digitSheet, tw * num3, 0,
					tw, th);
			num2 = num % 10;

			if (num2 == 0) {
				drawClippedImage(g, dx + (tw + 1) * 4, dy, digitSheet, tw * 0, 0,
						tw, th);
			} else {
				drawNumber(g, num2, dx, dy, tw, th);
			}
		}
	}

	/**
	 * Restores the per-level starting values: position, speed, clock by level (2 minutes for level
	 * 1, 5 for levels 4 and 8, else 3), health by difficulty, fuel, fresh enemy containers and
	 * every flight and attack flag. Call it after level and difficulty are set.
	 */
	public void resetLevel() { 

		steerDirection = 1;
		missileIncoming = false; 
		altitude = 1500; 
		speed = 500;
		if (level == 1) {
			minutesLeft = 2;
		} else {
			if (level == 4 || level == 8) {
				minutesLeft = 5;
			} else {
				minutesLeft = 3; 
			}
		} 

		secondsLeft = 0;
		// healthLevel starts at difficulty + 2, matching the thresholds used after hits: 8 health
		// gives level 2, 12 gives 3 and 16 gives 4.
		healthLevel = (byte) (difficulty + 2);

		if (difficulty == 0) {
			health = 8;
		} else if (difficulty == 1) {
			health = 12;
		} else if (difficulty == 2) {
			health = 16;
		}

		fuel = 24; 
		// Old enemy containers are dropped before new ones are made so their memory can be
		// reclaimed first.
		enemyList = null;
		enemySlots = null;
		System.gc();
		enemySlots = new Enemy[MAX_ENEMIES];
		enemyList = new Vector();

		shotFired = false;

		bulletsIncoming = false;
		markedSpawned = 0;
		markedKills = 0;

		steering = false;
		rotateDir = 0;
		pitching = false;
		pitchDir = 0;

		changingSpeed = false;

		gunsFiring = false;

		missileFlying = false;
		targetLocked = false;

		gameWon = false;

		scrollX = 0;
		bgOffset = 0;

		destroyedCount = 0;
		markedKills = 0;
		bigKills = 0;
	}

	/**
	 * Locks onto the first active enemy whose box meets the 50 by 50 square at (39, 23), the area
	 * where the cockpit sight is drawn. Planes, ships and emplacements each take their size from
	 * their own table.
	 */
	public void checkTargetLock() {
		Enemy e = null; // Enemy instance to be checked
		for (int i = 0; i < enemyList.size(); i++) {
			e = (Enemy) enemyList.elementAt(i);
			if (e.state < 3) { // Plane
				if (rectsOverlap(e.posX, e.posY, Enemy.spriteSizes[e.variant][0],
						Enemy.spriteSizes[e.variant][1], 39, 23, 50, 50)) {
					e.targeted = true;
					targetLocked = true;
					break;
				}
			} else if (e.state == 3) {
				if (rectsOverlap(e.posX, e.posY, Enemy.shipSizes[e.variant][0],
						Enemy.shipSizes[e.variant][1], 39, 23, 50, 50)) {
					e.targeted = true;
					targetLocked = true;
					break;
				}
			} else if (e.state == 4) { 
				if (rectsOverlap(e.posX, e.posY, Enemy.emplacementSizes[e.variant][0],
						Enemy.emplacementSizes[e.variant][1], 39, 23, 50, 50)) {
					e.targeted = true;
					targetLocked = true;
					break;
				}
			} // end if-else
		} // end for
	} // end method checkTargetLock

	protected long currentTime() {
		return System.currentTimeMillis();
	}

	public void showNotify() { 
	}

	/**
	 * Hiding the canvas during play moves to the pause screen, so play does not continue while the
	 * game is not visible.
	 */
	public void hideNotify() {
		if (state == STATE_11) {
			state = STATE_12; 
		}
	}

	/**
	 * Clears the screen, draws the scrolling sky, then the level scenery: clouds on levels 1, 3,
	 * 4, 5, 7 and 8, and twinkling stars on levels 2 and 6, which are the levels that load the
	 * star image.
	 */
	public void paintBackground(Graphics g) { 
		clearScreen(g, WHITE);

		// The sky image is drawn twice, 128 pixels apart, so it wraps. For example scrollX 200
		// leaves remainder 72 and draws at -56 and 72, while scrollX -70 leaves -70 and draws at
		// -70 and 58.
		if (scrollX >= 0) {
			// Tile the sky twice so it wraps every 128 pixels
			g.drawImage(spaceImage, (scrollX % 128) - 128, 0,
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(spaceImage, (scrollX % 128), 0,
					Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(spaceImage, (scrollX % 128), 0,
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(spaceImage, 128 + (scrollX % 128), 0,
					Graphics.LEFT | Graphics.TOP);
		}

		switch (level) {
		case 1:
		case 3:
		case 4:
			this.paintClouds(g);
			break;

		case 2:
		case 6:
			// Each frame one randomly chosen star index is skipped, which makes the stars flicker.
			for (int i = 0; i < starPaths.length; i++) { // Twinkling stars
				if (i != randomInt(4)) {
					paintStar(g, i);
				}
			}
			this.paintScrollingBackground(g);
			break;

		case 5:
		case 7:
		case 8:
			this.paintClouds(g);
			break;
		}
	}

	private void clearScreen(Graphics g, int color) {
		g.setClip(0, 0, screenWidth, screenHeight); 
		g.setColor(color); 
		g.fillRect(0, 0, screenWidth, screenHeight); 
	}

	/**
	 * Draws the ground, then steps cloud sprites outward every 100 ms through eight frames, using
	 * messageTime as the timer and cloudFrame as the step.
	 */
	public void paintClouds(Graphics g) { 
		this.paintScrollingBackground(g); 
		switch (cloudFrame) {
		case 0: 
			if (currentTime() - messageTime < 100L) { 
				drawClippedImage(g, 50, 40, cloudImageB, 142, 0, 26, 11);
			} else {
				drawClippedImage(g, 53, 37, cloudImageB, 142, 0, 26, 11);
				cloudFrame++; // Advance next step
				messageTime = currentTime();
			}
			break;

		case 1:
			if (currentTime() - messageTime < 100L) {
				drawClippedImage(g, 53, 37, cloudImageB, 142, 0, 26, 11);
			} else {
				drawClippedImage(g, 56, 34, cloudImageB, 106, 0, 36, 11);
				cloudFrame++; // Advance next step
				messageTime = currentTime();
			}
			break;

		case 2:
			if (currentTime() - messageTime < 100L) {
				drawClippedImage(g, 56, 34, cloudImageB, 106, 0, 36, 11);
			} else {
				drawClippedImage(g, 59, 31, cloudImageB, 106, 0, 36, 11);
				cloudFrame++; // Advance next step
				messageTime = currentTime();
			}
			break;

		case 3:
			if (currentTime() - messageTime < 100L) {
				drawClippedImage(g, 59, 31, cloudImageB, 106, 0, 36, 11);
			} else {
				drawClippedImage(g, 62, 28, cloudImageB, 106, 0, 36, 11);
				drawClippedImage(g, 20, 25, cloudImageB, 106, 0, 36, 11);
				cloudFrame++; // Advance next step
				messageTime = currentTime();
			}
			break;

		case 4:
			if (currentTime() - messageTime < 100L) {
				drawClippedImage(g, 62, 28, cloudImageB, 106, 0, 36, 11);
				drawClippedImage(g, 20, 25, cloudImageB, 106, 0, 36, 11);
			} else {
				drawClippedImage(g, 64, 26, cloudImageB, 106, 0, 36, 11);
				drawClippedImage(g, 18, 23, cloudImageB, 106, 0, 36, 11);
				cloudFrame++; // Advance next step
				messageTime = currentTime();
			}
			break;

		case 5:
			if (currentTime() - messageTime < 100L) {
				drawClippedImage(g, 64, 26, cloudImageB, 106, 0, 36, 11);
				drawClippedImage(g, 18, 23, cloudImageB, 106, 0, 36, 11);
			} else {
				drawClippedImage(g, 67, 23, cloudImageB, 59, 0, 47, 11);
				drawClippedImage(g, 0, 20, cloudImageB, 59, 0, 47, 11);
				cloudFrame++; // Advance next step
				messageTime = currentTime();
			}
			break;

		case 6:
			if (currentTime() - messageTime < 100L) {
				drawClippedImage(g, 67, 23, cloudImageB, 59, 0, 47, 11);
				drawClippedImage(g, 0, 20, cloudImageB, 59, 0, 47, 11);
			} else {
				drawClippedImage(g, 100, 13, cloudImageB, 0, 0, 59, 11);
				drawClippedImage(g, -25, 10, cloudImageB, 0, 0, 47, 11);
				cloudFrame++; // Advance next step
				messageTime = currentTime();
			}
			break;

		case 7:
			if (currentTime() - messageTime < 100L) {
				drawClippedImage(g, 100, 13, cloudImageB, 0, 0, 59, 11);
				drawClippedImage(g, -25, 10, cloudImageB, 0, 0, 47, 11);
			} else {
				drawClippedImage(g, 50, 40, cloudImageB, 142, 0, 26, 11);
				cloudFrame = 0; // Reset animation sequence
				messageTime = currentTime();
			}
			break;
		}
	}// End method paintClouds

	/**
	 * Draws only the centred label over whatever the screen last showed, which leaves the frozen
	 * play frame visible.
	 */
	public void paintPause(Graphics g) {
		g.setColor(RED); 
		g.drawString("Pause", (screenWidth - g.getFont().stringWidth("Pause")) / 2,
				(screenHeight - g.getFont().getHeight()) / 2, 0);
	}

	/**
	 * Paints one play frame and resolves attacks. Each active enemy is drawn, may start a bullet
	 * or missile attack, has its attack resolved by evasion or timeout, gets the lock marker and
	 * its missile animation, and then guns, panel and HUD are drawn.
	 */
	public void paintGameFrame(Graphics g) { 
		paintBackground(g);
		for (int i = 0; i < enemyList.size(); i++) { 
			Enemy e = (Enemy) enemyList.elementAt(i);
			// Enemies whose animPhase has reached 4 are removed; i is stepped back so the element
			// that moves into this index is not skipped.
			if (e.animPhase != 4) {
				e.draw(g); // Paint enemy
			} else {
				targetLocked = false;
				enemyList.removeElementAt(i); 
				i--;
				continue;
			}
			// Only kinds below 5 shoot bullets, and only one bullet attack can be pending because
			// shotFired and bulletsIncoming are shared.
			if (e.kind < 5) {
				if(!bulletsIncoming){
					int random = randomInt(300);
					if (level == 1) {
						// On level 1 each such enemy has a 5 in 300 chance per frame of opening
						// fire, on later levels a level in 300 chance; it must also be at posY 50
						// or higher on screen.
						if (random < 5 && e.posY <= 50 && !shotFired) { // If it can shoot...
							shotFired = true;
							bulletsIncoming = true;
							e.shooting = true;
							shotStartTime = currentTime();
							System.out.println(" isshoting_1");
						}
					} else {
						if (random < level && e.posY <= 50 && !shotFired) {
							shotFired = true;
							bulletsIncoming = true;
							e.shooting = true;
							shotStartTime = currentTime();
							System.out.println(" isshoting_2");
						}
					}
				}else{

					if(e.shooting)
						e.drawTrail(g); 

					// A single evasive direction cancels the bullet attack and clears every evade
					// flag.
					if (upEvaded || rightEvaded || downEvaded || leftEvaded) {

						bulletsIncoming = false; 
						shotFired = false; 
						shotStartTime = 0; 
						downEvaded = false; 
						upEvaded = false; 
						rightEvaded = false; 
						leftEvaded = false; 

						System.out.println(" escape ");
					} else {
						// A bullet attack not evaded within 2000 ms hits for 2 health, plays the
						// hit sound and vibrates.
						if (currentTime() - shotStartTime > 2000) {

							downEvaded = false; 
							upEvaded = false; 
							rightEvaded = false; 
							leftEvaded = false; 
							System.out.println(" hit ");
							playHitSound();
							vibrate();

							// A hit that would leave 0 or less ends the game without changing
							// health.
							if (health - 2 <= 0) {
								state = STATE_13; 
							} else {
								health -= 2; 

								// healthLevel steps by four health points; for example 10 gives 3
								// and 6 gives 2. It picks the plane frame shown in the panel.
								if (health > 12) {
									healthLevel = 4; 
								} else if (health > 8) {
									healthLevel = 3;
								} else {
									if (health > 4) {
										healthLevel = 2;
									} else {
										healthLevel = 1; 
									}
								}
							}

							bulletsIncoming = false; 
							shotFired = false; 
						}
					}

				}
			}
			// The 8 by 8 lock marker is centred on the enemy box using the size table that matches
			// its state.
			if (e.targeted && targetLocked && !e.exploding) {
				if (e.state == 0 || e.state == 1 || e.state == 2) {
					g.drawImage(frameImage, e.posX + (Enemy.spriteSizes[e.variant][0] - 8) / 2, e.posY + (Enemy.spriteSizes[e.variant][1] - 8) / 2, Graphics.TOP | Graphics.LEFT);
				} else if (e.state == 3) {
					g.drawImage(frameImage, e.posX + (Enemy.shipSizes[e.variant][0] - 8) / 2, e.posY + (Enemy.shipSizes[e.variant][1] - 8) / 2, Graphics.TOP | Graphics.LEFT);
				} else if(e.state==4){
					g.drawImage(frameImage, e.posX + (Enemy.emplacementSizes[e.variant][0] - 8) / 2, e.posY + (Enemy.emplacementSizes[e.variant][1] - 8) / 2, Graphics.TOP | Graphics.LEFT);					
				}
			}
			// From level 2 on any active enemy, whatever its kind, can open a missile attack with
			// a 1 in 300 chance per frame, but only while no other attack holds shotFired.
			if(level!= 1){
				if (!missileIncoming) { 
					if (randomInt(300) == 10) { 
						if (!shotFired) { // If it can shoot...
							shotFired = true;
							missileIncoming = true;
							e.firingMissile = true;
							missileStartTime = currentTime();
						}
					}
				} else {

					if (e.firingMissile) {
						if (e.kind < 5) {
							e.drawMissile(g);
						}
					}
					// Three directions held long enough evade the missile
					if ((rightEvaded && downEvaded && leftEvaded)
							|| (rightEvaded && downEvaded && upEvaded)
							|| (rightEvaded && upEvaded && leftEvaded)
							|| (downEvaded && upEvaded && leftEvaded)) {
						missileIncoming = false;
						shotFired = false; // Can now shoot
						missileStartTime = 0; // Reset global timer
						downEvaded = false;
						rightEvaded = false; 
						upEvaded = false; 
						leftEvaded = false; 
					} else {
						// A missile not evaded within 5000 ms hits for 4 health; the same
						// thresholds then set healthLevel.
						if (currentTime() - missileStartTime > 5000L) {
							downEvaded = false; 
							rightEvaded = false; 
							upEvaded = false; 
							leftEvaded = false; 
							playHitSound();
							vibrate();
							if (health - 4 <= 0) {
								state = STATE_13; 
							} else {
								health -= 4; 
								if (health > 12) {
									healthLevel = 4; 
								} else if (health > 8) {
									healthLevel = 3;
								} else {
									if (health > 4) {
										healthLevel = 2;
									} else {
										healthLevel = 1; 
									}
								}
								missileIncoming = false;
								shotFired = false; 
							}
						}
					}
				}
			}
			if (missileFlying && e.targeted) { 
				paintEnemyExplosion(g, e);
			}
		} 

		// While key 1 is held, smoke is drawn and the guns can hit one enemy per frame.
		if (gunsFiring) {
			paintSmokeTrail(g);
			checkPlayerHit();
		}

		paintStatusPanel(g);
		paintHud(g);
	}

	/**
	 * Destroys the first plane whose box covers the point (64, 45), that is posX <= 64 < posX +
	 * width and posY <= 45 < posY + height. Ships and emplacements (state 3 or more) are skipped,
	 * and already exploding enemies are not counted twice.
	 */
	public void checkPlayerHit() {
		for (int i = 0; i < enemyList.size(); i++) {
			Enemy e = (Enemy) enemyList.elementAt(i);
			if (e.posX > 64 || (e.posX + Enemy.spriteSizes[e.variant][0] <= 64)
					|| e.posY > 45 || (e.posY + Enemy.spriteSizes[e.variant][1] <=45)
					|| e.state >= 3) { 
				continue; 
			} else {
				if (!e.exploding) { 

					e.exploding = true; 
					killCount++;
					destroyedCount++; 

					e.animPhase = 0; // Reset
					if (e.state < 3) {
						if (e.marked) 
							markedKills++;
					} else {
						bigKills++;
					}
					playKillSound(); 
					lastHitMarkTime = currentTime(); 
				}
				break;
			} 
		} 
	} // end method checkPlayerHit

	boolean scoreSaved = true; 
	long hitTime = 0L; 

	/**
	 * The start image is loaded lazily and cleared by paint once the start screen ends.
	 */
	private void paintStartScreen(Graphics g) {
		if (startImage == null) {
			try {
				startImage = Image.createImage("/images/start.png");
			} catch (Exception e) {
			}
		}
		g.drawImage(startImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void paintLogo(Graphics g) {
		if (logoImage == null) {
			try {
				logoImage = Image.createImage("/images/logo.png");
			} catch (Exception e) {
			}
		}

		g.drawImage(logoImage, 19, 33, Graphics.TOP | Graphics.LEFT);
	}


	public void paintLoadingScreen(Graphics g) {
		if (qqImage == null) {
			try {
				qqImage = Image.createImage("/images/qq.png");
			} catch (Exception e) {
			}
		}
		g.drawImage(qqImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * overImage is loaded by paint in STATE_13 before this runs, after all play images were
	 * released.
	 */
	public void paintGameOver(Graphics g) {
		clearScreen(g, WHITE);

		g.drawImage(overImage, 0, 0,Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Six timers are reset when a mission starts, while only the first four are used by paintStar.
	 */
	public long[] starTimes = new long[6]; // Star animation times
	byte[] starSteps = new byte[4]; // Animation step of each star
	/**
	 * Three screen positions per star, one pixel apart diagonally, stepped through by paintStar.
	 */
	byte[][][] starPaths = new byte[][][] { { { 12, 8 }, { 13, 9 }, { 14, 10 } }, { { 40, 20 }, { 41, 21 }, { 42, 22 } },
		{ { 88, 12 }, { 89, 13 }, { 90, 14 } }, { { 110, 30 }, { 111, 31 }, { 112, 32 } } }; // Star animation positions

	boolean firstFrame = true;
	/**
	 * In level flight the ground image follows groundY. While banking the tilted view is drawn at
	 * tiltY, mirrored through DirectGraphics when banking left, and scrollX moves by 6 so the sky
	 * scrolls the opposite way.
	 */
	public void paintScrollingBackground(Graphics g) { 
		if (!steering) { // Level flight
			g.drawImage(cloudImageA, 0, groundY, Graphics.TOP | Graphics.LEFT);
		} else { 
			if (rotateDir == 0) { // Banking left: draw the tilted view mirrored
				directGraphics = DirectUtils.getDirectGraphics(g);
				scrollX += 6;
				directGraphics.drawImage(spaceImage2, 0, tiltY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			} else if (rotateDir == 1) {
				scrollX -= 6;			
				g.drawImage(spaceImage2, 0, tiltY, Graphics.TOP | Graphics.LEFT);
			}
		} 
	} // end method paintScrollingBackground

	/**
	 * Draws the lower panel: speed and altitude, missiles, direction indicator, plane frame for
	 * healthLevel, then the radar sweep and enemy dots.
	 */
	public void paintStatusPanel(Graphics g) { 
		g.drawImage(panelImage, 0, 74, Graphics.TOP | Graphics.LEFT);

		g.drawImage(panelSImage, 5, 91, Graphics.TOP | Graphics.LEFT);

		// The number methods read digitSheet, so the small panel digits are chosen here and
		// paintHud switches to the larger sheet afterwards.
		digitSheet = digitsB; 
		drawNumberSmall(g, speed, 16, 92, 4, 8); // Paint speed in panel
		g.drawImage(panelHImage, 1, 101, Graphics.TOP | Graphics.LEFT);
		drawNumber(g, altitude, 8, 102, 4, 8); // Paint altitude in panel
		drawTwoDigits(g, missileCount, 104, 117, 4, 8);
		drawClippedImage(g, 14, 114, directionImage, 13 * steerDirection, 0, 13, 7); // Direction
		// The plane sheet holds 27-pixel frames; 4 - healthLevel picks frame 0 at full health
		// level 4 and frame 3 at level 1.
		drawClippedImage(g, 95, 95, planeSheet, 27 * (4 - healthLevel), 0, 27, 16); // Lives

		paintRadarSweep(g);
		paintRadar(g);
	}

	byte radarIndex = 0;
	/**
	 * Thirty points on a circle around (64, 106), stepped through once per frame as the end of the
	 * sweep line.
	 */
	byte[][] radarPoints = new byte[][] { { 64, 92 }, { 67, 92 }, { 70, 93 }, { 72, 95 }, { 74, 97 }, { 76, 99 }, { 77, 102 },
		{ 78, 105 }, { 78, 107 }, { 77, 110 }, { 76, 113 }, { 74, 115 }, { 72, 117 }, { 70, 119 }, { 67, 120 }, { 64, 120 },
		{ 61, 120 }, { 58, 119 }, { 56, 117 }, { 54, 115 }, { 52, 113 }, { 51, 110 }, { 50, 107 }, { 50, 105 }, { 51, 102 },
		{ 52, 99 }, { 54, 97 }, { 56, 95 }, { 58, 93 }, { 61, 92 } }; 

	/**
	 * Draws one radar sweep line from the current rim point to the centre and advances to the next
	 * point, wrapping after index 29, then restores the previous colour.
	 */
	void paintRadarSweep(Graphics g) { 
		int oldColor = g.getColor(); 
		int color = 0x33FF00;
		g.setColor(color); 

		g.drawLine(radarPoints[radarIndex][0] , radarPoints[radarIndex][1], 64, 106);

		if (radarIndex < 29) {
			radarIndex++; // Increment for the next point
		} else {
			radarIndex = 0; 
		} 
		g.setColor(oldColor);
	} 

	/**
	 * Plots each active enemy as a 2 by 2 dot scaled down by 8 into the radar. For example an
	 * enemy at (80, 40) appears at (66, 104). On level 2 only marked enemies set the colour to
	 * red, and other dots use the colour already set.
	 */
	void paintRadar(Graphics g) { 
		int oldColor = g.getColor();
		int color = 0x33FF00;

		for (int i = 0; i < enemyList.size(); i++) { 
			Enemy enemy = (Enemy) enemyList.elementAt(i);
			if (level != 2)
				g.setColor(color);

			else {
				if (enemy.marked)
					g.setColor(RED);
			}
			g.fillRect((56 + enemy.posX / 8),
					(99 + enemy.posY / 8),
					2, 2);

		} 
		System.gc(); 
		// Return the graphics colour to its former state
		g.setColor(oldColor);
	} // End method paintRadar

	/**
	 * Draws the kill count, fuel bar and, except in survivor mode, the clock, then the cockpit
	 * sight, which switches to its second frame as a warning while a missile is incoming.
	 */
	public void paintHud(Graphics g) { 
		digitSheet = digitsA; 
		drawNumberSmall(g, killCount, 5, 4, 7, 11);
		g.drawImage(panelOImage, 37, 4, Graphics.TOP | Graphics.LEFT);
		// The fuel bar image is clipped to fuel pixels, so 24 units show the full 24-pixel bar.
		drawClippedImage(g, 46, 7, fuelBarImage, 0, 0, fuel, 5); 
		if (modeIndex != 2) {
			drawTwoDigits(g, minutesLeft, 87, 4, 7, 11);
			g.drawImage(pointImage, 104, 6, Graphics.TOP | Graphics.LEFT);
			drawTwoDigits(g, secondsLeft, 108, 4, 7, 11);
		}
		if (!missileIncoming) { 
			drawClippedImage(g, 39, 23, cockpitImage, 0, 0, 50, 46);
		} else {
			drawClippedImage(g, 39, 23, cockpitImage, 50, 0, 50, 46);
		}
	}

	/**
	 * Loads every image used in play. loadImage skips fields that are already set, so calling this
	 * again only refills what releaseFrameImages cleared.
	 */
	public void loadCommonImages() {
		cockpitImage = loadImage(cockpitImage, EMPTY);
		smokeImage = loadImage(smokeImage, EMPTY);

		hudIcon = loadImage(hudIcon, EMPTY);

		missileSheet = loadImage(missileSheet, EMPTY);
		digitsB = loadImage(digitsB, EMPTY);
		digitsA = loadImage(digitsA, "nume");
		fuelBarImage = loadImage(fuelBarImage, EMPTY);
		panelImage = loadImage(panelImage, "panel");
		panelHImage = loadImage(panelHImage, "panelh");
		panelOImage = loadImage(panelOImage, "panelo");
		// The direction indicator uses the panel image loaded in the constructor, which is never
		// released.
		directionImage = panelPImage; 
		panelSImage = loadImage(panelSImage, "panels");
		planeSheet = loadImage(planeSheet, "plane");
		explodeImage = loadImage(explodeImage, "explode"); 
		pointImage = loadImage(pointImage, "point"); 
		frameImage = loadImage(frameImage, "frame");
	}

	/**
	 * Loads the backgrounds and enemy images for the current level. Enemy images sit at fixed
	 * slots: 0 to 4, 5 to 9 and 10 to 14 for three groups of planes and 15 and 16 for the sea
	 * targets, and each level fills only the slots it uses.
	 */
	public void loadLevelImages() {
		if (enemyImages != null) {
			enemyImages = null;
			System.gc();
		}

		enemyBImage = loadImage(enemyBImage, "enemyb");

		switch (level) {
		case 1:
			cloudImageA = loadImage(cloudImageA, "cloud2");
			cloudImageB = loadImage(cloudImageB, "cloud3");
			spaceImage = loadImage(spaceImage, "space2");
			spaceImage2 = loadImage(spaceImage2, "sspace2");

			enemyImages = new Image[5];	
			for (int i = 0; i < 5; i++) { 
				enemyImages[i] = loadImage(enemyImages[i], EMPTY + (i + 1));
			}
			break;

		case 2:

			cloudImageA = loadImage(cloudImageA, "cloud1");
			spaceImage = loadImage(spaceImage, "space1");
			spaceImage2 = loadImage(spaceImage2, "sspace1");

			starImage = loadImage(starImage, "star");

			enemyImages = new Image[5];
			for (int i = 0; i < 5; i++) {

				enemyImages[i] = loadImage(enemyImages[i], EMPTY + (i + 1));
			}
			break;

		case 3:

			cloudImageA = loadImage(cloudImageA, "cloud2");
			cloudImageB = loadImage(cloudImageB, "cloud3");
			spaceImage = loadImage(spaceImage, "space2");
			spaceImage2 = loadImage(spaceImage2, "sspace2");

			enemyImages = new Image[15];	
			enemyImages[0] = loadImage(enemyImages[0], EMPTY);
			enemyImages[1] = loadImage(enemyImages[1], EMPTY);
			enemyImages[2] = loadImage(enemyImages[2], EMPTY);
			enemyImages[3] = loadImage(enemyImages[3], EMPTY);
			enemyImages[4] = loadImage(enemyImages[4], EMPTY);

			enemyImages[10] = loadImage(enemyImages[10], EMPTY);
			enemyImages[11] = loadImage(enemyImages[11], EMPTY);
			enemyImages[12] = loadImage(enemyImages[12], EMPTY);
			enemyImages[13] = loadImage(enemyImages[13], EMPTY);
			enemyImages[14] = loadImage(enemyImages[14], EMPTY);
			break;

		case 4:

			cloudImageA = loadImage(cloudImageA, "ocean");
			cloudImageB = loadImage(cloudImageB, "cloud3");
			spaceImage = loadImage(spaceImage, "space2");
			spaceImage2 = loadImage(spaceImage2, "socean");
			enemyImages = new Image[17];

			enemyImages[10] = loadImage(enemyImages[10], EMPTY);
			enemyImages[11] = loadImage(enemyImages[11], EMPTY);
			enemyImages[12] = loadImage(enemyImages[12], EMPTY);
			enemyImages[13] = loadImage(enemyImages[13], EMPTY);
			enemyImages[14] = loadImage(enemyImages[14], EMPTY);
			enemyImages[15] = loadImage(enemyImages[15], "galley"); // ship			
			enemyImages[16] = loadImage(enemyImages[16], "emplace");

			break;

		case 5:
			cloudImageA = loadImage(cloudImageA, "cloud2");
			cloudImageB = loadImage(cloudImageB, "cloud3");
			spaceImage = loadImage(spaceImage, "space2");
			spaceImage2 = loadImage(spaceImage2, "sspace2");

			enemyImages = new Image[15];
			for (int i = 10; i < 15; i++) { 

				enemyImages[i] = loadImage(enemyImages[i], EMPTY + (i - 10 + 1));
			}
			break;

		case 6: 

			cloudImageA = loadImage(cloudImageA, "cloud1"); 
			spaceImage = loadImage(spaceImage, "space1");
			starImage = loadImage(starImage, "star");

			spaceImage2 = loadImage(spaceImage2, "sspace1");

			enemyImages = new Image[15];
			enemyImages[5] = loadImage(enemyImages[5], EMPTY);
			enemyImages[6] = loadImage(enemyImages[6], EMPTY);
			enemyImages[7] = loadImage(enemyImages[7], EMPTY);
			enemyImages[8] = loadImage(enemyImages[8], EMPTY);
			enemyImages[9] = loadImage(enemyImages[9], EMPTY);

			enemyImages[10] = loadImage(enemyImages[10], EMPTY);
			enemyImages[11] = loadImage(enemyImages[11], EMPTY);
			enemyImages[12] = loadImage(enemyImages[12], EMPTY);
			enemyImages[13] = loadImage(enemyImages[13], EMPTY);
			enemyImages[14] = loadImage(enemyImages[14], EMPTY);

			break;

		case 7:

			cloudImageA = loadImage(cloudImageA, "ocean"); 
			cloudImageB = loadImage(cloudImageB, "cloud3");
			spaceImage = loadImage(spaceImage, "space2");

			spaceImage2 = loadImage(spaceImage2, "socean");
			enemyImages = new Image[17];
			enemyImages[5] = loadImage(enemyImages[5], EMPTY);
			enemyImages[6] = loadImage(enemyImages[6], EMPTY);
			enemyImages[7] = loadImage(enemyImages[7], EMPTY);
			enemyImages[8] = loadImage(enemyImages[8], EMPTY);
			enemyImages[9] = loadImage(enemyImages[9], EMPTY);

			enemyImages[15] = loadImage(enemyImages[15], "galley");
			enemyImages[16] = loadImage(enemyImages[16], "emplace"); 

			break;

		case 8: 

			cloudImageA = loadImage(cloudImageA, "ocean");
			cloudImageB = loadImage(cloudImageB, "cloud3");
			spaceImage = loadImage(spaceImage, "space2");
			spaceImage2 = loadImage(spaceImage2, "socean");

			enemyImages = new Image[17]; 
			for (int i = 5; i < 10; i++) {
				enemyImages[i] = loadImage(enemyImages[i], EMPTY + (i - 5 + 1));
			}
			enemyImages[15] = loadImage(enemyImages[15], "galley");
			enemyImages[16] = loadImage(enemyImages[16], "emplace");

			break;
		}
	}

	/**
	 * Loads "/images/" + path + ".png" only when the field is still null, and returns the given
	 * image otherwise; on failure it prints the error and the result stays null.
	 */
	public Image loadImage(Image image, String path) { 
		if (image == null) {
			try {
				image = Image.createImage("/images/" + path + ".png");
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
		return image;
	}

	/**
	 * Rank-up screen. difficulty has already been raised by checkRankUp, so difficulty 2 shows the
	 * higher rank and any lower value the first rank.
	 */
	public void paintResults(Graphics g) {
		clearScreen(g, WHITE);
		g.setColor(0x000000);
		g.setFont(SMALL_FONT); 
		if (rankUp) {
			g.drawString("Destroyed:" + killCount, 5, 30, 0);
			if (difficulty == 2) {
				g.drawString("Lieutenant Colonel", 5, 50, 0);
			} else {
				g.drawString("Captain", 5, 50, 0);
			}
			g.drawString("Durability\uff0b1", 5, 70, 0);
			g.drawString("Missile Payload\uff0b20", 5, 90, 0);
		} else {
			g.drawString("Destroyed:" + killCount, 5, 30, 0);
		}
		g.drawString(EMPTY, 2, screenHeight - g.getFont().getHeight(), 0);
	} // end method paintResults

	boolean gameWon = false;

	/**
	 * Draws the six rows loaded from the record into enemyCounts and playerNames, with the ranks 1
	 * to 6 on the left.
	 */
	public void paintHighScores(Graphics g) {
		clearScreen(g, WHITE);
		g.setFont(SMALL_FONT);
		// Display column headings
		g.setColor(0x000000);
		g.drawString("  Rank  Enemies    Name ", 0, 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(RED);
		for (int i = 0; i < 6; i++) { 
			g.drawString("     " + (i + 1) + " ", 0, 25 + (i * 18),
					Graphics.TOP | Graphics.LEFT);
			g.drawString(enemyCounts[i], 45, 25 + (i * 18),
					Graphics.TOP | Graphics.LEFT);
			g.drawString(playerNames[i], 78, 25 + (i * 18),
					Graphics.TOP | Graphics.LEFT);
		}

		g.drawImage(arrowImage, 117, 117, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Moves staged enemies by their kind at enemySpeedScale. When one first overlaps the view it
	 * joins enemyList if fewer than three are active; its slot is cleared either way, so an enemy
	 * arriving while three are active is dropped.
	 */
	public void updateEnemies() {

		for (int i = 0; i < MAX_ENEMIES; i++) { 
			if (enemySlots[i] != null) { 
				if (enemySlots[i].state < 3) {
					switch (enemySlots[i].kind) {
					case 0:
					case 1:
						enemySlots[i].posX += enemySpeedScale;
						enemySlots[i].posY += enemySpeedScale;
						break;
					case 2:
						enemySlots[i].posY += enemySpeedScale;
						break;
					case 3:
					case 4:
						enemySlots[i].posX -= enemySpeedScale;
						enemySlots[i].posY += enemySpeedScale;
						break;
					case 5:
					case 6:
						enemySlots[i].posX += enemySpeedScale;
						enemySlots[i].posY -= enemySpeedScale;
						break;
					case 7:
						enemySlots[i].posY -= enemySpeedScale;
						break;
					case 8:
					case 9:
						enemySlots[i].posX -= enemySpeedScale;
						enemySlots[i].posY -= enemySpeedScale;
						break;
					}
				} else if (enemySlots[i].state == 3 || enemySlots[i].state == 4) {
					if (enemySlots[i].kind == 0) {
						enemySlots[i].posX += enemySpeedScale;
					} else {
						enemySlots[i].posX -= enemySpeedScale;
					}
				}


				if (enemySlots[i].overlapsView() && enemySlots[i].moving==false) { 
					if (enemyList.size() < 3) {
						enemySlots[i].moving = true;
						enemyList.addElement(enemySlots[i]); 
					} 
					enemySlots[i] = null; 
					System.gc(); // Recycle the memory
				} 
			} 
		}
	} 

	/**
	 * Vibrates only when the vibration setting is on; exceptions are ignored so the game keeps
	 * running if the device cannot vibrate.
	 */
	public void vibrate() {
		try {
			if (vibrateOn) {
				DeviceControl.startVibra(20, 500);

			}
		} catch (Exception e) {
		}

	}

	/**
	 * Checks the kill goal of levels 2, 3, 5, 6 and 7 each frame and moves to the level result
	 * screen once it is met; levels 1, 4 and 8 are finished only by the clock in tickClock.
	 */
	public void checkLevelComplete() {
		switch (level) {
		case 2:
			if (markedKills == 4) {
				releaseLevelImages();
				state = STATE_20;
			}
			break;

		case 3:
			if (destroyedCount >= 20) {
				releaseLevelImages();
				state = STATE_20;
			}
			break;

		case 5: 

			if (destroyedCount >= 25) {
				releaseLevelImages();
				state = STATE_20;
			}
			break;

		case 6:

			if (destroyedCount >= 30) {
				releaseLevelImages();
				state = STATE_20;
			}
			break;

		case 7: 
			if (bigKills >= 10 && destroyedCount >= 10) {
				releaseLevelImages();
				state = STATE_20;
			}
			break;
		}
	} 

	/**
	 * Moves active enemies each frame. The player's own climb, dive or turn shifts planes the
	 * opposite way, and each kind then adds its own drift. Ships and emplacements slide sideways
	 * and stay between groundY and 60. Enemies that leave the view are removed unless they are
	 * targeted.
	 */
	public void updateEnemyMovement() {
		for (int i = 0; i < enemyList.size(); i++) { 
			Enemy e = (Enemy) enemyList.elementAt(i);

			if (e.state < 3) { // Plane
				// Climbing or diving moves planes 10 pixels and turning moves them 5, so the
				// player's own motion is much faster than enemy drift.
				if (pitching) { // Player is climbing or diving
					if (pitchDir == 1) {
						e.posY += 10;
					} else {
						e.posY -= 10;
					}
				} else if (steering) { // Player is banking
					if (rotateDir == 0) { 
						e.posX += 5;
					} else { 
						e.posX -= 5;
					}
				} 
				switch (e.kind) {
				case 0:
				case 1:
					e.posX += enemySpeedScale;
					e.posY += enemySpeedScale;
					break;
				case 2:
					e.posY += enemySpeedScale;
					break;
				case 3:
				case 4:
					e.posX -= enemySpeedScale;
					e.posY += enemySpeedScale;
					break;
				case 5:
				case 6:
					e.posX += enemySpeedScale;
					e.posY -= enemySpeedScale;
					break;
				case 7:
					e.posY -= enemySpeedScale;
					break;
				case 8:
				case 9:
					e.posX -= enemySpeedScale;
					e.posY -= enemySpeedScale;
					break;
				} // end switch


				if (e.kind < 5) { 
					e.resizeWhenInside(39, 23, 50); 
				} else { 					
					e.resizeWhenInside(32, 0, 64); 
				}
			} else if (e.state == 3) {
				if (e.kind == 0) {
					e.posX += enemySpeedScale;
				} else {
					e.posX -= enemySpeedScale;
				}
				// Sea targets stay on the surface: they move with the player's climb or dive but
				// never above groundY or below 60, and turning also pulls them down by 7.
				if (pitching) { 
					if (pitchDir == 0) {
						if (e.posY + 8 <= 60) {
							e.posY += 8;
						} else {
							e.posY = 60; // Set position to floor
						} 
					} else {
						if (e.posY - 5 >= groundY) {
							e.posY -= 5; 
						} else {
							e.posY = groundY; 
						} 
					}
				} else {
					if (steering) { 
						if (rotateDir == 0) {
							e.posX += 5; 
						} else { 
							e.posX -= 5; 
						}
						if (e.posY + 7 <= 60) { 
							e.posY += 7; 
						} else { 
							e.posY = 60;
						}
					}
				}

				// Sea targets below y 50 use size entry 1 and those above use entry 2, so the box
				// used for locking and drawing follows their depth on screen.
				if (e.posY > 50) {
					e.variant = 1; 
				} else {
					e.variant = 2; 
				}
			} else if (e.state == 4) {
				if (e.kind == 0) {
					e.posX += (enemySpeedScale - 1);
				} else {
					e.posX -= (enemySpeedScale - 1);
				}

				if (pitching) { 
					if (pitchDir == 0) {
						if (e.posY + 8 <= 60) {
							e.posY += 8;
						} 
						else {
							e.posY = 60; 
						}
					} else {
						if (e.posY - 5 >= groundY) {
							e.posY -= 5;
						} else {
							e.posY = groundY; 
						} 

					}
				} else {
					if (steering) { 
						if (rotateDir == 0) {
							e.posX += 5; 
						} else {
							e.posX -= 5;
						}
						if (e.posY + 7 <= 60) { 
							e.posY += 7; 
						} else { 
							e.posY = 60;
						}
					}
				}

				if (e.posY > 50) {
					e.variant = 1; 
				} else {
					e.variant = 2; 
				}
			} 

			// A targeted enemy leaving the view is kept in the list, but a missile flying at it is
			// cancelled and the lock cleared, so the explosion animation never runs on an
			// off-screen target.
			if (!e.overlapsView()) { 
				if (!e.targeted) {
					enemyList.removeElementAt(i); 
					i--;
				} else {
					if (missileFlying) { 
						missileFlying = false; // Cancel the missile
						explodeStep = 0; 
						targetLocked = false; 
						e.targeted = false; 
					}
				} 
				System.gc(); 
			} 
		} 
	} 

	/**
	 * Runs the state machine: each state either draws a screen, builds and shows a menu or form,
	 * or runs one play frame. When a back buffer exists everything is drawn into it and copied to
	 * the screen at the end.
	 */
	protected void paint(Graphics g) {
		screenGraphics = g;
		if (backBuffer != null) {
			g = backBuffer.getGraphics();
		}

		switch (state) {
		case STATE_0:
			paintLogo(g);
			// The logo stays for 2000 ms after its first painted frame, then the start screen
			// begins with its own timer in messageTime.
			if (firstFrame) {
				firstFrame = false;
				startTime = System.currentTimeMillis();
			}
			tickTime = System.currentTimeMillis();
			levelTime = tickTime - startTime;
			if (levelTime > 2000L) {
				logoImage = null;
				System.gc();
				startTime = 0L;
				firstFrame = true;
				levelTime = 0L;
				tickTime = 0L;
				messageTime = currentTime();
				playStartSound();
				state = STATE_2;
			}
			break;

		case STATE_1:
			paintLoadingScreen(g);
			if (firstFrame) {
				firstFrame = false;
				startTime = System.currentTimeMillis();
			}
			tickTime = System.currentTimeMillis();
			levelTime = tickTime - startTime;
			if (levelTime > 2000L) {
				qqImage = null;
				System.gc();
				messageTime = currentTime();
				startTime = 0L;
				firstFrame = true;
				levelTime = 0L;
				tickTime = 0L;
				playStartSound();
				state = STATE_2;
			}
			break;

		case STATE_2:
			// The start screen stays for 2000 ms, then its image is dropped and the main menu is
			// built on the next paint.
			if (currentTime() - messageTime < 2000L) {
				paintStartScreen(g);
				break;
			}
			startImage = null;
			System.gc();
			newGame = true;
			state = STATE_3;
			break;

		case STATE_3:
			// List and Form states create a new screen each time paint runs in them and hand the
			// display to it; commandAction later sets the next state and gives the display back to
			// this canvas.
			mainMenu = new List("Main Menu", List.IMPLICIT, mainMenuItems, null);
			mainMenu.setSelectedIndex(mainMenuIndex, true);
			mainMenu.setCommandListener(this);
			display.setCurrent(mainMenu);
			break;

		case STATE_4:
			settingsList = new List("Settings", List.IMPLICIT, settingsItems, null);
			settingsList.setSelectedIndex(settingsIndex, true);
			backSettingsCommand = new Command("Back", Command.BACK, 1);
			settingsList.addCommand(backSettingsCommand);
			settingsList.setCommandListener(this);
			display.setCurrent(settingsList);
			break;

		case STATE_5:
			helpList = new List("Help", List.IMPLICIT, helpItems, null);
			helpList.setSelectedIndex(helpIndex, true);
			backCommand = new Command("Back", Command.BACK, 1);
			helpList.addCommand(backCommand);
			helpList.setCommandListener(this);
			display.setCurrent(helpList);
			break;

		case STATE_6:
			recordList = new List("Record", List.IMPLICIT, recordItems, null);
			recordList.setSelectedIndex(recordIndex, true);
			backRecordCommand = new Command("Back", Command.BACK, 1);
			recordList.addCommand(backRecordCommand);
			recordList.setCommandListener(this);
			display.setCurrent(recordList);
			break;

		case STATE_7:
			overviewForm = new Form("Overview");
			overviewForm.append(overviewText);
			backCommand = new Command("Back", Command.BACK, 1);
			overviewForm.addCommand(backCommand);
			overviewForm.setCommandListener(this);
			display.setCurrent(overviewForm);
			break;

		case STATE_8:
			missionsForm = new Form("Missions");
			missionsForm.append(missionsText);
			backCommand = new Command("Back", Command.BACK, 1);
			missionsForm.addCommand(backCommand);
			missionsForm.setCommandListener(this);
			display.setCurrent(missionsForm);
			break;

		case STATE_9:
			keyHelpForm = new Form("Key Controls");
			keyHelpForm.append(keyHelpText);
			backCommand = new Command("Back", Command.BACK, 1);
			keyHelpForm.addCommand(backCommand);
			keyHelpForm.setCommandListener(this);
			display.setCurrent(keyHelpForm);
			break;

		case STATE_10:
			pauseList = new List("Game Paused", List.IMPLICIT, pauseItems, null);
			pauseList.setSelectedIndex(pauseIndex, true);
			pauseList.setCommandListener(this);
			display.setCurrent(pauseList);
			break;

		case STATE_11:
			// Order of one play frame: player controls first, then spawning and movement, then
			// drawing, then the goal check, so a level ends on the frame its goal is met.
			updateSpeed();
			if (modeIndex != 2) {
				drainFuel(speed, 1);
				tickClock();
			}
			adjustAltitude();
			spawnEnemy();
			updateEnemies();
			updateEnemyMovement();
			// An exception while drawing is printed and skipped so the state machine keeps
			// running.
			try {
				paintGameFrame(g);
			} catch (Exception e) {
				e.printStackTrace();
			}
			checkLevelComplete();
			break;

		case STATE_12:
			paintPause(g);
			break;

		case STATE_13:
			// All play images are released before the game over image is loaded, to keep memory
			// free for it.
			releaseFrameImages();
			releaseLevelImages();
			overImage = loadImage(overImage, "over");
			paintGameOver(g);
			break;

		case STATE_14:
			modeList = new List("Pick Mode", List.IMPLICIT, modeItems, null);
			modeList.setSelectedIndex(modeIndex, true);
			backModeCommand = new Command("Back", Command.BACK, 1);
			modeList.addCommand(backModeCommand);
			modeList.setCommandListener(this);
			display.setCurrent(modeList);
			break;

		case STATE_15:
			aboutForm = new Form("About");
			aboutForm.append(ABOUT_TEXT);
			backAboutCommand = new Command("Back", Command.BACK, 1);
			aboutForm.addCommand(backAboutCommand);
			aboutForm.setCommandListener(this);
			display.setCurrent(aboutForm);
			break;

		case STATE_17:
			soundList = new List("Sound", List.IMPLICIT, soundItems, null);
			soundList.setSelectedIndex(soundIndex, true);
			backSettingsCommand = new Command("Back", Command.BACK, 1);
			soundList.addCommand(backSettingsCommand);
			soundList.setCommandListener(this);
			display.setCurrent(soundList);
			break;

		case STATE_18:
			evasionForm = new Form("Evasion");
			evasionForm.append(evasionText);
			backCommand = new Command("Back", Command.BACK, 1);
			evasionForm.addCommand(backCommand);
			evasionForm.setCommandListener(this);
			display.setCurrent(evasionForm);
			break;

		case STATE_19:
			paintHighScores(g);
			break;

		case STATE_20:
		// Level result screen, also used as the mission mode result after game over; it shows the
		// kills in this level and the total.
		case STATE_26:
			clearScreen(g, WHITE);
			g.setColor(0x000000);
			g.drawString("Level " + level,
					(screenWidth - g.getFont().stringWidth("Level " + level)) / 2, 10, 0);
			g.setFont(SMALL_FONT);
			g.drawString("Destroyed", 4, 10 + g.getFont().getHeight() * 2, 0);
			drawClippedImage(g, 4 + g.getFont().stringWidth("Destroyed"), 10 + g.getFont().getHeight() * 3,
					planeSheet, 7, 0, 13, 16);
			g.drawString(EMPTY, 4 + g.getFont().stringWidth("Destroyed") + 18, 10 + g.getFont().getHeight() * 3, 0);
			g.drawString(Integer.toString(destroyedCount), 4 + g.getFont().stringWidth("Destroyed") + 30,
					10 + g.getFont().getHeight() * 3, 0);
			g.drawString("Total Destroyed", 4, 20 + g.getFont().getHeight() * 4, 0);
			drawClippedImage(g, 4 + g.getFont().stringWidth("Destroyed"), 25 + g.getFont().getHeight() * 5,
					planeSheet, 7, 0, 13, 16);
			g.drawString(EMPTY, 4 + g.getFont().stringWidth("Destroyed") + 18, 25 + g.getFont().getHeight() * 5, 0);
			g.drawString(Integer.toString(killCount), 4 + g.getFont().stringWidth("Destroyed") + 30,
					25 + g.getFont().getHeight() * 5, 0);
			g.drawString(EMPTY, 2, screenHeight - g.getFont().getHeight(), 0);
			break;

		case STATE_21:
			paintResults(g);
			break;

		case STATE_22:
			releaseFrameImages();
			releaseLevelImages();
			congratsForm = new Form("Congratulations");
			congratsForm.append(CONGRATS_TEXT);
			confirmCommand = new Command("Confirm", Command.OK, 1);
			congratsForm.addCommand(confirmCommand);
			congratsForm.setCommandListener(this);
			display.setCurrent(congratsForm);
			break;

		case STATE_23:
			// The briefing title and text come from missionTable row level - 1.
			missionForm = new Form(missionTable[level - 1][0]);
			missionForm.append(missionTable[level - 1][1]);
			okCommand = new Command(EMPTY, Command.OK, 1);
			missionForm.addCommand(okCommand);
			missionForm.setCommandListener(this);
			display.setCurrent(missionForm);
			break;

		case STATE_24: {
			// Only the levels already completed can be picked
			String[] levels = new String[bestLevel];
			for (int i = 0; i < levels.length; i++) {
				levels[i] = levelNames[i];
			}
			levelList = new List("Level Selection", List.IMPLICIT, levels, null);
			levelList.setSelectedIndex(levelIndex, true);
			backLevelCommand = new Command("Back", Command.BACK, 1);
			levelList.addCommand(backLevelCommand);
			levelList.setCommandListener(this);
			display.setCurrent(levelList);
			break;
		}

		case STATE_25:
			// The name field is limited to 10 characters; the password field is added only for
			// uploads.
			okCommand = new Command("Confirm", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.SCREEN, 2);
			nameForm = new Form(EMPTY);
			nameField = new TextField("Name:", null, 20, TextField.ANY);
			nameField.setMaxSize(10);
			nameForm.append(nameField);
			if (highScoreIndex == 1) {
				passwordField = new TextField("Password:", null, 20, TextField.PASSWORD);
				nameForm.append(passwordField);
			}
			nameForm.addCommand(okCommand);
			nameForm.addCommand(cancelCommand);
			nameForm.setCommandListener(this);
			display.setCurrent(nameForm);
			break;

		case STATE_27:
			clearScreen(g, WHITE);
			g.setColor(0x000000);
			g.setFont(SMALL_FONT);
			g.drawString("Destroyed", 4, 20 + g.getFont().getHeight() * 2, 0);
			drawClippedImage(g, 4 + g.getFont().stringWidth("Destroyed") + 10, 20 + g.getFont().getHeight() * 2,
					planeSheet, 7, 0, 13, 16);
			g.drawString(EMPTY, 4 + g.getFont().stringWidth("Destroyed") + 28, 20 + g.getFont().getHeight() * 2, 0);
			g.drawString(Integer.toString(killCount), 4 + g.getFont().stringWidth("Destroyed") + 40,
					20 + g.getFont().getHeight() * 2, 0);
			g.drawString(EMPTY, 2, screenHeight - g.getFont().getHeight(), 0);
			break;

		// Writes the updated table as one string of six ten-character rows to record 1 in mission
		// mode or record 2 in survivor mode. Mission mode also stores the best level, 8 if the
		// game was won, then returns to the main menu.
		case STATE_28: {
			scoreSaved = false;
			clearScreen(g, WHITE);
			g.setColor(0x000000);
			String scores = EMPTY;
			for (int i = 0; i < highScoreRows.length; i++) {
				scores += enemyCounts[i] + playerNames[i];
			}
			try {
				recordStore = RecordStore.openRecordStore(EMPTY, false);
				if (recordStore != null) {
					if (modeIndex == 0) {
						saveRecord(1, scores);
						if (!gameWon) {
							if (level - 1 > bestLevel) {
								bestLevel = (byte) (level - 1);
								saveRecord(3, new Byte(bestLevel).toString());
							}
						} else {
							bestLevel = 8;
							saveRecord(3, new Byte(bestLevel).toString());
						}
					} else if (modeIndex == 2) {
						saveRecord(2, scores);
					}
				}
				recordStore.closeRecordStore();
				recordStore = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			scoreSaved = true;
			state = STATE_3;
			break;
		}

		case STATE_29:
			clearScreen(g, WHITE);
			g.setColor(0x000000);
			g.drawString("uploading...", (screenWidth - g.getFont().stringWidth("uploading...")) / 2,
					(screenHeight - g.getFont().getHeight()) / 2, 0);
			// The upload starts on the first uploading frame only. After more than 100 frames
			// STATE_31 takes over and polls for the answer.
			if (canStartUpload) {
				startScoreUpload();
				canStartUpload = false;
			}
			uploadTicks++;
			if (uploadTicks > 100) {
				canStartUpload = true;
				state = STATE_31;
			}
			break;

		case STATE_30:
			highScoreList = new List("High Score", List.IMPLICIT, highScoreItems, null);
			cancelHighScoreCommand = new Command("Cancel", Command.BACK, 1);
			highScoreList.setSelectedIndex(highScoreIndex, true);
			highScoreList.addCommand(cancelHighScoreCommand);
			highScoreList.setCommandListener(this);
			display.setCurrent(highScoreList);
			break;

		case STATE_31:
			clearScreen(g, WHITE);
			g.setColor(0x000000);
			g.drawString("uploading...", (screenWidth - g.getFont().stringWidth("uploading...")) / 2,
					(screenHeight - g.getFont().getHeight()) / 2, 0);
			// Keeps drawing the uploading screen until the uploader returns a result, then shows
			// it in message form 3.
			if ((uploadResult = uploader.getResult()) != null) {
				showMessageForm(3);
			}
			break;

		case STATE_32:
			vibrateList = new List("Vibrate", List.IMPLICIT, vibrateItems, null);
			vibrateList.setSelectedIndex(vibrateIndex, true);
			backSettingsCommand = new Command("Back", Command.BACK, 1);
			vibrateList.addCommand(backSettingsCommand);
			vibrateList.setCommandListener(this);
			display.setCurrent(vibrateList);
			break;
		}

		// When drawing went to the back buffer, the finished frame is copied to the screen
		// graphics in one step.
		if (screenGraphics.equals(g) == false) {
			screenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 0 while key 7 is held (speed rises) and 1 while key 9 is held (speed falls).
	 */
	byte speedDir = 0;

	/**
	 * Creates at most one new staged enemy per call once the level's delay has passed since the
	 * last spawn, in the first free slot. Nothing spawns while all 20 slots are in use.
	 */
	public void spawnEnemy() { 
		levelDelayMs = levelDelays[level - 1]; 
		// Slow flight spawns sooner; for example level 3 at speed 400 waits 3000 - 300 = 2700 ms.
		if (speed <= 500) { 
			levelDelayMs -= 300; 
		}

		if (currentTime() - levelTime > levelDelayMs) { 
			for (int i = 0; i < MAX_ENEMIES; i++) {
				if (enemySlots[i] == null) { 
					enemySlots[i] = new Enemy(this);
					enemySlots[i].spawn(level);

					// On level 2 each new enemy has a 2 in 10 chance of being marked until four
					// have been marked, and those four are the targets of that level.
					if (level == 2) {
						if (markedSpawned < 4) {
							if ((randomInt(10) < 2)) {
								enemySlots[i].marked = true;
								markedSpawned++;
							}
						}
					}

					levelTime = currentTime(); // Reset the spawn timer
					break; // Exit the loop
				}
			}
		}
	}

	/**
	 * Active enemies, at most three, added only by updateEnemies and removed by
	 * updateEnemyMovement and paintGameFrame.
	 */
	Vector enemyList = null;

	/**
	 * Plays the given data through a new SoundPlayer only when sound is on.
	 */
	public void playSoundData(byte[] soundData) {
		SoundPlayer sp = new SoundPlayer();
		if (soundOn) {
			sp.play(0, soundData, 1); 
		}
		sp = null; 
		soundData = null; 
		System.gc(); 
	}

	public void playStartSound() {
		playSoundData(new byte[] {});
	}

	public void playKillSound() {
		playSoundData(new byte[] {});
	}

	public void playHitSound() {
		playSoundData(new byte[] {});
	}

	public void playLevelClearSound() {
		playSoundData(new byte[] {});
	}

	/**
	 * Raises difficulty once 50 kills are reached at difficulty 0 and once 120 are reached at
	 * difficulty 1, refilling missiles to 40 or 60. It returns whether a rank-up happened, so
	 * resetLevel then grants the higher health.
	 */
	public boolean checkRankUp() {
		boolean b = false;
		switch (difficulty) {
		case 0:
			if (killCount >= 50) {
				difficulty = 1;
				missileCount = 40;
				b = true;
			}
			break;

		case 1:
			if (killCount >= 120) {
				difficulty = 2;
				missileCount = 60;
				b = true;
			}
			break;
		}
		return b;
	}

	/**
	 * setRecord replaces an existing record, so this expects recordStore to be open and the record
	 * id to exist; errors are only printed.
	 */
	public void saveRecord(int index, String data) {
		byte[] bytes = data.getBytes();
		try {
			recordStore.setRecord(index, bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a record to the open store; the constructor depends on the order of its three calls
	 * to get record ids 1, 2 and 3.
	 */
	public void addRecord(String data) {
		byte[] bytes = data.getBytes();
		try {
			recordStore.addRecord(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Image logoImage = null; 
	Image backBuffer = null; 

	Image pointImage = null; // Point label image

	Image startImage = null; 
	Image overImage = null; 

	Image panelPImage = null; 
	Image frameImage = null; 
	Image panelImage = null; 
	Image panelOImage = null; 

	Image panelHImage = null; // Altitude label image
	Image directionImage = null; 

	Image panelSImage = null; 
	Image digitSheet = null; // Digit sheet currently used for drawing numbers
	Image digitsA = null; 

	Image digitsB = null;
	Image cockpitImage = null; 
	Image planeSheet = null; 
	Image smokeImage = null; 

	Image hudIcon = null;
	Image qqImage = null;
	/**
	 * Indexed by fixed slot numbers up to 16; loadLevelImages replaces the array with one sized
	 * for the level.
	 */
	Image[] enemyImages = new Image[17];
	Image arrowImage = null; // Used on high score screen 
	Image cloudImageA = null; 
	Image cloudImageB = null; 
	Image spaceImage = null; 
	Image spaceImage2 = null; 
	Image starImage = null; 
	Image enemyBImage = null;
	Image fuelBarImage = null; 
	Image unusedImage2 = null; 
	Image overlayImage = null; 
	Image explodeImage = null; 
	Image spareImage = null;
	Image missileSheet = null;
	Image unusedImage3 = null; 
	Graphics screenGraphics = null;

	/**
	 * Seven-character names of the six high score rows, kept index for index with enemyCounts.
	 */
	String[] playerNames = new String[6]; // new High Score Row
	String playerName = EMPTY; // Username for new High Score Row

	public static final String[] pauseItems = { 
		"Resume",
		"Settings", 
		"Help", 
		"Main Menu", 
		"Quit"
	};

	byte pauseIndex = 0;

	public static final String[] helpItems = { "Overview", "Key Controls",
		"Game Missions", "Evasion" };

	String overviewText = "It is now the year 2020 and German Nazism is once again on the rise. German naval blockades against England place the world in the brink of World War III. RAF Major Dunn leads his air force and engages the Germans in aerial battle in a bold attempt to protect English freedom.";

	String missionsText = "Mission 1:\n Patrol the sky for two minutes. You fail if your plane is destroyed.\n"
		+ "Mission 2:\n Night raid. Use your radar to destroy the enemy's four best fighter planes.\n"
		+ "Mission 3:\n Aerial attack. Annihilate 20 enemy planes.\n"
		+ "Mission 4:\n Recon. Patrol the mission area for five minutes.\n"
		+ "Mission 5:\n Shoot down 25 hostile aircraft in three minutes.\n"
		+ "Mission 6:\n Destroy at least 30 planes while on night patrol.\n"
		+ "Mission 7:\n Annihilate 10 planes and 10 warships in three minutes.\n"
		+ "Mission 8:\n Seek and destroy! Sink as many warships as you can within five minutes.";

	String evasionText = "To evade incoming bullets you need to press and hold any one direction for one second. To evade incoming missiles you need to press and hold 3 different directions for one second each in sucession.";

	String[][] missionTable = { { "Mission 1",
		"Patrol the sky for two minutes. You fail if your plane is destroyed." },
		{ "Mission 2",
		"Night raid. Use your radar to destroy the enemy's four best fighter planes." },
		{ "Mission 3", "Aerial attack. Annihilate 20 enemy planes." },
		{ "Mission 4", "Recon. Patrol the mission area for five minutes." },
		{ "Mission 5",
		"Mission 5: Shoot down 25 hostile aircraft in three minutes." },
		{ "Mission 6",
		"Mission 6: Destroy at least 30 planes while on night patrol." },
		{ "Mission 7", "Annihilate 10 planes and 10 warships in three minutes." },
		{ "Mission 8",
		"Seek and destroy! Sink as many warships as you can within five minutes." } };

	String keyHelpText = "Key 2: Fly Down.\n" + "Key 4: Fly Left.\n"
	+ "Key 6: Fly Right.\n" + "Key 8: Fly Up. \n"
	+ "Key 1: Shoot Bullets. \n"
	+ "Key 3: Press once to lock on target." + "Press again to fire missile.\n"
	+ "Key 7: Accelerate.\n" + "Key 9: Decelerate.";

	/**
	 * loadRecord replaces this with a six-row array before any row is read, and the row count is
	 * used as the table length in insertHighScore and STATE_28.
	 */
	String[] highScoreRows = new String[10]; 

	//********Record Items**********************************************************

	public static final String CONGRATS_TEXT = "The German Luftwaffe has finally been beaten by England's Royal Air Force after a long, protracted conflict. Britain's dignity and glory have been safeguarded thanks to the gallantry of Her airmen. Their names will forever be etched in the memoirs of history\u2026\u2026";

	public static final String ABOUT_TEXT = "(C)Example Games 2004\n\nSupport and Information:\nwww.games.example";

	String uploadPassword = null;

	/**
	 * Set by failed name or password checks and by an unsuccessful upload; the message form's
	 * Confirm then returns to the high score list instead of the main menu.
	 */
	boolean uploadFailed = false; 

	boolean gunsFiring = false; 

	/**
	 * Set from the vibration settings list and checked by vibrate before each vibration.
	 */
	public boolean vibrateOn = true;
}
