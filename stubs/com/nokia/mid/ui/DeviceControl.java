/*
 * Stand-in for the phone's vibrator (com.nokia.mid.ui.DeviceControl, a device):
 * it does not vibrate, it reports each call on standard output.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
        // A frequency outside 0 to 100 or a negative duration is accepted here, whereas Nokia's
        // DeviceControl throws IllegalArgumentException.
        System.out.println("DeviceControl.startVibra(" + frequency + ", " + duration + ")");
    }
}
