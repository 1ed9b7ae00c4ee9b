/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves,
 * written on MIDP 2.0: drawImage with FLIP_HORIZONTAL draws the image mirrored.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 1;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // Only a bare FLIP_HORIZONTAL is honoured here. Rotations, vertical flips and combined
        // flags draw the image unchanged, unlike Nokia's DirectGraphics, which applies them.
        if (manipulation == FLIP_HORIZONTAL) {
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
        } else {
            graphics.drawImage(image, x, y, anchor);
        }
    }
}
