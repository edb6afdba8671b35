package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.FullCanvas), which no registry serves:
 * a Canvas that covers the whole screen.
 */
public abstract class FullCanvas extends Canvas {
    /**
     * This stub still accepts commands, unlike Nokia's FullCanvas, whose addCommand throws
     * IllegalStateException.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
