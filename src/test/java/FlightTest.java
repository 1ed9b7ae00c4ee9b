/*
 * Checks Mission Mode flight: the level-one start values, the radar drawing enemies and sweeping,
 * the altitude and speed keys, and a crash from diving too low.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlightTest {
	@Test
	public void missionModeFliesLevelOneAndEnemiesShowOnTheRadar() {
		GameCanvas c = Phone.menu();
		Phone.select("New Game");
		Phone.select("Mission Mode");
		Phone.screen("Mission 1");
		Phone.command("");
		Phone.waitFor(() -> c.state == GameCanvas.STATE_11, "flight");
		assertEquals(1, c.level);
		assertEquals(20, c.missileCount);
		assertEquals(1500, c.altitude);
		assertEquals(500, c.speed);
		assertEquals(24, c.fuel);
		assertEquals(2, c.minutesLeft);
		Phone.waitFor(() -> {
			Enemy e = c.enemyList.size() > 0 ? (Enemy) c.enemyList.elementAt(0) : null;
			// The radar maps an enemy at (posX, posY) to the pixel (56 + posX/8, 99 + posY/8) in
			// 0x33FF00; for example, an enemy at (64, 40) lights pixel (64, 104).
			return e != null && Phone.pixel(56 + e.posX / 8, 99 + e.posY / 8) == 0x33FF00;
		}, "an enemy's blip on the radar");
		// radarIndex must change within 300 ms, which shows that the sweep keeps moving.
		int sweep = c.radarIndex;
		Phone.sleep(300);
		assertNotEquals(sweep, c.radarIndex);
	}

	@Test
	public void diveClimbAndSpeedKeys() {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		Phone.hold('2', 500);
		assertTrue(c.altitude < 1500);
		// A dive also moves the drawn horizon, groundY, below 48.
		assertTrue(c.groundY < 48);
		int dived = c.altitude;
		Phone.hold(Phone.DOWN, 500);
		assertTrue(c.altitude > dived);
		Phone.hold('7', 500);
		assertTrue(c.speed > 500);
		int fast = c.speed;
		Phone.hold('9', 500);
		assertTrue(c.speed < fast);
		// From 510, a half-second dive on '2' takes the plane low enough to crash, which leaves
		// the game in STATE_13.
		c.altitude = 510;
		Phone.hold('2', 500);
		assertEquals(GameCanvas.STATE_13, c.state);
	}
}
