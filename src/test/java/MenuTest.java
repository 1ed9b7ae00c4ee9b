/*
 * Walks the Main Menu's screens: the help forms, About, the sound and vibration settings and Quit.
 * It checks the texts against the canvas fields and checks where each Back leads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	@Test
	public void helpFormsOpenWithTheirTextAndGoBackToTheHelpList() {
		GameCanvas c = Phone.menu();
		// Each row holds the Help list entry, the title of the form it opens, and the text that
		// form must show.
		String[][] forms = { { "Overview", "Overview", c.overviewText }, { "Key Controls", "Key Controls", c.keyHelpText },
				{ "Game Missions", "Missions", c.missionsText }, { "Evasion", "Evasion", c.evasionText } };
		Phone.select("Help");
		for (String[] form : forms) {
			Phone.select(form[0]);
			Phone.screen(form[1]);
			assertEquals(form[2], Phone.formText());
			Phone.command("Back");
			Phone.screen("Help");
		}
		Phone.command("Back");
		Phone.screen("Main Menu");
	}

	@Test
	public void aboutFormAndBack() {
		Phone.menu();
		Phone.select("About");
		Phone.screen("About");
		assertEquals(GameCanvas.ABOUT_TEXT, Phone.formText());
		Phone.command("Back");
		Phone.screen("Main Menu");
	}

	@Test
	public void soundAndVibrationSettingsFromTheMainMenu() {
		GameCanvas c = Phone.menu();
		Phone.select("Settings");
		// The list entry is "Sound " with a trailing space, and select matches labels exactly.
		Phone.select("Sound ");
		Phone.select("Off");
		Phone.screen("Settings");
		assertFalse(c.soundOn);
		Phone.select("Vibration");
		Phone.select("Off");
		Phone.screen("Settings");
		assertFalse(c.vibrateOn);
		Phone.select("Sound ");
		// Picking the entry with an empty label sets soundOn back to true.
		Phone.select("");
		Phone.screen("Settings");
		assertTrue(c.soundOn);
		Phone.command("Back");
		Phone.screen("Main Menu");
	}

	@Test
	public void quitDestroysTheMidlet() {
		Phone.menu();
		Phone.select("Quit");
		// Once the MIDlet is destroyed, the emulator no longer reports a TemplateMIDlet as
		// current.
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof TemplateMIDlet), "MIDlet destroyed");
	}
}
