/*
 * Checks how levels end and what follows: the level-one clock completing it, level two's stars and
 * marked-plane goal, Survivor Mode's level 4 without a clock, the rank-up after 50 kills and the
 * closing screen after level 8. Record 3 of the store holds the best completed level as text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class LevelTest {
	@Test
	public void levelOneEndsOnItsClockAndLeadsToMissionTwo() throws Exception {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		Phone.endLevel();
		Phone.press(Phone.SOFT_LEFT);
		Phone.screen("Mission 2");
		assertEquals(2, c.level);
		// Completing level 1 writes "1" to record 3.
		assertEquals("1", Phone.record(3));
	}

	@Test
	public void nightLevelTwinklesItsStars() {
		GameCanvas c = Phone.menu();
		Phone.flyLevelTwo();
		assertNotNull(c.starImage);
		// The sum over the four starSteps becomes nonzero once any star starts stepping.
		Phone.waitFor(() -> c.starSteps[0] + c.starSteps[1] + c.starSteps[2] + c.starSteps[3] > 0, "stars twinkle");
	}

	@Test
	public void survivorModeFliesLevelFourWithNoClock() {
		GameCanvas c = Phone.menu();
		Phone.select("New Game");
		Phone.select("Survivor Mode");
		Phone.waitFor(() -> c.state == GameCanvas.STATE_11, "flight");
		assertEquals(4, c.level);
		// After 1.5 s the game must still be in flight with fuel still at 24.
		Phone.sleep(1500);
		assertEquals(GameCanvas.STATE_11, c.state);
		assertEquals(24, c.fuel);
	}

	@Test
	public void fiftyKillsRankUpAndLevelEightEndsWithCongratulations() throws Exception {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		// With 50 kills at the end of level 1, the rank-up screen, STATE_21, comes before the next
		// briefing. Mission 2 then starts with 40 missiles and health 12.
		c.killCount = 50;
		Phone.endLevel();
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> c.state == GameCanvas.STATE_21, "rank-up screen");
		Phone.press(Phone.SOFT_LEFT);
		Phone.screen("Mission 2");
		assertEquals(40, c.missileCount);
		assertEquals(12, c.health);
		// Restarts on the same record store, so record 3 keeps its value until level 8 is done.
		Phone.menu();
		endLevelEight(0);
		Phone.screen("Congratulations");
		Phone.command("Confirm");
		Phone.screen("Main Menu");
		assertEquals("8", Phone.record(3));
	}

	@Test
	public void rankUpAfterLevelEightEndsWithCongratulations() {
		GameCanvas c = Phone.menu();
		endLevelEight(50);
		Phone.waitFor(() -> c.state == GameCanvas.STATE_21, "rank-up screen");
		Phone.press(Phone.SOFT_LEFT);
		Phone.screen("Congratulations");
	}

	/** From the Main Menu: a Mission Mode game from level 8 with that many kills, flown to its end; soft-left on the level complete screen. */
	static void endLevelEight(int kills) {
		Phone.select("New Game");
		Phone.select("Mission Mode");
		Phone.screen("Mission 1");
		// Set while the Mission 1 briefing is shown, before its OK, so the flight that follows is
		// on level 8.
		Phone.canvas().level = 8;
		Phone.canvas().killCount = kills;
		Phone.command("");
		Phone.endLevel();
		Phone.press(Phone.SOFT_LEFT);
	}

	@Test
	public void levelTwoEndsOnFourMarkedPlanesAndItsClockRunningOutIsGameOver() {
		GameCanvas c = Phone.menu();
		Phone.flyLevelTwo();
		// Four marked kills complete level 2 without waiting for its clock.
		c.markedKills = 4;
		Phone.waitFor(() -> c.state == GameCanvas.STATE_20, "level complete");
		Phone.press(Phone.SOFT_LEFT);
		Phone.screen("Mission 3");
		Phone.menu();
		Phone.flyLevelTwo();
		// On level 2 the clock running out is game over, not level complete as it is on level 1.
		Phone.runClockOut();
		Phone.waitFor(() -> Phone.canvas().state == GameCanvas.STATE_13, "game over");
	}
}
