/*
 * Uploads game-over records to the HighScoreServer stub. The stub runs as its own process on a
 * free local port, which the game's HTTP connections reach as their proxy. The test checks the
 * password rule before an upload, a first upload ranking 1, and the refusal of a known name with a
 * different password.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

public class UploadTest {
	Process server;

	@After
	public void stopServer() {
		server.destroy();
	}

	void startServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/HighScoreServer.java", Integer.toString(port)).redirectErrorStream(true).start();
		// Reads the server's first output line, its listening message, so no request is sent
		// before the server is up.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// Every HTTP connection in this JVM now goes to the stub, whatever host the game names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	void upload(GameCanvas c, String name, String password) {
		Phone.select("Upload Record");
		Phone.waitFor(() -> c.passwordField != null && Phone.current() == c.nameForm, "name and password form");
		c.nameField.setString(name);
		c.passwordField.setString(password);
		c.uploadTicks = 100;
		Phone.command("Confirm");
	}

	@Test
	public void uploadsARankedGameAndShowsItsRank() throws Exception {
		startServer();
		GameCanvas c = Phone.menu();
		Phone.gameOver(7);
		// Soft-left on the results screen leads to the High Score list that holds Upload Record.
		Phone.press(Phone.SOFT_LEFT);
		upload(c, "pilot_1", "letters");
		Phone.waitFor(() -> Phone.formText().startsWith("Password"), "password message");
		// A password of letters is refused before any connection is made, and no uploader is left
		// behind.
		assertEquals("Password should be 6-8 numbers.", Phone.formText());
		Phone.command("Confirm");
		Phone.screen("High Score");
		assertNull(c.uploader);
		upload(c, "pilot_1", "123456");
		Phone.waitFor(() -> Phone.formText().startsWith("Upload Successful!"), "upload done");
		assertTrue(Phone.formText(), Phone.formText().contains("Your rank:1"));
		assertTrue(Phone.formText(), Phone.formText().contains("best 7"));
		Phone.command("Confirm");
		Phone.screen("Main Menu");
		Phone.gameOver(3);
		Phone.press(Phone.SOFT_LEFT);
		// The same name with a different password makes the stub answer "2", which the game shows
		// as Upload Unsuccessful!.
		upload(c, "pilot_1", "654321");
		Phone.waitFor(() -> Phone.formText().startsWith("Upload Unsuccessful!"), "upload refused");
	}
}
