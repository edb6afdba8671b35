/*
 * Loads sprite definitions from /sprite/<name>.dat resources, with fragment records and images
 * from /sprite/<key>.frg files, and draws them as sets of clipped image regions. readSprite builds
 * one Sprite per named animation, all sharing the same image, record and part arrays, and stores
 * them in the static sprites table or in a table the caller supplies; load, getSprite, copy and
 * createFlipped hand them out, and clearCache empties every static table. paint draws the
 * partLists entry chosen by currentAnimation, decoding each fragment into a source rectangle, a
 * target position and a flag that picks a drawing option, with mode 2 selecting the horizontally
 * mirrored layout.
 */
package app;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Names of .dat resources already read into the static sprites table; only the keys are
     * consulted.
     */
    private static Hashtable loadedNames = new Hashtable();
    /**
     * Animation name to Sprite, filled by readSprite when no caller table is given and read by
     * getSprite and createFlipped.
     */
    private static Hashtable sprites = new Hashtable();
    /**
     * Images by .frg key, so sprites naming the same key share one decoded image; filled only for
     * loads into the static table.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Fragment record bytes by .frg key, filled alongside imageCache.
     */
    private static Hashtable frameCache = new Hashtable();

    /**
     * 2 marks a mirrored sprite from createFlipped; any other value takes the unmirrored branch of
     * paintAnimation.
     */
    private int mode = 0;

    private int[] frameWidths;
    private int[] frameHeights;
    public Image[] frameImages;
    /**
     * Per entry, a list of 6-byte fragment records: image index, record byte offset as low and
     * high byte, x offset, y offset and transform flag.
     */
    private byte[][][] partLists;
    /**
     * Per entry, four signed bytes: left, right, top, bottom, relative to the draw position.
     */
    private byte[][] frameRects;
    /**
     * Per image, consecutive 4-byte fragment records addressed by the offsets in partLists.
     */
    private byte[][] frameData;

    /**
     * Index into partLists used by paint; nextFrame only increments it, so it must stay below
     * animationCount when paint is called.
     */
    public byte currentAnimation;
    public byte animationCount;

    /**
     * The copy shares every array with src but starts with currentAnimation 0, so several users
     * can step through one loaded animation independently; changes to shared array contents show
     * in all copies.
     */
    public static Sprite copy(Sprite src) {
        if (src == null) {
            return null;
        }

        Sprite s = new Sprite();

        s.frameImages = src.frameImages;
        s.frameWidths = src.frameWidths;
        s.frameHeights = src.frameHeights;
        s.frameData = src.frameData;
        s.partLists = src.partLists;
        s.frameRects = src.frameRects;
        s.animationCount = src.animationCount;
        s.mode = src.mode;
        return s;
    }

    /**
     * Returns null for an unknown key, since copy passes null through.
     */
    public static Sprite getSprite(String key, boolean clone) {
        Sprite s = (Sprite) sprites.get(key);
        if (!clone) {
            return s;
        }
        return copy(s);
    }

    /**
     * The resource name is also the lookup key, so the .dat file must define an animation of that
     * name for a non-null result, and getSprite reads the static table even when cacheTable is
     * given. Only loads into the static table mark the name as loaded; loads into a caller table
     * read the file again on each call. Any exception is printed and yields null.
     */
    public static Sprite load(String resource, Hashtable cacheTable, boolean clone) {
        try {
            if (loadedNames.containsKey(resource)) {
                return getSprite(resource, clone);
            }

            // A missing resource makes the first read inside readSprite throw, so it returns false
            // and the name is not marked as loaded.
            DataInputStream dis = new DataInputStream(loadedNames.getClass().getResourceAsStream(new StringBuffer()
                    .append("/sprite/").append(resource).append(".dat").toString()));
            if (readSprite(dis, cacheTable) && cacheTable == null) {
                loadedNames.put(resource, "");
            }

            return getSprite(resource, clone);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Stored sprites, including ones returned by getSprite without cloning, lose their arrays here
     * and can no longer be painted; clones keep their own references.
     */
    public static void clearCache() {
        loadedNames.clear();
        imageCache.clear();
        frameCache.clear();

        Enumeration e = sprites.elements();
        while (e.hasMoreElements()) {
            Sprite s = (Sprite) e.nextElement();
            s.frameRects = null;
            s.frameData = null;
            s.frameImages = null;
            s.frameWidths = null;
            s.frameHeights = null;
            s.partLists = null;
        }

        sprites.clear();
        System.gc();
    }

    // copies src with its own bounds and mirrors them horizontally; the shared table is only read
    public static Sprite createFlipped(String key, Sprite src, int mode, boolean flipX, boolean flipY) {
        // An existing entry under key is returned as it is, and null comes back when neither key
        // nor src yields a sprite.
        Sprite dst = (Sprite) sprites.get(key);
        if (dst == null && src != null) {
            dst = new Sprite();
            dst.frameImages = src.frameImages;
            dst.frameWidths = src.frameWidths;
            dst.frameHeights = src.frameHeights;
            dst.frameData = src.frameData;
            dst.partLists = src.partLists;
            // Bounds are copied per entry so negating them leaves src and every other sprite
            // sharing the same part bounds untouched.
            dst.frameRects = new byte[src.frameRects.length][];
            for (int j = 0; j < dst.frameRects.length; ++j) {
                dst.frameRects[j] = new byte[src.frameRects[j].length];
                System.arraycopy(src.frameRects[j], 0, dst.frameRects[j], 0, src.frameRects[j].length);
            }
            dst.animationCount = src.animationCount;

            // Swapping while negating keeps the order of the edges: left -10, right 14 become left
            // -14, right 10.
            for (int j = 0; j < dst.frameRects.length; ++j) {
                byte oldLeft = dst.frameRects[j][0];
                byte oldRight = dst.frameRects[j][1];
                dst.frameRects[j][0] = (byte) -oldRight;
                dst.frameRects[j][1] = (byte) -oldLeft;
            }

            // Selects the mirrored branch of paintAnimation.
            dst.mode = 2;
        }

        return dst;
    }

    Sprite() {
    }

    /**
     * Allocates one slot per animation entry; readSprite fills partLists and frameRects and
     * attaches the shared image arrays.
     */
    private Sprite(byte animationCount) {
        this.animationCount = animationCount;
        partLists = new byte[animationCount][][];
        frameRects = new byte[animationCount][];
    }

    public final void nextFrame() {
        ++currentAnimation;
    }

    public final int getRectLeft(int index) {
        return frameRects[index][0];
    }

    public final int getRectRight(int index) {
        return frameRects[index][1];
    }

    public final int getRectTop(int index) {
        return frameRects[index][2];
    }

    public final int getRectBottom(int index) {
        return frameRects[index][3];
    }

    /**
     * Subtraction binds before the shift, so this is |(left - right) >> 1|: left -10, right 14
     * gives -24 >> 1 = -12, so 12; an odd span such as -25 gives 13 because the shift rounds
     * toward negative infinity.
     */
    public final int getHalfWidth(int index) {
        return Math.abs(getRectLeft(index) - getRectRight(index) >> 1);
    }

    public final int getHalfHeight(int index) {
        return Math.abs(getRectTop(index) - getRectBottom(index) >> 1);
    }

    public final void paint(int x, int y, Graphics g) {
        paintAnimation(currentAnimation, x, y, g);
    }

    /**
     * For each fragment of entry anim, the target rectangle becomes the clip and the whole image
     * is drawn offset by the source position so only the source region shows inside it. The clip
     * is left at the last fragment's rectangle, so later drawing on g needs its own clip.
     */
    public final void paintAnimation(int anim, int x, int y, Graphics g) {
        byte[][] frag = partLists[anim];
        int length = frag.length;

        for (int i = 0; i < length; ++i) {
            byte imageIndex = frag[i][0];
            // Reassembles the byte offset readSprite split into low and high bytes: a stored
            // record index of 200 gives 800, pointing at the 201st record.
            int p = (frag[i][1] & 0xFF) | ((frag[i][2] & 0xFF) << 8);
            byte[] data = frameData[imageIndex];

            // fragment record: height, width, source x, source y
            int th = unsigned(data[p++]);
            int tw = unsigned(data[p++]);
            int tx = unsigned(data[p++]);
            int ty = unsigned(data[p]);

            byte flag = frag[i][5];
            // Flags 1, 2, 3, 5 and 6 choose a drawing option; any other value uses the default
            // option of its branch.
            if (mode == 2) {
                // mirrored sprite: x offsets are measured from the right
                int winY = frag[i][4] + y;
                int winOpt;
                int winX;
                if (flag == 2) {
                    winOpt = 0;
                    // The fragment's left offset becomes a right edge: x 100, offset 5, width 20
                    // gives winX 75, covering 75 to 95, the mirror of 105 to 125.
                    winX = -(frag[i][3] + tw) + x;
                } else if (flag == 1) {
                    winOpt = 24576;
                    // Source positions are re-measured from the far edge of the image: width 64,
                    // tx 10, tw 20 gives tx 34.
                    tx = frameWidths[imageIndex] - (tx + tw);
                    ty = frameHeights[imageIndex] - (ty + th);
                    winX = -(frag[i][3] + tw) + x;
                } else if (flag == 5) {
                    winOpt = 8462;
                    int oldTx = tx;
                    tx = ty;
                    ty = oldTx;
                    // Width and height swap for flags 5 and 6, so the clip and the mirrored x use
                    // the turned size.
                    winX = -(frag[i][3] + th) + x;
                    int oldTw = tw;
                    tw = th;
                    th = oldTw;
                } else if (flag == 3) {
                    winOpt = 16384;
                    ty = frameHeights[imageIndex] - (ty + th);
                    winX = -(frag[i][3] + tw) + x;
                } else if (flag == 6) {
                    winOpt = 8282;
                    int oldTx = tx;
                    tx = frameHeights[imageIndex] - (ty + th);
                    ty = frameWidths[imageIndex] - (oldTx + tw);
                    winX = -(frag[i][3] + th) + x;
                    int oldTw = tw;
                    tw = th;
                    th = oldTw;
                } else {
                    winOpt = 8192;
                    tx = frameWidths[imageIndex] - (tx + tw);
                    winX = -(frag[i][3] + tw) + x;
                }

                g.setClip(winX, winY, tw, th);
                GameCanvas.directGraphics.drawImage(frameImages[imageIndex], winX - tx, winY - ty, Graphics.TOP | Graphics.LEFT, winOpt);
            } else {
                int winX = frag[i][3] + x;
                int winY = frag[i][4] + y;
                int winOpt;
                if (flag == 2) {
                    winOpt = 8192;
                    tx = frameWidths[imageIndex] - (tx + tw);
                } else if (flag == 1) {
                    winOpt = 16384;
                    ty = frameHeights[imageIndex] - (ty + th);
                } else if (flag == 5) {
                    winOpt = 270;
                    int bottom = ty + th;
                    ty = tx;
                    tx = frameHeights[imageIndex] - bottom;
                    int oldTw = tw;
                    tw = th;
                    th = oldTw;
                } else if (flag == 3) {
                    winOpt = 180;
                    tx = frameWidths[imageIndex] - (tx + tw);
                    ty = frameHeights[imageIndex] - (ty + th);
                } else if (flag == 6) {
                    winOpt = 90;
                    int right = tx + tw;
                    tx = ty;
                    ty = frameWidths[imageIndex] - right;
                    int oldTw = tw;
                    tw = th;
                    th = oldTw;
                } else {
                    // Any other flag draws with option 0 and the source position unchanged.
                    winOpt = 0;
                }

                g.setClip(winX, winY, tw, th);
                GameCanvas.directGraphics.drawImage(frameImages[imageIndex], winX - tx, winY - ty, Graphics.TOP | Graphics.LEFT, winOpt);
            }
        }
    }

    /**
     * Maps a signed byte to 0..255: -1 gives 255, 100 stays 100.
     */
    private static int unsigned(int v) {
        if (v < 0) {
            return v + 256;
        }
        return v;
    }

    /**
     * Stream layout: an image count, then per image an index byte and a UTF key; a part count,
     * then per part its index, four bound bytes, a fragment count and five bytes per fragment;
     * then an animation count, and per animation a UTF name, a length and that many part indices.
     * Returns false after printing any exception, though images and records already cached stay
     * cached.
     */
    private static boolean readSprite(DataInputStream is, Hashtable cacheTable) {
        try {
            byte frameCount = is.readByte();
            Image[] frames = new Image[frameCount];
            int[] widths = new int[frameCount];
            int[] heights = new int[frameCount];
            byte[][] frameData = new byte[frameCount][];

            for (int i = 0; i < frameCount; ++i) {
                // Slots are filled by the index read rather than by i, so each index must lie
                // below frameCount; an index listed twice leaves another slot null.
                byte index = is.readByte();
                String key = is.readUTF();
                if (frameCache.containsKey(key)) {
                    frameData[index] = (byte[]) frameCache.get(key);
                    frames[index] = (Image) imageCache.get(key);
                } else {
                    DataInputStream ds = new DataInputStream(is.getClass().getResourceAsStream(
                            new StringBuffer().append("/sprite/").append(key).append(".frg").toString()));

                    // The first byte counts 4-byte records: 3 gives a 12-byte array, and at most
                    // 255 records give 1020 bytes.
                    frameData[index] = new byte[unsigned(ds.readByte()) << 2];
                    ds.readFully(frameData[index]);

                    // The rest of the stream, as reported by available(), is taken as the encoded
                    // image.
                    byte[] rawBytes = new byte[ds.available()];
                    ds.readFully(rawBytes);
                    ds.close();

                    frames[index] = Image.createImage(rawBytes, 0, rawBytes.length);
                    // Fragments loaded for a caller table are not cached, so each such load
                    // decodes the image again unless a load into the static table cached it first.
                    if (cacheTable == null) {
                        frameCache.put(key, frameData[index]);
                        if (frames[index] != null) {
                            imageCache.put(key, frames[index]);
                        }
                    }
                }

                widths[index] = frames[index].getWidth();
                heights[index] = frames[index].getHeight();
            }

            int partCount = unsigned(is.readByte());
            byte[][][] partLists = new byte[partCount][][];
            // Each part's bound array is shared by every entry that uses the part, which is why
            // createFlipped copies before negating.
            byte[][] partRects = new byte[partCount][4];

            for (int v = 0; v < partCount; ++v) {
                int p = unsigned(is.readByte());

                partRects[p][0] = is.readByte();
                partRects[p][1] = is.readByte();
                partRects[p][2] = is.readByte();
                partRects[p][3] = is.readByte();

                int fragmentCount = unsigned(is.readByte());
                partLists[p] = new byte[fragmentCount][6];

                for (int j = 0; j < fragmentCount; ++j) {
                    partLists[p][j][0] = is.readByte();

                    // Record index times four is the byte offset into frameData, up to 1020, so it
                    // needs two bytes: index 200 gives 800, stored as low byte 0x20 and high byte
                    // 0x03.
                    short offset = (short) (unsigned(is.readByte()) << 2);
                    partLists[p][j][1] = (byte) offset;
                    partLists[p][j][2] = (byte) (offset >> 8);
                    partLists[p][j][3] = is.readByte();
                    partLists[p][j][4] = is.readByte();
                    partLists[p][j][5] = is.readByte();
                }
            }

            // A signed byte, so counts above 127 read as negative and no animation is built.
            byte animCount = is.readByte();
            for (int v = 0; v < animCount; ++v) {
                String animKey = is.readUTF();
                byte animLength = is.readByte();
                Sprite s = new Sprite(animLength);

                for (int j = 0; j < animLength; ++j) {
                    int p = unsigned(is.readByte());
                    // Entries may reuse one part, sharing its fragment list and bounds.
                    s.partLists[j] = partLists[p];
                    s.frameRects[j] = partRects[p];
                }

                s.frameImages = frames;
                s.frameData = frameData;
                s.frameWidths = widths;
                s.frameHeights = heights;

                // Only the chosen table receives the sprite; after a load into a caller table,
                // getSprite does not see it.
                if (cacheTable == null) {
                    sprites.put(animKey, s);
                } else {
                    cacheTable.put(animKey, s);
                }
            }

            is.close();
            System.gc();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
