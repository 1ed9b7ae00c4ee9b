import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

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
}
