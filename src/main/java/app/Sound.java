/*
 * Plays MIDI resources through MMAPI, keeping at most one Player in a static field: play closes
 * the previous player before it builds the next, and stop and setVolume act on whichever player is
 * current. When remember is true, play keeps the name and loop count in currentName and
 * currentLoops so the piece can be started again later. Any failure is printed and leaves no
 * player behind.
 */
package app;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's MIDI music, one piece at a time. A piece that cannot be played is skipped.
 */
public final class Sound {
    public static int volume = 100;
    // the music to start again after a jingle
    public static String currentName;
    public static int currentLoops;
    private static Player player;

    public static void play(String name, int loops, int volume, boolean remember) {
        stop();
        // The name is recorded before the null check, so play(null, 0, v, true) stops the music
        // and also clears the remembered piece.
        if (remember) {
            currentName = name;
            currentLoops = loops;
        }
        if (name == null) {
            return;
        }
        try {
            InputStream in = Sound.class.getResourceAsStream(name);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            // The count goes straight to MMAPI, where -1 loops without end.
            player.setLoopCount(loops);
            // Called after realize, when the player's controls can be fetched, and through
            // setVolume so the static volume also holds this level.
            setVolume(volume);
            player.start();
        } catch (Throwable e) {
            System.out.println("no sound: " + name + " " + e);
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                // Errors from close are ignored and the field is cleared anyway, so stop can be
                // called any number of times.
                player.close();
            } catch (Throwable e) {
            }
            player = null;
        }
    }

    public static void setVolume(int value) {
        // The level is stored even when nothing plays; it reaches a player only here or through a
        // later play call.
        volume = value;
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(value);
            }
        }
    }
}
