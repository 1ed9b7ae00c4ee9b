import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelTest {
	static String record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("", false);
		String data = new String(store.getRecord(id));
		store.closeRecordStore();
		return data;
	}

	@Test
	public void levelOneEndsOnItsClockAndLeadsToMissionTwo() throws Exception {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		Phone.endLevelOne();
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> "Mission 2".equals(Phone.current().getTitle()), "Mission 2 briefing");
		assertEquals(2, c.level);
		assertEquals("1", record(3));
	}

	@Test
	public void nightLevelTwinklesItsStars() {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		Phone.endLevelOne();
		Phone.press(Phone.SOFT_LEFT);
		Phone.command("");
		Phone.waitFor(() -> c.state == GameCanvas.STATE_11, "flight on level 2");
		assertNotNull(c.starImage);
		Phone.waitFor(() -> c.enemyState[0] + c.enemyState[1] + c.enemyState[2] + c.enemyState[3] > 0, "stars twinkle");
	}

	@Test
	public void survivorModeFliesLevelFourWithNoClock() {
		GameCanvas c = Phone.menu();
		Phone.select("New Game");
		Phone.select("Survivor Mode");
		Phone.waitFor(() -> c.state == GameCanvas.STATE_11, "flight");
		assertEquals(4, c.level);
		Phone.sleep(1500);
		assertEquals(GameCanvas.STATE_11, c.state);
		assertEquals(24, c.fuel);
	}
}
