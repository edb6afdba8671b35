package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry
 * serves: draws flipped and rotated images through MIDP 2.0's Graphics.drawRegion.
 * Manipulations: 0x2000 flip horizontal, 0x4000 flip vertical, 90/180/270 counter-clockwise
 * rotations; a rotation combined with a flip rotates first, then flips.
 */
public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
    }

    private static int transform(int manipulation) {
        boolean flipH = (manipulation & 0x2000) != 0;
        boolean flipV = (manipulation & 0x4000) != 0;
        int rotation = manipulation & 0x1FFF;
        if (flipH && flipV) {
            // both flips are half a turn
            flipH = flipV = false;
            rotation = (rotation + 180) % 360;
        }
        if (flipV) {
            // a vertical flip is a horizontal flip and half a turn
            flipH = true;
            rotation = (rotation + 180) % 360;
        }
        switch (rotation) {
        case 90:
            return flipH ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
        case 180:
            return flipH ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
        case 270:
            return flipH ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
        default:
            return flipH ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
    }
}
