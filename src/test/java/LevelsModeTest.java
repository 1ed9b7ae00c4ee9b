/*
 * Checks Levels Mode. With no completed level it shows an alert. After level 1 is completed, it
 * lists that level, and picking it starts a flight on level 1 with that level's 20 missiles.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Its own class: a new JVM, so the record store starts with no completed level. */
public class LevelsModeTest {
	@Test
	public void levelsModeOffersTheCompletedLevels() {
		Phone.menu();
		Phone.select("New Game");
		Phone.select("Levels Mode");
		Phone.waitFor(() -> Phone.current() instanceof Alert, "alert");
		assertEquals("No completed levels", ((Alert) Phone.current()).getString());
		Phone.menu();
		Phone.flyMission();
		Phone.endLevel();
		Phone.press(Phone.SOFT_LEFT);
		GameCanvas c = Phone.menu();
		Phone.select("New Game");
		Phone.select("Levels Mode");
		Phone.screen("Level Selection");
		// One completed level gives exactly one entry.
		assertEquals(1, ((List) Phone.current()).size());
		Phone.select("Level 1");
		Phone.command("");
		Phone.waitFor(() -> c.state == GameCanvas.STATE_11, "flight");
		assertEquals(1, c.level);
		assertEquals(20, c.missileCount);
	}
}
