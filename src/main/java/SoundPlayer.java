/*
 * Plays a byte array as MIDI through MMAPI, starting a new Player set to the given loop count; any
 * exception is swallowed.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {

	// Plays the sound bytes through MMAPI; type 0 is taken as MIDI data
	public void play(int type, byte[] data, int loops) {
		try {
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
		}
	}
}
