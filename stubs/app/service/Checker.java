package app.service;

import app.text.MenuItem;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing service, which is not rebuilt: it keeps the services the game
 * registers and answers that none of them is bought or paid.
 */
public class Checker {
    public static Hashtable serviceEntries = new Hashtable();
    static String phone;

    public static void register(byte id, byte count, String title, String text) {
        ServiceEntry entry = new ServiceEntry();
        entry.code = id;
        entry.count = count;
        entry.title = title;
        entry.text = text;
        serviceEntries.put(new Byte(id), entry);
    }

    public static void setPhone(String number) {
        phone = number;
    }

    /** 0 means bought; the stand-in answers not bought. */
    public static byte getState(byte id) {
        return 1;
    }

    /** 2 means paid; the stand-in answers unpaid. */
    public static byte check(byte id, MIDlet midlet) {
        return 0;
    }

    public static MenuItem getMenuItem(byte id) {
        final String title = ((ServiceEntry) serviceEntries.get(new Byte(id))).title;
        return new MenuItem() {
            public void onLeft() {
            }

            public void onRight() {
            }

            public int paint(int x, int y, int w, boolean select, Graphics g) {
                g.setColor(select ? 0x666666 : 0x333333);
                g.fillRect(x, y, w, getHeight());
                g.setColor(0xFFFFFF);
                g.drawString(title, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
                return y + getHeight();
            }

            public int getHeight() {
                return Font.getDefaultFont().getHeight() + 4;
            }
        };
    }
}
