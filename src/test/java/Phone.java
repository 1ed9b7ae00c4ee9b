/*
 * Drives the game as a user would, by pressing the emulated device's buttons and waiting for the
 * screens and canvas states that follow. Every helper blocks through waitFor, which polls a
 * condition every 20 ms and fails after 90 s, so tests need no fixed delays. The higher helpers
 * assume a starting screen and chain in order: menu starts or restarts the MIDlet and reaches the
 * Main Menu, flyMission goes from there into flight, and endLevel, gameOver and flyLevelTwo build
 * on flight. canvas and current always read the MIDlet that was last started.
 */
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs TemplateMIDlet in MicroEmulator (Headless) in the test JVM and drives it with the phone's keys. */
class Phone {
	/**
	 * Key codes of the emulated device: negative codes for the soft keys, the select key and the
	 * four directions. Digit keys are passed as their chars, so '5' is 53.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static TemplateMIDlet midlet;

	/** Starts the MIDlet as the host does; a second call restarts it on the same record store. */
	static TemplateMIDlet start() {
		TemplateMIDlet before = midlet;
		if (before == null) {
			// The first start runs the emulator on its own thread, with an in-memory record store
			// that lasts as long as this JVM, so start can go on to wait.
			new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "TemplateMIDlet" })).start();
		} else {
			before.thread.interrupt(); // the old game loop ends, as it would with the phone's VM
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// The comparison with before makes a restart wait for the new instance rather than accept
		// the old one that is still current.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof TemplateMIDlet && MIDletBridge.getCurrentMIDlet() != before, "MIDlet started");
		midlet = (TemplateMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** Starts the MIDlet, skips the logo with a key and waits for the Main Menu. */
	static GameCanvas menu() {
		start();
		waitFor(() -> canvas().isShown(), "logo");
		press('5');
		waitFor(() -> current() instanceof List && "Main Menu".equals(current().getTitle()), "Main Menu");
		return canvas();
	}

	/** From the Main Menu: New Game, Mission Mode, OK on the briefing; waits for flight. */
	static GameCanvas flyMission() {
		select("New Game");
		select("Mission Mode");
		command("");
		waitFor(() -> canvas().state == GameCanvas.STATE_11, "flight");
		return canvas();
	}

	/** In flight: runs the mission clock out. */
	static void runClockOut() {
		// With no minutes and one second left, the game's own countdown reaches zero within a
		// second, so the level ends as its clock would end it.
		canvas().minutesLeft = 0;
		canvas().secondsLeft = 1;
	}

	/** In flight on a level that ends on its clock: runs the clock out; waits for the level complete screen. */
	static void endLevel() {
		runClockOut();
		waitFor(() -> canvas().state == GameCanvas.STATE_20, "level complete");
	}

	/** From the Main Menu: a Mission Mode game with that many kills, over by diving; waits for the results screen. */
	static void gameOver(int kills) {
		flyMission();
		canvas().killCount = kills;
		// Just above the crash height, so a 300 ms dive on '2' crashes; soft-left then leads from
		// game over to the Mission Mode results, STATE_26.
		canvas().altitude = 505;
		hold('2', 300);
		waitFor(() -> canvas().state == GameCanvas.STATE_13, "game over");
		press(SOFT_LEFT);
		waitFor(() -> canvas().state == GameCanvas.STATE_26, "results");
	}

	/** The text of the Form shown. */
	static String formText() {
		waitFor(() -> current() instanceof Form && ((Form) current()).size() > 0, "form");
		Item item = ((Form) current()).get(0);
		// Reads only the first item: its text if it is a StringItem, otherwise its label.
		return item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel();
	}

	/** Waits for the screen with that title. */
	static void screen(String title) {
		waitFor(() -> current() != null && title.equals(current().getTitle()), "screen " + title);
	}

	/** A record of the game's record store. */
	static String record(int id) throws Exception {
		// Opens the store without creating it, so a missing store throws. Record ids start at 1,
		// and the bytes become a String in the platform's default charset.
		RecordStore store = RecordStore.openRecordStore("", false);
		String data = new String(store.getRecord(id));
		store.closeRecordStore();
		return data;
	}

	/** From the Main Menu: flies level 1 to its end and level 2 from its briefing. */
	static GameCanvas flyLevelTwo() {
		flyMission();
		endLevel();
		press(SOFT_LEFT);
		command("");
		waitFor(() -> canvas().state == GameCanvas.STATE_11, "flight on level 2");
		return canvas();
	}

	/** Waits for an enemy plane on screen. */
	static Enemy plane() {
		// Only an enemy whose state is below 3 counts, and only the first one in enemyList is
		// checked.
		waitFor(() -> canvas().enemyList.size() > 0 && ((Enemy) canvas().enemyList.elementAt(0)).state < 3, "enemy plane");
		return (Enemy) canvas().enemyList.elementAt(0);
	}

	/** The colour of a pixel of the phone's screen. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		((J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage()).getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	static GameCanvas canvas() {
		return midlet.canvas;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(BooleanSupplier condition, String what) {
		// Allows 90 s, so a slow emulator start does not fail a test.
		long end = System.currentTimeMillis() + 90000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static J2SEButton button(int keyCode) {
		// Matches on the key code that the device gives each button; an unknown code throws.
		for (Object b : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) b).getKeyCode() == keyCode) {
				return (J2SEButton) b;
			}
		}
		throw new IllegalArgumentException("no button " + keyCode);
	}

	/** Holds a phone key down for ms milliseconds, then lets it go. */
	static void hold(int keyCode, long ms) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		// Presses through the device's input method, the path an emulated key takes, and releases
		// after ms.
		input.buttonPressed(button(keyCode), '\0');
		sleep(ms);
		input.buttonReleased(button(keyCode), '\0');
		// The pause after release gives the game time to act on the key before the next step.
		sleep(100);
	}

	static void press(int keyCode) {
		hold(keyCode, 50);
	}

	/** Picks the entry of the List shown, as the select key does. */
	static void select(String item) {
		waitFor(() -> current() instanceof List && indexOf((List) current(), item) >= 0, "list with " + item);
		List list = (List) current();
		// Selects the entry, then presses the select key to run the list's action.
		list.setSelectedIndex(indexOf(list, item), true);
		press(SELECT);
	}

	static int indexOf(List list, String item) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(item)) {
				return i;
			}
		}
		return -1;
	}

	/** Runs the shown screen's command with that label through the soft key that holds it. */
	static void command(String label) {
		// Waits until some soft key carries exactly that label.
		waitFor(() -> softKey(label) != null, "soft key " + label);
		press(softKey(label).getKeyCode());
	}

	static J2SEButton softKey(String label) {
		for (Object b : DeviceFactory.getDevice().getSoftButtons()) {
			Command c = ((org.microemu.device.impl.SoftButton) b).getCommand();
			if (c != null && c.getLabel().equals(label)) {
				return (J2SEButton) b;
			}
		}
		return null;
	}
}
