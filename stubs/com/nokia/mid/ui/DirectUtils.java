/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves,
 * written on MIDP 2.0: hands out the DirectGraphics that draws on a Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
