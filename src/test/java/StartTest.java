/*
 * Checks start-up without pressing any key: the logo and start screen must give way on their own
 * to a Main Menu with six entries in order. It also checks that the host pausing and restarting
 * the MIDlet, as a minimized and restored window does, leaves the game on the Main Menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void logoThenStartScreenThenMainMenu() {
		Phone.start();
		Phone.waitFor(() -> Phone.current() instanceof List, "Main Menu");
		List menu = (List) Phone.current();
		assertEquals("Main Menu", menu.getTitle());
		assertEquals(6, menu.size());
		String[] items = { "New Game", "Settings", "Help", "High Score", "About", "Quit" };
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.getString(i));
		}
	}

	@Test
	public void restoredWindowResumesTheGame() throws Exception {
		Phone.menu();
		MIDletAccess host = MIDletBridge.getMIDletAccess(Phone.midlet);
		host.pauseApp(); // as the emulator's window does when it is minimized
		host.startApp(); // and when it is restored
		Phone.screen("Main Menu");
	}
}
