/*
 * Checks the in-flight pause: the pause list's Resume, Main Menu, Settings and Quit entries, the
 * soft-right toggle, and pausing when another screen covers the canvas. The vibration test sees
 * vibration through the DeviceControl stub, which prints each call, by capturing standard output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
	/**
	 * Soft-left in flight opens the "Game Paused" list.
	 */
	static void pause() {
		Phone.press(Phone.SOFT_LEFT);
		Phone.screen("Game Paused");
	}

	/** From flight: the pause list's Settings, Vibration, that entry, Back, Resume. */
	static void setVibration(String item) {
		pause();
		Phone.select("Settings");
		Phone.select("Vibration");
		Phone.select(item);
		Phone.command("Back");
		Phone.select("Resume");
	}

	@Test
	public void pauseListResumesAndItsMainMenuSavesTheBestLevel() throws Exception {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		pause();
		Phone.select("Resume");
		// Needs the canvas shown again as well as STATE_11, so that the next key press reaches it.
		Phone.waitFor(() -> c.state == GameCanvas.STATE_11 && c.isShown(), "flight again");
		// With level 3 under way, leaving through Main Menu writes "2" to record 3, the level
		// before the one being flown.
		c.level = 3;
		pause();
		Phone.select("Main Menu");
		Phone.screen("Main Menu");
		assertEquals("2", Phone.record(3));
	}

	@Test
	public void softRightPausesAndResumesAndHidingPauses() {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		// Soft-right on its own toggles between flight, STATE_11, and pause, STATE_12.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_12, c.state);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_11, c.state);
		// Showing another Displayable hides the canvas, as an incoming call would, and that alone
		// must pause the game.
		Display.getDisplay(Phone.midlet).setCurrent(new Form("Incoming call"));
		Phone.waitFor(() -> c.state == GameCanvas.STATE_12, "paused when hidden");
	}

	@Test
	public void vibrationSettingFromThePauseListDecidesIfAHitVibrates() {
		GameCanvas c = Phone.menu();
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Autoflush is on, so each stub line lands in seen as soon as it is printed.
		System.setOut(new PrintStream(seen, true));
		try {
			Phone.flyMission();
			c.minutesLeft = 9; // minutes on the clock: it doesn't run out while enemies fire at random
			setVibration("Off");
			Phone.waitFor(() -> c.health == 6, "a hit");
			// The first hit, taken with vibration off, must print no startVibra call.
			assertFalse(seen.toString().contains("startVibra"));
			setVibration("");
			Phone.waitFor(() -> c.health == 4, "a second hit");
			// With vibration back on, the second hit calls startVibra(20, 500).
			assertTrue(seen.toString().contains("DeviceControl.startVibra(20, 500)"));
		} finally {
			// Restores the real standard output even when an assertion fails.
			System.setOut(out);
		}
	}

	@Test
	public void quitFromThePauseListDestroysTheMidlet() {
		Phone.menu();
		Phone.flyMission();
		pause();
		Phone.select("Quit");
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof TemplateMIDlet), "MIDlet destroyed");
	}
}
