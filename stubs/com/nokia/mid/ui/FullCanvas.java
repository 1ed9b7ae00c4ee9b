/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves,
 * written on MIDP 2.0: FullCanvas is a Canvas in full-screen mode, so that the soft
 * keys (-6, -7) reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        // Commands can still be added here, whereas Nokia's FullCanvas throws
        // IllegalStateException from addCommand and setCommandListener.
        setFullScreenMode(true);
    }
}
