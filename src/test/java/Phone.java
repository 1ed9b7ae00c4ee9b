import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs TemplateMIDlet in MicroEmulator (Headless) in the test JVM and drives it with the phone's keys. */
class Phone {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static TemplateMIDlet midlet;

	/** Starts the MIDlet as the host does; a second call restarts it on the same record store. */
	static TemplateMIDlet start() {
		TemplateMIDlet before = midlet;
		if (before == null) {
			new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "TemplateMIDlet" })).start();
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof TemplateMIDlet && MIDletBridge.getCurrentMIDlet() != before, "MIDlet started");
		midlet = (TemplateMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	static GameCanvas canvas() {
		return midlet.canvas;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static J2SEButton button(int keyCode) {
		for (Object b : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) b).getKeyCode() == keyCode) {
				return (J2SEButton) b;
			}
		}
		throw new IllegalArgumentException("no button " + keyCode);
	}

	/** Holds a phone key down for ms milliseconds, then lets it go. */
	static void hold(int keyCode, long ms) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		input.buttonPressed(button(keyCode), '\0');
		sleep(ms);
		input.buttonReleased(button(keyCode), '\0');
		sleep(100);
	}

	static void press(int keyCode) {
		hold(keyCode, 50);
	}
}
