/*
 * Checks the high-score record store after game over: name validation, a cancelled name, the
 * Survivor table, and the tables read back after a restart. Records are read straight from RMS.
 * Record 1 holds the Mission Mode table and record 2 the Survivor one. Each row is a 3-digit kill
 * count followed by the name padded to 7 characters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest {
	/**
	 * From the results screen, soft-left opens the list; then come Save Record and the name, which
	 * is typed into nameField and confirmed.
	 */
	static void saveRecordAs(String name) {
		Phone.press(Phone.SOFT_LEFT);
		Phone.select("Save Record");
		Phone.waitFor(() -> Phone.current() == Phone.canvas().nameForm, "name form");
		Phone.canvas().nameField.setString(name);
		Phone.command("Confirm");
	}

	@Test
	public void gameOverRecordIsSavedUnderAValidName() throws Exception {
		Phone.menu();
		Phone.gameOver(7);
		// "a b" is refused with the message asserted below; Confirm on that message returns to the
		// name form.
		saveRecordAs("a b");
		assertTrue(Phone.formText().startsWith("Username cannot be more than 6 characters"));
		Phone.command("Confirm");
		Phone.waitFor(() -> Phone.current() == Phone.canvas().nameForm, "name form again");
		Phone.canvas().nameField.setString("ace_7");
		Phone.command("Confirm");
		Phone.screen("Main Menu");
		assertTrue(Phone.record(1), Phone.record(1).contains("007ace_7  "));
		Phone.gameOver(5);
		Phone.press(Phone.SOFT_LEFT);
		Phone.select("Save Record");
		// Cancel still saves the game with a blank name, so 5 kills become "005" followed by seven
		// spaces.
		Phone.command("Cancel");
		Phone.screen("Main Menu");
		assertTrue(Phone.record(1), Phone.record(1).contains("005       "));
	}

	@Test
	public void survivorRecordGoesToTheSurvivorTable() throws Exception {
		GameCanvas c = Phone.menu();
		Phone.select("New Game");
		Phone.select("Survivor Mode");
		Phone.waitFor(() -> c.state == GameCanvas.STATE_11, "flight");
		c.killCount = 3;
		// Just above the crash height, so a short dive ends the game.
		c.altitude = 505;
		Phone.hold('2', 300);
		Phone.waitFor(() -> c.state == GameCanvas.STATE_13, "game over");
		Phone.press(Phone.SOFT_LEFT);
		// Survivor games reach their results as STATE_27, while Mission Mode ones reach them as
		// STATE_26 (see Phone.gameOver).
		Phone.waitFor(() -> c.state == GameCanvas.STATE_27, "results");
		saveRecordAs("surv");
		Phone.screen("Main Menu");
		assertTrue(Phone.record(2), Phone.record(2).startsWith("003surv   "));
		assertFalse(Phone.record(1), Phone.record(1).contains("surv"));
	}

	@Test
	public void tablesShowTheRecordStoreAcrossARestart() throws Exception {
		Phone.menu();
		Phone.gameOver(9);
		saveRecordAs("top");
		Phone.screen("Main Menu");
		// menu() restarts the MIDlet on the same record store, so the table shown must come back
		// from RMS.
		GameCanvas c = Phone.menu();
		Phone.select("High Score");
		Phone.select("Mission Mode");
		Phone.waitFor(() -> c.state == GameCanvas.STATE_19, "Mission Mode table");
		String rows = "";
		for (int i = 0; i < 6; i++) {
			// Joined together, the six rows of kill count and name must equal record 1 exactly as
			// it is read.
			rows += c.enemyCounts[i] + c.playerNames[i];
		}
		assertEquals(Phone.record(1), rows);
		assertTrue(rows.contains("009top    "));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.screen("Record");
	}
}
