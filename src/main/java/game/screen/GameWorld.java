/*
 * Keeps the state of the map being played in static fields: tile and unit grids, camera,
 * inventory, script switches, chests and saves. scrollTo paints only the tile row or column
 * entering view into an off-screen ring buffer, and paintMap copies that buffer out in four
 * clipped parts before drawing tall tiles and units row by row. Units are indexed both by id and
 * by a grid of chain heads, and movement checks treat a negative tile byte as blocked. initWorld
 * needs the map size set, scrollTo needs initViewBuffer, and loadGame needs initFlags and
 * initInventory to have sized its arrays.
 */
package game.screen;

import app.Sound;
import app.GameCanvas;
import app.service.Checker;
import app.storage.Queue;
import app.storage.RecordStorage;
import app.storage.StringTable;
import app.text.Menu;
import app.text.PagedText;
import app.text.Popups;
import app.text.TextPager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All members are static, so only one world exists at a time and every caller shares these fields.
 */
public final class GameWorld {
    /**
     * Seven setting bytes persisted as record 1; index 0 is passed to Sound as the volume and
     * index 2 is kept equal to hero.speed by setDifficulty.
     */
    public static byte[] settings;
    static byte selection;
    static int mapId;
    static int mapWidth;
    static int mapHeight;
    /**
     * Tile columns held by the ring buffer; initViewBuffer sets it to viewWidth / 24 + 2 so partly
     * visible tiles at both edges fit.
     */
    static int viewCols = 8;
    static int viewRows = 8;
    private static int worldWidth;
    private static int worldHeight;
    /**
     * Tile grid indexed [row][col]. The low seven bits select an entry of MapLoader.tileImages,
     * with 127 meaning nothing is drawn, and a set top bit (a negative byte) marks the tile as
     * blocked.
     */
    static byte[][] tiles;
    /**
     * One entry per animation: [0] is the current frame, [1] the frame count and [2] the
     * tileImages slot that updateTileAnimation overwrites.
     */
    static byte[][] tileAnimFrames;
    /**
     * Tile bytes that setTile writes when a chest is placed closed or has been emptied.
     */
    static byte openChestTile;
    static byte closedChestTile;
    /**
     * Pixel height of each tile image. Only tiles exactly 24 high go into the ring buffer; taller
     * ones are drawn every frame by paintMap so they can overlap units.
     */
    private static byte[] tileHeights;
    /**
     * Top-left tile of the buffered window, derived by scrollTo from the pixel scroll position
     * divided by 24.
     */
    static int cameraCol;
    static int cameraRow;
    /**
     * Pixel shift, from 0 down to -23, between the buffered tile grid and the exact scroll
     * position.
     */
    private static int tileOffsetX;
    private static int tileOffsetY;
    /**
     * 1 while updateScrollMove is gliding the camera toward scrollTargetX and scrollTargetY, 0
     * otherwise.
     */
    private static int scrollMode;
    /**
     * Pixels per call that updateScrollMove advances; replaced by the speed given to
     * moveScreenToUnit or moveScreenToTile.
     */
    private static int scrollSpeed = 4;
    private static int scrollTargetX;
    private static int scrollTargetY;
    private static String mapName = "";
    /**
     * Ring buffer of background tiles, bufWidth by bufHeight pixels. bufOffsetX and bufOffsetY
     * give the buffer position currently holding the top-left visible tile, so scrolling moves
     * these offsets instead of copying pixels.
     */
    private static Image mapBuffer;
    private static Graphics bufferGraphics;
    private static int bufWidth;
    private static int bufHeight;
    private static int bufOffsetX;
    private static int bufOffsetY;
    /**
     * Column and row last drawn into the buffer. The -127 start is far from any real column or
     * row, so the first scrollTo is never a one-step move and ends in redrawAll.
     */
    private static int lastCol = -127;
    private static int lastRow = -127;
    /**
     * Time of the last tile animation step, used to throttle steps to one per 500 ms.
     */
    private static long lastAnimTime;
    /**
     * Per-frame pixel jitter for a screen shake; paintMap uses one pair per call for eight calls.
     */
    private static byte[] shakeOffsetsX;
    private static byte[] shakeOffsetsY;
    private static boolean shaking;
    private static byte shakeStep;
    /**
     * Grid [row][col] of units, filled by addUnit and moveUnit.
     */
    static Unit[][] units;
    /**
     * Maps Integer ids to units; the script methods below find their targets only through this
     * table.
     */
    private static Hashtable unitsById;
    static Random random;
    /**
     * Missiles moved and tested against the hero by updateProjectiles.
     */
    private static Vector projectiles;
    /**
     * Units waiting out their timeoutMs before spawnPendingUnits puts them back on the map.
     */
    private static Vector pendingUnits;
    /**
     * Units showing a timed speech bubble; paintEffects drops each one when its bubble reports it
     * is finished.
     */
    private static Vector effects;
    /**
     * Packed per-tile facts that survive map changes and are saved with the game. Type 0 marks an
     * opened chest, type 1 is the damage level read by spawnObject and spawnChest, and type 3 is
     * checked by spawnUnitWithAi.
     */
    private static long[] itemKeys;
    /**
     * Width of the map viewport in pixels; viewOffsetX is subtracted from a unit's pixel position
     * when the camera centres on it.
     */
    static int viewWidth;
    static int viewOffsetX;
    static int viewHeight;
    static int viewOffsetY;
    /**
     * Current pixel scroll of the viewport's top-left corner in world coordinates.
     */
    static int scrollX;
    static int scrollY;
    static Player hero;
    /**
     * 128 script variables compared and changed by the isVar, setVar, addVar, randomVar and
     * showChoices methods and saved byte for byte.
     */
    private static byte[] switches;
    /**
     * 128 integers saved and restored with the game.
     */
    private static int[] counters;
    static boolean showingMapName;
    /**
     * Count held of each item id, 256 entries. Entry 0 is also written into the save header, where
     * the summary shows it as its third line.
     */
    static int[] itemCounts;
    /**
     * Eight equipment slots; slot kind - 1 holds the equipped item id, and 0 means empty.
     */
    static int[] equippedItems;
    /**
     * Parallel to chestItems: [col, row] of each chest on the current map, while chestItems holds
     * [item id, amount], both set to -1 once the chest is emptied.
     */
    private static byte[][] chestTiles;
    private static int[][] chestItems;
    static boolean autoMove;
    static boolean inBattle;
    static boolean fastMode;
    static boolean doubleDropChance;
    /**
     * Bar widths in pixels derived from hero stats: hpBar, mpBar and spBar range 0 to 48 and
     * expBar 0 to 92.
     */
    static int hpBar;
    static int mpBar;
    static int spBar;
    static String levelText;
    static int expBar;
    static boolean dialogOpen;
    /**
     * Unit chosen by setPendingTarget, with pendingTargetTime recording when it was chosen.
     */
    static Unit pendingTarget;
    static long pendingTargetTime;
    static boolean dead;
    static boolean deathTextDone;
    /**
     * Death screen progress: deathLine is the line being typed, deathChars its visible length and
     * deathCurtain how far down the black stripes reach.
     */
    private static int deathLine;
    private static int deathChars;
    private static int deathCurtain;
    private static String[] deathLines;
    /**
     * Unit put into a state by engageUnit, kept so endNpcTalk can release it.
     */
    private static Unit talkingNpc;
    static PagedText talkText;
    /**
     * Destination stored by setJumpTarget; jumpPending flags that one is waiting.
     */
    static byte jumpMap;
    static byte jumpX;
    static byte jumpY;
    static byte jumpDir;
    static boolean jumpPending;
    /**
     * Item ids collected by addReward until flushRewards hands them to an ItemUsePanel.
     */
    private static Vector rewards;
    /**
     * Map-name banner animation: the band height grows to nameBandMax, then the text x slides from
     * off the right edge to the centre and back out to the left, each with its own speed.
     */
    private static int nameBandHeight;
    private static int nameBandSpeed;
    private static int nameTextX;
    private static int nameTextSpeed;
    private static int nameHalfWidth;
    private static boolean nameEntering;
    private static int nameBandMax;

    static {
        // settings[2] starts at 6; setDifficulty later keeps it equal to hero.speed.
        settings = new byte[]{0, 0, 6, 1, 11, 0, 0};
        selection = -1;
        // Shake pattern: offsets of -2 and +2 alternate with rest frames, so the screen jitters by
        // up to 2 pixels for eight frames.
        shakeOffsetsX = new byte[]{-2, 0, 2, 0, 2, 0, -2, 0};
        shakeOffsetsY = new byte[]{-2, 0, 2, 0, 2, 0, -2, 0};
        random = new Random();
        // Full banner height: one text line plus its offset.
        nameBandMax = GameCanvas.lineHeight + GameCanvas.textOffset;
    }

    /**
     * Opens the record store, seeds four records the first time it is empty, then copies record 1
     * into settings and closes the store.
     */
    public static void loadSettings() {
        // Initial records: the current settings become record 1 and a single zero byte becomes
        // each save slot, the byte that loadSaveSummaries and loadGame read as an empty slot.
        byte[][] defaults = new byte[4][];
        defaults[0] = settings;

        int index;
        for (index = 1; index < 4; ++index) {
            defaults[index] = new byte[]{0};
        }

        index = 4;
        String storeName = "ddg_sanguo_6";

        // The store is opened only if no store with this name is already open, and records are
        // added only when it holds none, so existing saves are kept.
        try {
            // a fresh store gets the default records
            if ((RecordStorage.store == null || !RecordStorage.store.getName().equals(storeName))
                    && (RecordStorage.store = RecordStore.openRecordStore(storeName, true)).getNumRecords() == 0) {
                byte[] empty;
                int recordIndex;
                if (defaults == null) {
                    empty = new byte[]{0};

                    for (recordIndex = 0; recordIndex < index; ++recordIndex) {
                        RecordStorage.store.addRecord(empty, 0, empty.length);
                    }
                } else {
                    for (recordIndex = 0; recordIndex < index; ++recordIndex) {
                        RecordStorage.store
                                .addRecord(defaults[recordIndex], 0, defaults[recordIndex].length);
                    }
                }
            }
        } catch (Exception e) {
            // A failure here is only printed; the read below still runs.
            e.printStackTrace();
        }

        byte[] data;
        // A stored record longer than settings is ignored; a shorter one overwrites only its
        // leading bytes, so the trailing settings keep their current values.
        if ((data = RecordStorage.readRecord(1)).length <= settings.length) {
            System.arraycopy(data, 0, settings, 0, data.length);
        }

        RecordStorage.close();
    }

    /**
     * Returns one entry per save slot, null for a slot whose first byte is 0. A filled entry holds
     * the time stamp, a level label, a label for the header int, a label for the experience short
     * and the map name, read in the order saveGame writes them.
     */
    static String[][] loadSaveSummaries() {
        String[][] summaries = new String[3][];

        try {
            RecordStorage.open("ddg_sanguo_6");

            for (int slot = 0; slot < 3; ++slot) {
                DataInputStream stream;
                // Slot n is record n + 2, so slots 0 to 2 use records 2 to 4.
                if ((stream = RecordStorage.readRecordStream(slot + 2))
                        != null && stream.readByte() != 0) {
                    summaries[slot] = new String[5];
                    summaries[slot][0] = stream.readUTF();
                    summaries[slot][1] = new StringBuffer().append("\u7b49\u7ea7 ")
                            .append(stream.readByte()).toString();
                    summaries[slot][2] = new StringBuffer().append("\u91d1\u94b1 ")
                            .append(stream.readInt()).toString();
                    summaries[slot][3] = new StringBuffer().append("\u7ecf\u9a8c ")
                            .append(stream.readShort()).toString();
                    summaries[slot][4] = stream.readUTF();
                }

                stream.close();
            }

            RecordStorage.close();
        } catch (Exception e) {
            // A read failure stops the loop; slots not reached stay null.
            Missile.printException(e);
        }

        return summaries;
    }

    static byte getMode() {
        return settings[0];
    }

    /**
     * Every value is passed on as the volume, and mode 0 also stops any playing sound.
     */
    public static void setMode(byte mode, boolean unused) {
        settings[0] = mode;
        Sound.setVolume(mode);
        if (mode == 0) {
            Sound.stop();
        }

    }

    /**
     * Stores the value in settings[2] and, when a hero exists, copies it to hero.speed.
     */
    public static void setDifficulty(byte value, boolean unused) {
        settings[2] = value;
        if (hero != null) {
            hero.speed = value;
        }

    }

    /**
     * Writes the whole settings array over record 1.
     */
    public static void saveSettings() {
        RecordStorage.open("ddg_sanguo_6");
        RecordStorage.saveRecord(settings, 1);
        RecordStorage.close();
    }

    static byte getDifficulty() {
        return settings[2];
    }

    /**
     * Builds the whole slot record in memory and writes it as record slot + 2; slots outside 0 to
     * 2 are ignored. The layout is a 1 marker byte, a header for the summary (stamp, level,
     * itemCounts[0], experience, map name), then mapId, the 128 switches, the item key count and
     * keys, 128 counters, 256 item counts, 8 equipped ids and finally whatever hero.save writes.
     */
    static void saveGame(int slot) {
        if (slot >= 0 && slot < 3) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream stream;
                (stream = new DataOutputStream(bytes)).writeByte(1);
                Calendar calendar;
                String year = String
                        .valueOf((calendar = Calendar
                                .getInstance(TimeZone.getDefault()))
                                .get(Calendar.YEAR));
                String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                String minute = String.valueOf(calendar.get(Calendar.MINUTE));
                String second = String.valueOf(calendar.get(Calendar.SECOND));
                // The stamp is hour:minute:second, a space, then year-month-day, with no zero
                // padding; at 9 hours 5 minutes 3 seconds it starts "9:5:3 ".
                String stamp = new StringBuffer().append(hour).append(":")
                        .append(minute).append(":").append(second).append(" ")
                        .toString();
                if (calendar.get(Calendar.MONTH) + 1 <= 9 && calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
                    stamp = new StringBuffer().append(stamp).append(year)
                            .append("-").append(month).append("-").append(day)
                            .toString();
                } else if (calendar.get(Calendar.MONTH) + 1 > 9 && calendar.get(Calendar.DAY_OF_MONTH) > 9) {
                    stamp = new StringBuffer().append(stamp).append(year)
                            .append("-").append(month).append("-").append(day)
                            .toString();
                } else if (calendar.get(Calendar.MONTH) + 1 <= 9 && calendar.get(Calendar.DAY_OF_MONTH) > 9) {
                    stamp = new StringBuffer().append(stamp).append(year)
                            .append("-").append(month).append("-").append(day)
                            .toString();
                } else if (calendar.get(Calendar.MONTH) + 1 > 9 && calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
                    stamp = new StringBuffer().append(stamp).append(year)
                            .append("-").append(month).append("-").append(day)
                            .toString();
                }

                stream.writeUTF(stamp);
                stream.writeByte(hero.level);
                stream.writeInt(itemCounts[0]);
                // The experience field (hero.exp) is stored as a short, so values above 32767
                // wrap.
                stream.writeShort(hero.exp);
                stream.writeUTF(mapName);
                stream.writeByte(mapId);
                // Written raw, so loadGame must read exactly switches.length bytes back.
                stream.write(switches);
                // The key count comes first because the key list grows during play and loadGame
                // sizes its array from it.
                stream.writeInt(itemKeys.length);
                int keyCount = itemKeys.length;

                int i;
                for (i = 0; i < keyCount; ++i) {
                    stream.writeLong(itemKeys[i]);
                }

                int counterCount = counters.length;
                for (i = 0; i < counterCount; ++i) {
                    stream.writeInt(counters[i]);
                }

                int itemCount = itemCounts.length;
                for (i = 0; i < itemCount; ++i) {
                    stream.writeInt(itemCounts[i]);
                }

                for (i = 0; i < equippedItems.length; ++i) {
                    stream.writeInt(equippedItems[i]);
                }

                hero.save(stream);
                // The store is opened only after every field is in the buffer, so an exception
                // while serialising skips the write and keeps the previous slot contents.
                RecordStorage.open("ddg_sanguo_6");
                RecordStorage.saveRecord(bytes.toByteArray(), slot + 2);
                stream.close();
                bytes.close();
                RecordStorage.close();
            } catch (Exception e) {
                Missile.printException(e);
            }

        }
    }

    /**
     * Restores a slot written by saveGame, reading fields in the same order. switches, counters,
     * itemCounts and equippedItems are filled in place, so initFlags and initInventory must have
     * allocated them with the sizes used when saving.
     */
    static void loadGame(int slot) {
        if (slot >= 0 && slot < 3) {
            try {
                RecordStorage.open("ddg_sanguo_6");
                DataInputStream stream;
                // A leading 0 byte marks an empty slot; nothing is loaded.
                if ((stream = RecordStorage.readRecordStream(slot + 2))
                        .readByte() == 0) {
                    stream.close();
                    RecordStorage.close();
                    return;
                }

                // Skips stamp, level, itemCounts[0], experience and map name, which only serve the
                // summary; itemCounts[0] comes back with the full item array below.
                stream.readUTF();
                stream.readByte();
                stream.readInt();
                stream.readShort();
                stream.readUTF();
                mapId = stream.readByte();
                stream.read(switches);
                int keyCount;
                // Unlike the fixed arrays, the key list is reallocated to the saved count.
                itemKeys = new long[keyCount = stream.readInt()];

                int i;
                for (i = 0; i < keyCount; ++i) {
                    itemKeys[i] = stream.readLong();
                }

                int counterCount = counters.length;
                for (i = 0; i < counterCount; ++i) {
                    counters[i] = stream.readInt();
                }

                int itemCount = itemCounts.length;
                for (i = 0; i < itemCount; ++i) {
                    itemCounts[i] = stream.readInt();
                }

                for (i = 0; i < equippedItems.length; ++i) {
                    equippedItems[i] = stream.readInt();
                }

                if (hero != null) {
                    hero = null;
                }

                // The player reads the rest of the record, matching hero.save in saveGame.
                hero = new Player(stream);
                stream.close();
                RecordStorage.close();
            } catch (Exception e) {
                Missile.printException(e);
            }

        }
    }

    /**
     * Returns camera and ring buffer bookkeeping to the start values; restoring the -127 sentinels
     * makes the next scrollTo repaint the whole buffer.
     */
    static void resetState() {
        lastCol = -127;
        lastRow = -127;
        cameraCol = 0;
        cameraRow = 0;
        mapWidth = 0;
        mapHeight = 0;
        viewCols = 8;
        viewRows = 8;
        bufWidth = 0;
        bufHeight = 0;
        bufOffsetX = 0;
        bufOffsetY = 0;
        scrollX = 0;
        scrollY = 0;
        tileOffsetX = 0;
        tileOffsetY = 0;
    }

    /**
     * Loads map data through MapLoader and derives pixel sizes and tile heights from it; a 40 by
     * 30 tile map gives a 960 by 720 pixel world.
     */
    static void loadMap(int id) {
        MapLoader.loadMap(id);
        worldWidth = mapWidth * 24;
        worldHeight = mapHeight * 24;
        tileHeights = new byte[MapLoader.tileImages.length];

        // Empty image slots keep height 0, so neither the buffer nor paintMap ever draws them.
        for (int i = 0; i < tileHeights.length; ++i) {
            if (MapLoader.tileImages[i] != null) {
                tileHeights[i] = (byte) MapLoader.tileImages[i]
                        .getHeight();
            }
        }

        // Forcing the last two slots to 25 keeps them out of the ring buffer and has paintMap draw
        // them every frame, bottom-aligned, reaching 25 pixels up from the tile's lower edge.
        tileHeights[tileHeights.length - 1] = 25;
        tileHeights[tileHeights.length - 2] = 25;
    }

    /**
     * Drops every per-map structure and asks for garbage collection; units, tiles and the lists
     * are null afterwards, so loadMap and initWorld must run again before any grid or list method
     * is called.
     */
    static void releaseMap() {
        MapLoader.unloadMap();
        MapScript.unloadAll();
        if (units != null) {
            units = null;
        }

        if (unitsById != null) {
            unitsById.clear();
            unitsById = null;
        }

        if (projectiles != null) {
            projectiles.removeAllElements();
            projectiles = null;
        }

        if (pendingUnits != null) {
            pendingUnits.removeAllElements();
            pendingUnits = null;
        }

        if (effects != null) {
            effects.removeAllElements();
            effects = null;
        }

        // Chest arrays go too, but opened chests stay recorded in itemKeys for the next visit.
        chestItems = null;
        chestTiles = null;
        talkText = null;
        tiles = null;
        tileAnimFrames = null;
        tileHeights = null;
        Monster.monsterData = null;
        System.gc();
    }

    /**
     * Writes the raw tile byte, including its blocked bit, and silently ignores coordinates
     * outside the map.
     */
    private static void setTile(int col, int row, int tile) {
        if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
            tiles[row][col] = (byte) tile;
        }

    }

    /**
     * Sizes the ring buffer two tiles larger than the viewport on each axis; a 176 pixel wide
     * viewport gives 176 / 24 + 2 = 9 columns, 216 pixels. The image is created on the first call
     * and only blanked to black on later ones.
     */
    static void initViewBuffer() {
        viewCols = viewWidth / 24 + 2;
        viewRows = viewHeight / 24 + 2;
        bufWidth = viewCols * 24;
        bufHeight = viewRows * 24;
        if (mapBuffer == null) {
            bufferGraphics = (mapBuffer = Image.createImage(bufWidth, bufHeight))
                    .getGraphics();
        } else {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, bufWidth, bufHeight);
        }

        // Offsets return to 0 because the buffer content no longer matches any camera position.
        bufOffsetX = 0;
        bufOffsetY = 0;
    }

    /**
     * Repaints every buffered tile for the current camera and puts the ring origin back at 0;
     * scrollTo calls it when the camera moved by more than one tile. Only 24 pixel tiles are
     * drawn; cells off the map or holding tile 127 keep whatever the buffer held.
     */
    private static void redrawAll() {
        bufOffsetX = 0;
        bufOffsetY = 0;
        int rowLimit = cameraRow + viewRows;
        // Limits stop at the map edge, and negative rows or columns are skipped while drawX and
        // drawY still advance, so a camera partly outside the map keeps tiles in their own cells.
        int rowEnd = rowLimit > mapHeight ? mapHeight : rowLimit;
        int colLimit = cameraCol + viewCols;
        int colEnd = colLimit > mapWidth ? mapWidth : colLimit;
        int drawY = 0;
        int row = cameraRow;

        while (row < rowEnd) {
            if (row >= 0) {
                int col = cameraCol;
                int drawX = 0;

                while (col < colEnd) {
                    int tile;
                    if (col >= 0 && (tile = tiles[row][col] & 0x7f) != 127
                            && tileHeights[tile] == 24) {
                        bufferGraphics.drawImage(MapLoader.tileImages[tile],
                                drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    }

                    ++col;
                    drawX += 24;
                }
            }

            ++row;
            drawY += 24;
        }

    }

    /**
     * Moves the view to pixel (x, y) and updates the ring buffer incrementally. A one-column or
     * one-row step draws only the strip that enters view and shifts bufOffsetX or bufOffsetY by
     * one tile, wrapping at the buffer size; any other change repaints everything through
     * redrawAll.
     */
    static void scrollTo(int x, int y) {
        cameraCol = x / 24;
        if (lastCol != cameraCol) {
            if (lastCol + 1 == cameraCol) {
                // the column entering on the right is drawn into the ring buffer
                int rowLimit = cameraRow + viewRows;
                int rowEnd = rowLimit > mapHeight ? mapHeight : rowLimit;
                // The entering column is the last buffered one, clamped to the map's last column,
                // and it is written at bufOffsetX, the slot the leaving left column used.
                int colLimit = cameraCol + viewCols - 1;
                int col = colLimit > mapWidth - 1 ? mapWidth - 1 : colLimit;
                int drawY = bufOffsetY;

                for (int row = cameraRow; row < rowEnd; ++row) {
                    int tile;
                    if ((tile = tiles[row][col] & 0x7f) != 127 && tileHeights[tile] == 24) {
                        bufferGraphics.drawImage(MapLoader.tileImages[tile],
                                bufOffsetX, drawY, Graphics.TOP | Graphics.LEFT);
                    }

                    drawY += 24;
                    // Rows wrap inside the buffer, so drawing starts at bufOffsetY and continues
                    // from 0 after the bottom edge.
                    if (drawY >= bufHeight) {
                        drawY = 0;
                    }
                }

                // After the step the origin moves one tile right; with bufWidth 216 and bufOffsetX
                // 192 the column is drawn at 192 and the offset wraps to 0.
                if ((bufOffsetX += 24) == bufWidth) {
                    bufOffsetX = 0;
                }
            } else if (lastCol - 1 == cameraCol) {
                // Moving left, the origin steps back first (0 wraps to bufWidth - 24) and the new
                // left column is drawn into that slot, overwriting the column that just left on
                // the right.
                if (bufOffsetX == 0) {
                    bufOffsetX = bufWidth - 24;
                } else {
                    bufOffsetX -= 24;
                }

                int rowLimit = cameraRow + viewRows;
                int rowEnd = rowLimit > mapHeight ? mapHeight : rowLimit;
                int col = cameraCol;
                int drawY = bufOffsetY;

                for (int row = cameraRow; row < rowEnd; ++row) {
                    int tile;
                    if ((tile = tiles[row][col] & 0x7f) != 127 && tileHeights[tile] == 24) {
                        bufferGraphics.drawImage(MapLoader.tileImages[tile],
                                bufOffsetX, drawY, Graphics.TOP | Graphics.LEFT);
                    }

                    drawY += 24;
                    if (drawY >= bufHeight) {
                        drawY = 0;
                    }
                }
            } else if (lastCol != cameraCol) {
                // Jumps of two or more columns.
                redrawAll();
            }

            lastCol = cameraCol;
        }

        // Columns are handled before cameraRow changes, so on a diagonal move the new column is
        // drawn for the old row range and the new row then spans the new columns.
        cameraRow = y / 24;
        if (lastRow != cameraRow) {
            if (lastRow + 1 == cameraRow) {
                // the row entering at the bottom is drawn into the ring buffer
                int colLimit = cameraCol + viewCols;
                int colEnd = colLimit > mapWidth ? mapWidth : colLimit;
                // The entering row is the last buffered row, clamped to the map's last row, and is
                // written at bufOffsetY.
                int rowLimit = cameraRow + viewRows - 1;
                int row = rowLimit > mapHeight - 1 ? mapHeight - 1 : rowLimit;
                int drawX = bufOffsetX;

                for (int col = cameraCol; col < colEnd; ++col) {
                    int tile;
                    if ((tile = tiles[row][col] & 0x7f) != 127 && tileHeights[tile] == 24) {
                        bufferGraphics.drawImage(MapLoader.tileImages[tile],
                                drawX, bufOffsetY, Graphics.TOP | Graphics.LEFT);
                    }

                    drawX += 24;
                    if (drawX >= bufWidth) {
                        drawX = 0;
                    }
                }

                if ((bufOffsetY += 24) == bufHeight) {
                    bufOffsetY = 0;
                }
            } else if (lastRow - 1 == cameraRow) {
                // Moving up mirrors the left case: the origin steps back a tile, wrapping from 0
                // to bufHeight - 24, before the new top row is drawn.
                if (bufOffsetY == 0) {
                    bufOffsetY = bufHeight - 24;
                } else {
                    bufOffsetY -= 24;
                }

                int colLimit = cameraCol + viewCols;
                int colEnd = colLimit > mapWidth ? mapWidth : colLimit;
                int row = cameraRow;
                int drawX = bufOffsetX;

                for (int col = cameraCol; col < colEnd; ++col) {
                    int tile;
                    if ((tile = tiles[row][col] & 0x7f) != 127 && tileHeights[tile] == 24) {
                        bufferGraphics.drawImage(MapLoader.tileImages[tile],
                                drawX, bufOffsetY, Graphics.TOP | Graphics.LEFT);
                    }

                    drawX += 24;
                    if (drawX >= bufWidth) {
                        drawX = 0;
                    }
                }
            } else if (lastRow != cameraRow) {
                redrawAll();
            }

            lastRow = cameraRow;
        }

        // Sub-tile remainder for paintMap; x = 100 gives cameraCol 4 and tileOffsetX 96 - 100 =
        // -4.
        tileOffsetX = cameraCol * 24 - x;
        tileOffsetY = cameraRow * 24 - y;
        scrollX = x;
        scrollY = y;
    }

    /**
     * True only when the whole viewport would stay inside the world; with worldWidth 960 and
     * viewWidth 176 valid x runs 0 to 784.
     */
    static boolean canScrollX(int x) {
        if (x >= 0 && x + viewWidth <= worldWidth) {
            return true;
        } else {
            return false;
        }
    }

    static boolean canScrollY(int y) {
        if (y >= 0 && y + viewHeight <= worldHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A tile is walkable when its byte is not negative, meaning bit 7 is clear.
     */
    static boolean isWalkable(int col, int row) {
        if (tiles[row][col] >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes only bit 7 and keeps the tile index, so the drawn image stays the same.
     */
    static void setWalkable(int col, int row, boolean walkable) {
        if (walkable) {
            tiles[row][col] = (byte) (tiles[row][col]
                    & 127);
        } else {
            tiles[row][col] = (byte) (tiles[row][col] | 128);
        }

    }

    /**
     * Every 500 ms each animation puts its current frame into its tileImages slot and advances the
     * frame, wrapping to 0 at the frame count. Tiles already copied into the ring buffer keep
     * their old pixels until that area is redrawn; tall tiles drawn by paintMap show the change at
     * once.
     */
    static void updateTileAnimation() {
        if (MapLoader.animationImages != null) {
            long now;
            if ((now = System.currentTimeMillis()) - lastAnimTime >= 500L) {
                int count = MapLoader.animationImages.length;

                for (int i = 0; i < count; ++i) {
                    byte frame = tileAnimFrames[i][0];
                    MapLoader.tileImages[tileAnimFrames[i][2]] = MapLoader.animationImages[i][frame];
                    byte next;
                    if ((next = (byte) (frame + 1)) >= tileAnimFrames[i][1]) {
                        next = 0;
                    }

                    tileAnimFrames[i][0] = next;
                }

                lastAnimTime = now;
            }
        }

    }

    /**
     * Each call moves the camera about scrollSpeed pixels along the straight line to the target,
     * ending the move and unregistering "move_screen" on arrival.
     */
    static void updateScrollMove() {
        if (scrollMode == 1) {
            int targetX = scrollTargetX;
            int targetY = scrollTargetY;
            int distance;
            boolean arrived;
            if ((distance = (int) StringTable.isqrt((long) (
                    (targetX - scrollX) * (targetX - scrollX) + (targetY - scrollY)
                            * (targetY - scrollY)))) == 0) {
                scrollTo(targetX, targetY);
                arrived = true;
            } else {
                // Integer steps: from (0, 0) toward (30, 40) at speed 4 the distance is 50, giving
                // steps 30 * 4 / 50 = 2 and 40 * 4 / 50 = 3.
                int stepX = (targetX - scrollX) * scrollSpeed
                        / distance;
                int stepY = (targetY - scrollY) * scrollSpeed
                        / distance;
                int nextX = scrollX + stepX;
                int nextY = scrollY + stepY;
                // Each axis is clamped so it cannot overshoot its target, which also lets a step
                // larger than the remaining gap land exactly.
                if (scrollX > scrollTargetX) {
                    if (nextX < scrollTargetX) {
                        nextX = scrollTargetX;
                    }
                } else if (nextX > scrollTargetX) {
                    nextX = scrollTargetX;
                }

                if (scrollY > scrollTargetY) {
                    if (nextY < scrollTargetY) {
                        nextY = scrollTargetY;
                    }
                } else if (nextY > scrollTargetY) {
                    nextY = scrollTargetY;
                }

                scrollTo(nextX, nextY);
                // Arrival needs both axes exactly on target.
                arrived = nextX == targetX && nextY == targetY;
            }

            if (arrived) {
                scrollMode = 0;
                MapScript.unregisterEntry("move_screen");
            }
        }

    }

    /**
     * A* search from the start to the end tile over the four orthogonal neighbours, with 10 per
     * step and a heuristic of ten times the Manhattan distance. It returns byte[]{col, row} pairs
     * from start to end inclusive, or an empty vector when the end is unreachable or, with limited
     * set, when more than 50 nodes were expanded.
     */
    static Vector findPath(int startCol, int startRow, int endCol, int endRow,
                           boolean unused, boolean limited) {
        Hashtable open = new Hashtable();
        Hashtable closed = new Hashtable();
        Vector path = new Vector();
        FreeBlock start;
        putPathNode(start = new FreeBlock(startCol, startRow, 0,
                        (Math.abs(endCol - startCol) + Math.abs(endRow - startRow)) * 10),
                open);
        boolean found = false;
        // Pairs of (row, column) deltas: left, up, down, right.
        byte[] offsets = new byte[]{0, -1, -1, 0, 1, 0, 0, 1};
        int steps = 0;

        while (open.size() > 0) {
            FreeBlock current = pickLowestNode(open);
            // Nodes are keyed by (col << 16) + row, the same key putPathNode and getPathNode use.
            open.remove(new Integer((current.col << 16) + current.row));

            putPathNode(current, closed);
            if (current.col == endCol && current.row == endRow) {
                found = true;
                break;
            }

            // The limit counts expanded nodes; an end node popped before the count is checked is
            // still accepted.
            if (limited && ++steps > 50) {
                return new Vector();
            }

            for (int k = 0; k < 8; k += 2) {
                int row;
                int col;
                // A neighbour is usable when it lies on the map, its tile byte is not negative and
                // it is not closed; an occupant blocks only if its kind is 5 or 6 and its state is
                // not 64, the same rule canMove applies with ignoreActors set.
                if ((row = current.row + offsets[k]) >= 0
                        && row < mapHeight
                        && ((col = current.col + offsets[k + 1])
                        != current.col || row != current.row)
                        && col >= 0 && col < mapWidth
                        && tiles[row][col] >= 0
                        && (units[row][col] == null
                        || units[row][col].kind != 6
                        && units[row][col].kind != 5
                        || units[row][col].state == 64
                        || units[row][col].kind == 7)
                        && getPathNode(col, row, closed) == null) {
                    FreeBlock node;
                    if ((node = getPathNode(col, row, open))
                            == null) {
                        int heuristic = (Math.abs(endCol - col) + Math
                                .abs(endRow - row)) * 10;
                        FreeBlock created;
                        if (col != current.col && row != current.row) {
                            created = new FreeBlock(col, row,
                                    current.cost + 14, heuristic);
                        } else {
                            created = new FreeBlock(col, row,
                                    current.cost + 10, heuristic);
                        }

                        created.parent = current;
                        putPathNode(created, open);
                    } else {
                        int cost;
                        if (node.col != current.col
                                && node.row != current.row) {
                            cost = current.cost + 14;
                        } else {
                            cost = current.cost + 10;
                        }

                        // An open node reached more cheaply is re-parented and its total
                        // recomputed.
                        if (node.cost > cost) {
                            node.cost = cost;
                            node.parent = current;
                            node.total = node.cost + node.heuristic;
                        }
                    }
                }
            }
        }

        // The parent chain runs from end back to start, so it is collected and then reversed.
        Vector reversed = new Vector();
        if (found) {
            for (FreeBlock node = getPathNode(endCol, endRow,
                    closed); node != null; node = node.parent) {
                reversed.addElement(new byte[]{(byte) node.col,
                        (byte) node.row});
            }
        }

        for (int i = reversed.size() - 1; i >= 0; --i) {
            path.addElement(reversed.elementAt(i));
        }

        return path;
    }

    /**
     * Packs the column into the high 16 bits and the row into the low bits, so (3, 5) becomes key
     * 196613.
     */
    private static void putPathNode(FreeBlock node, Hashtable table) {
        table.put(new Integer((node.col << 16) + node.row),
                node);
    }

    private static FreeBlock getPathNode(int col, int row, Hashtable table) {
        return (FreeBlock) table
                .get(new Integer((col << 16) + row));
    }

    /**
     * Linear scan for the smallest total; with >= the last node in enumeration order wins a tie.
     * Returns null for an empty table.
     */
    private static FreeBlock pickLowestNode(Hashtable table) {
        FreeBlock lowest = null;
        Enumeration nodes = table.elements();

        while (nodes.hasMoreElements()) {
            FreeBlock node = (FreeBlock) nodes.nextElement();
            if (lowest == null) {
                lowest = node;
            } else if (lowest.total >= node.total) {
                lowest = node;
            }
        }

        return lowest;
    }

    /**
     * Starts the eight-frame jitter that paintMap plays from step 0.
     */
    static void startShake() {
        shaking = true;
        shakeStep = 0;
    }

    /**
     * Draws one frame of the map: the ring buffer at the shaken sub-tile offset, then, row by row,
     * tiles taller than 24 pixels and the units in that row, so later rows overlap earlier ones.
     */
    static void paintMap(Graphics g) {
        int x = tileOffsetX;
        int y = tileOffsetY;
        if (shaking) {
            x += shakeOffsetsX[shakeStep];
            y += shakeOffsetsY[shakeStep];
            if (++shakeStep == 8) {
                shakeStep = 0;
                shaking = false;
            }
        }

        // the ring buffer is drawn in four parts around its wrap point
        g.setClip(x, y, bufWidth - bufOffsetX,
                bufHeight - bufOffsetY);
        // The part from the ring origin to the buffer's right and bottom edges lands at the
        // viewport's top-left; with bufOffsetX 48 and bufWidth 216, buffer x 48 to 215 is shown
        // first and buffer x 0 to 47 follows to its right.
        g.drawImage(mapBuffer, x - bufOffsetX, y - bufOffsetY, Graphics.TOP | Graphics.LEFT);
        int rightX = x + (bufWidth - bufOffsetX);
        g.setClip(rightX, y, bufOffsetX, bufHeight - bufOffsetY);
        g.drawImage(mapBuffer, rightX, y - bufOffsetY, Graphics.TOP | Graphics.LEFT);
        int bottomY = y + (bufHeight - bufOffsetY);
        g.setClip(x, bottomY, bufWidth - bufOffsetX, bufOffsetY);
        g.drawImage(mapBuffer, x - bufOffsetX, bottomY, Graphics.TOP | Graphics.LEFT);
        int cornerX = x + (bufWidth - bufOffsetX);
        int cornerY = y + (bufHeight - bufOffsetY);
        g.setClip(cornerX, cornerY, bufOffsetX, bufOffsetY);
        g.drawImage(mapBuffer, cornerX, cornerY, Graphics.TOP | Graphics.LEFT);
        // Restores the full-viewport clip for the tile and unit pass.
        g.setClip(0, 0, viewWidth, viewHeight);
        Unit player = null;
        int rowLimit = cameraRow + viewRows;
        // Two extra rows below the window are scanned so tall tiles and sprites rooted below the
        // bottom edge can still reach up into view.
        int rowEnd = rowLimit + 2 > mapHeight ? mapHeight : rowLimit + 2;
        int colLimit = cameraCol + viewCols;
        int colEnd = colLimit > mapWidth ? mapWidth : colLimit;
        int row = cameraRow;
        // drawY is the bottom edge of the current row, so a tall tile is drawn from drawY minus
        // its height; a 48 pixel tile in row 0 with y = 0 spans pixels -24 to 24.
        int drawY = y + 24;

        while (row < rowEnd) {
            if (row >= 0) {
                int col = cameraCol;
                int drawX = x;

                while (col < colEnd) {
                    int tile;
                    if (col >= 0 && (tile = tiles[row][col] & 0x7f) != 127
                            && tileHeights[tile] > 24) {
                        g.drawImage(MapLoader.tileImages[tile],
                                drawX, drawY - tileHeights[tile], Graphics.TOP | Graphics.LEFT);
                    }

                    ++col;
                    drawX += 24;
                }

                // Units are scanned from two columns left of the window so sprites standing just
                // off screen to the left still draw.
                for (int unitCol = cameraCol - 2; unitCol < colEnd; ++unitCol) {
                    Unit unit;
                    if (unitCol >= 0 && (unit = units[row][unitCol]) != null) {
                        // The unit of kind 0 is held back and drawn after the rest of its row, so
                        // it appears over the others on that row.
                        if (unit.kind == 0) {
                            player = unit;
                        } else {
                            unit.draw(g);
                        }
                    }
                }

                if (player != null) {
                    player.draw(g);
                    player = null;
                }

                g.setClip(0, 0, viewWidth, viewHeight);
            }

            ++row;
            drawY += 24;
        }

    }

    /**
     * Draws each bubble; drawBubble returning true removes that unit, and the index is not
     * advanced so the element shifted into its place is still drawn.
     */
    static void paintEffects(Graphics g) {
        int index = 0;

        while (index < effects.size()) {
            if (((Unit) effects.elementAt(index)).drawBubble(g)) {
                effects.removeElementAt(index);
                continue;
            }

            ++index;
        }

    }

    /**
     * fastMode doubles the unit's experience before it goes to the hero, so 15 becomes 30.
     */
    static void awardExperience(Unit unit) {
        int exp = unit.exp;
        if (fastMode) {
            exp <<= 1;
        }

        hero.addExperience(exp);
    }

    /**
     * Advances every missile by (dx, dy), remembering the old position for its trail, and counts
     * its life. A missile hits when within 24 pixels of hero.pixelX horizontally and of
     * hero.pixelY + 12 vertically; the hero is then attacked from the reverse of the missile's
     * direction and the missile is removed. Misses are dropped once life exceeds steps + 1.
     */
    static void updateProjectiles() {
        int index = 0;

        while (index < projectiles.size()) {
            Missile missile = (Missile) projectiles
                    .elementAt(index);
            missile.prevX = missile.x;
            missile.prevY = missile.y;
            missile.x += missile.dx;
            missile.y += missile.dy;
            ++missile.life;
            boolean hit;
            // A missile marked done can no longer hit.
            if (!missile.done) {
                if (Math.abs(missile.x - hero.pixelX) < 24) {
                    if (Math.abs(missile.y - (hero.pixelY + 12)) < 24) {
                        missile.done = true;
                        hit = true;
                    } else {
                        hit = false;
                    }
                } else {
                    hit = false;
                }
            } else {
                hit = false;
            }

            if (hit) {
                hero.receiveAttack(missile.owner,
                        reverseDirection(missile.direction), null, false);
                // Removal keeps index where it is, so the next missile is not skipped.
                projectiles.removeElementAt(index);
                continue;
            }

            if (missile.life > missile.steps + 1) {
                projectiles.removeElementAt(index);
                continue;
            }

            ++index;
        }

    }

    static void addProjectile(Missile missile) {
        projectiles.addElement(missile);
    }

    /**
     * Converts world positions to screen by subtracting the scroll. Kind 1 is drawn as a white
     * line from the previous to the current position, thickened to three pixels across its
     * direction of travel; other kinds draw the arrow image for their direction centred on the
     * point.
     */
    static void paintProjectiles(Graphics g) {
        for (int i = 0; i < projectiles.size(); ++i) {
            Missile missile = (Missile) projectiles
                    .elementAt(i);
            int x = missile.x - scrollX;
            int y = missile.y - scrollY;
            int prevX = missile.prevX - scrollX;
            int prevY = missile.prevY - scrollY;
            if (missile.kind == 1) {
                g.setColor(16777215);
                g.drawLine(prevX, prevY, x, y);
                if (prevY == y) {
                    g.drawLine(prevX, prevY + 1, x, y + 1);
                    g.drawLine(prevX, prevY - 1, x, y - 1);
                } else {
                    g.drawLine(prevX + 1, prevY, x + 1, y);
                    g.drawLine(prevX - 1, prevY, x - 1, y);
                }
            } else {
                g.drawImage(
                        MapLoader.arrowImages[missile.direction], x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

    }

    /**
     * Replaces the key list with an empty array; findItemKey and appendItemKey read its length, so
     * it must be set before they run.
     */
    static void clearItemKeys() {
        itemKeys = new long[0];
    }

    /**
     * Records a type 1 key, the damage level that spawnObject and spawnChest read back.
     */
    static void addItemKey(byte map, byte col, byte row, byte value) {
        setItemKey(map, col, row, (byte) 1, value);
    }

    // a key packs map, column, row and type into the top bytes and the value below them
    private static void appendItemKey(byte map, byte col, byte row, byte type,
                                      byte value) {
        // Example: map 3, column 5, row 7, type 0, value 1 gives 0x0305070001000000, with the low
        // 24 bits 0. Each byte is masked with 255 first so a negative byte does not spread sign
        // bits into higher fields.
        long mapPart = (long) (map & 255) << 56;
        long colPart = (long) (col & 255) << 48;
        long rowPart = (long) (row & 255) << 40;
        long typePart = (long) (type & 255) << 32;
        long valuePart = (long) (value & 255) << 24;
        mapPart += colPart + rowPart + typePart + valuePart;
        // Appends without looking for an existing key; setItemKey is the path that replaces an
        // entry.
        long[] grown = new long[itemKeys.length + 1];
        System.arraycopy(itemKeys, 0, grown, 0, itemKeys.length);
        grown[grown.length - 1] = mapPart;
        itemKeys = grown;
    }

    /**
     * Returns the index of the first key matching map, column, row and type, ignoring the value,
     * or -1.
     */
    private static int findItemKey(byte map, byte col, byte row, byte type) {
        int count = itemKeys.length;

        for (int i = 0; i < count; ++i) {
            long key;
            if (((byte) ((key = itemKeys[i]) >> 56) & 0xff) == map
                    && (byte) (key >> 48 & 0xffL) == col
                    && (byte) (key >> 40 & 0xffL) == row
                    && (byte) (key >> 32 & 0xffL) == type) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the stored value byte, or -128 when no key exists; a stored value of -128 therefore
     * reads the same as a missing key.
     */
    private static byte getItemKeyValue(byte map, byte col, byte row, byte type) {
        int index;
        return (index = findItemKey(map, col, row, type)) != -1
                ? (byte) (itemKeys[index] >> 24)
                : -128;
    }

    /**
     * Overwrites a matching key in place so each (map, column, row, type) keeps one entry, and
     * appends otherwise.
     */
    static void setItemKey(byte map, byte col, byte row, byte type,
                           byte value) {
        int index;
        if ((index = findItemKey(map, col, row, type)) == -1) {
            appendItemKey(map, col, row, type, value);
        } else {
            long mapPart = (long) (map & 255) << 56;
            long colPart = (long) (col & 255) << 48;
            long rowPart = (long) (row & 255) << 40;
            long typePart = (long) (type & 255) << 32;
            long valuePart = (long) (value & 255) << 24;
            mapPart += colPart + rowPart + typePart + valuePart;
            itemKeys[index] = mapPart;
        }
    }

    /**
     * Allocates the unit grid at the current mapWidth and mapHeight and fresh lists, discarding
     * any units from before.
     */
    static void initWorld() {
        units = new Unit[mapHeight][mapWidth];
        unitsById = new Hashtable();
        projectiles = new Vector();
        pendingUnits = new Vector();
        effects = new Vector();
    }

    /**
     * Units are indexed by their id. A second unit on an occupied tile is chained to the
     * first as a follower, so units[row][col] holds only the chain head.
     */
    static void addUnit(Unit unit) {
        unitsById.put(new Integer(unit.id), unit);
        // tileX and tileY index the grid directly, so they must already lie on the map.
        int col = unit.tileX;
        int row = unit.tileY;
        if (units[row][col] != null) {
            units[row][col].addFollower(unit);
        } else {
            units[row][col] = unit;
        }

    }

    /**
     * Null when no unit with the id was added or it has been removed.
     */
    private static Unit getUnitById(int id) {
        return (Unit) unitsById.get(new Integer(id));
    }

    /**
     * The cell is set to the head returned by removeFromChain, then the unit's leader link is
     * cleared.
     */
    static void removeUnit(Unit unit) {
        unitsById.remove(new Integer(unit.id));
        int col = unit.tileX;
        int row = unit.tileY;
        Unit head;
        units[row][col] = (head = units[row][col])
                .removeFromChain(head, unit);
        unit.leader = null;
    }

    /**
     * Does nothing when the tile is unchanged. Otherwise the unit leaves its old chain, joins the
     * target tile as head or follower the same way addUnit does, and only then takes the new
     * coordinates, since the unchaining step reads the old ones.
     */
    static void moveUnit(Unit unit, int col, int row) {
        if (unit.tileX != col || unit.tileY != row) {
            int oldCol = unit.tileX;
            int oldRow = unit.tileY;
            Unit head;
            units[oldRow][oldCol] = (head = units[oldRow][oldCol])
                    .removeFromChain(head, unit);
            unit.leader = null;
            if (units[row][col] != null) {
                units[row][col].addFollower(unit);
            } else {
                units[row][col] = unit;
            }

            unit.tileX = col;
            unit.tileY = row;
        }
    }

    /**
     * Returns the first unit whose team equals the argument in hashtable enumeration order, which
     * has no defined order, or null.
     */
    static Unit findUnitByType(int team) {
        Enumeration all = unitsById.elements();

        Unit unit;
        do {
            if (!all.hasMoreElements()) {
                return null;
            }
        } while ((unit = (Unit) all.nextElement()).team != team);

        return unit;
    }

    /**
     * Passes the value to onSelect of every unit in unitsById.
     */
    static void notifyUnits(int value) {
        Enumeration all = unitsById.elements();

        while (all.hasMoreElements()) {
            ((Unit) all.nextElement()).onSelect(value);
        }

    }

    /**
     * Stamps the time so spawnPendingUnits can wait timeoutMs from now.
     */
    static void addPendingUnit(Unit unit) {
        pendingUnits.addElement(unit);
        unit.startTime = System.currentTimeMillis();
    }

    /**
     * Each unit whose wait has elapsed is put back at its home tile (pathX, pathY) with full hp
     * and mp and made visible, unless a unit with its id is already present; either way it leaves
     * the queue.
     */
    static void spawnPendingUnits() {
        int size = pendingUnits.size();
        int index = 0;

        while (index < size) {
            Unit unit;
            if (System.currentTimeMillis() - (unit = (Unit) pendingUnits
                    .elementAt(index)).startTime >= unit.timeoutMs) {
                if (getUnitById(unit.id) == null) {
                    unit.clearMove();
                    unit.moveTo(unit.pathX, unit.pathY);
                    addUnit(unit);
                    unit.hp = unit.getMaxHp();
                    unit.mp = unit.getMaxMp();
                    unit.state = 0;
                    unit.visible = true;
                    unit.onTurn(unit.facing);
                }

                pendingUnits.removeElementAt(index);
                // The size shrinks with each removal and index stays, so the element that moved
                // down is checked next.
                --size;
            } else {
                ++index;
            }
        }

    }

    /**
     * Tests the neighbour in direction 0 up, 1 down, 2 left or 3 right; other directions test the
     * given tile itself. Blocked tiles always fail and empty tiles pass. With ignoreActors any
     * occupant except kinds 5 and 6 is passed, and kind 7 or a unit in state 64 never blocks.
     */
    static boolean canMove(int col, int row, int direction,
                           boolean ignoreActors) {
        if (direction == 0) {
            if (--row < 0) {
                return false;
            }
        } else if (direction == 1) {
            ++row;
            if (row >= mapHeight) {
                return false;
            }
        } else if (direction == 2) {
            if (--col < 0) {
                return false;
            }
        } else if (direction == 3) {
            ++col;
            if (col >= mapWidth) {
                return false;
            }
        }

        Unit unit = units[row][col];
        if (tiles[row][col] < 0) {
            return false;
        } else if (unit == null) {
            return true;
        } else if (ignoreActors && unit.kind != 6 && unit.kind != 5) {
            return true;
        } else if (unit.kind == 7 || unit.state == 64) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Idles with 80% chance by queueing a 0 command. Otherwise it walks up to wanderRadius - 1 steps
     * in a direction while staying within wanderRadius tiles of the home tile (pathX, pathY).
     */
    static void randomWalk(Unit unit) {
        if (random == null) {
            random = new Random();
        }

        // Returns without queueing anything while MapScript.isRunning() is true.
        if (MapScript.isRunning()) {
            return;
        }

        int roll;
        // The roll is 0 to 9; 2 or more (80%) idles, and 0 or 1 becomes the first direction tried,
        // up or down.
        if ((roll = Math.abs(random.nextInt() % 10)) >= 2) {
            unit.outbox.enqueue(new Byte((byte) 0));
            return;
        }

        byte direction = (byte) roll;
        while (true) {
            int col = unit.tileX;
            int row = unit.tileY;
            if (direction == 0) {
                row--;
            } else if (direction == 1) {
                row++;
            } else if (direction == 2) {
                col--;
            } else if (direction == 3) {
                col++;
            }

            // wander only within the unit's radius around its home tile
            if (Math.abs(col - unit.pathX) <= unit.wanderRadius
                    && Math.abs(row - unit.pathY) <= unit.wanderRadius) {
                // steps may be 0, and then nothing is queued. A wanderRadius of 0 would divide by
                // zero.
                int steps = Math.abs(random.nextInt() % unit.wanderRadius);

                while (true) {
                    int targetCol = unit.tileX;
                    int targetRow = unit.tileY;
                    if (direction == 0) {
                        targetRow -= steps;
                    } else if (direction == 1) {
                        targetRow += steps;
                    } else if (direction == 2) {
                        targetCol -= steps;
                    } else if (direction == 3) {
                        targetCol += steps;
                    }

                    // The step count is redrawn until the end tile stays within the radius and on
                    // the map; tile walkability is not tested here.
                    if (Math.abs(targetCol - unit.pathX) <= unit.wanderRadius
                            && Math.abs(targetRow - unit.pathY) <= unit.wanderRadius
                            && targetCol >= 0 && targetCol < mapWidth && targetRow >= 0
                            && targetRow < mapHeight) {
                        // Each step is queued separately on the unit's outbox at the unit's own
                        // speed.
                        for (int i = 0; i < steps; ++i) {
                            Unit.queueMoveStep(unit.speed, direction, false,
                                    false, unit.outbox);
                        }

                        return;
                    }

                    steps = Math.abs(random.nextInt() % unit.wanderRadius);
                }
            }

            // A neighbour outside the radius draws a fresh direction from 0 to 3, and the loop
            // repeats until one fits.
            direction = (byte) Math.abs(random.nextInt() % 4);
        }
    }

    /**
     * Width 0 to 48 pixels; hp 30 of 120 gives 48 * 30 * 100 / 120 / 100 = 12.
     */
    static void updateHpBar() {
        hpBar = 48 * hero.hp * 100
                / hero.getMaxHp() / 100;
    }

    static void updateMpBar() {
        mpBar = 48 * hero.mp * 100
                / hero.getMaxMp() / 100;
    }

    /**
     * Energy is scaled against hero.maxHp into 0 to 48 pixels.
     */
    static void updateSpBar() {
        spBar = 48 * hero.energy * 100
                / hero.maxHp / 100;
    }

    static void updateLevelText() {
        levelText = new StringBuffer().append(hero.level).append("")
                .toString();
    }

    /**
     * Width 0 to 92; experience is capped at the requirement, so 50 of 200 gives 23 and anything
     * at or above 200 gives 92.
     */
    static void updateExpBar() {
        int exp = hero.exp;
        int required = hero.getExpRequired();
        if (exp > required) {
            exp = required;
        }

        expBar = exp * 92
                * 100 / required / 100;
    }

    /**
     * Dead units and id 0 are never targeted. With keepExisting the current target stays if there
     * is one; otherwise the unit becomes the target, the time is stamped and its move range
     * refreshed.
     */
    static void setPendingTarget(Unit unit, boolean keepExisting) {
        if (unit.hp <= 0 || unit.id == 0) {
            return;
        }

        if (!keepExisting || pendingTarget == null) {
            pendingTarget = unit;
            pendingTargetTime = System.currentTimeMillis();
            pendingTarget.updateMoveRange();
        }

    }

    /**
     * Fresh zeroed counts and slots; item definitions load only once.
     */
    static void initInventory() {
        itemCounts = new int[256];
        equippedItems = new int[8];
        if (ItemData.count() == 0) {
            ItemData.loadAll();
        }

    }

    static void addItem(int id, int amount) {
        itemCounts[id] += amount;
    }

    /**
     * An amount of 0 clears the whole stack; any other amount subtracts and floors at 0, so
     * removing 5 of 3 leaves 0.
     */
    static void removeItem(int id, int amount) {
        if (amount == 0) {
            itemCounts[id] = 0;
        } else {
            itemCounts[id] -= amount;
            if (itemCounts[id] < 0) {
                itemCounts[id] = 0;
            }
        }

    }

    /**
     * Needs at least one in stock. The slot is kind - 1, so kind 3 uses slot 2. The item already
     * there goes back to the counts first, and then one of the new item leaves them.
     */
    static void equipItem(int id) {
        if (itemCounts[id] > 0) {
            ItemData item = ItemData.getById(id);
            byte slot = (byte) (item.kind - 1);
            unequipSlot(item.kind);
            equippedItems[slot] = id;
            --itemCounts[id];
        }

    }

    /**
     * Empties slot kind - 1 and returns a non-zero id to the counts.
     */
    static void unequipSlot(byte kind) {
        byte slot = (byte) (kind - 1);
        int id = equippedItems[slot];
        equippedItems[slot] = 0;
        if (id != 0) {
            addItem(id, 1);
        }

    }

    /**
     * An empty slot passes id 0 to ItemData.getById.
     */
    static ItemData getEquipped(int slot) {
        return ItemData.getById(equippedItems[slot]);
    }

    /**
     * Picks at most one item from percentage weights. The roll is 0 to 99 and gives nothing when
     * above the summed weight; otherwise the first entry with a non-zero id and weight whose
     * running sum exceeds the roll wins. Weights {10, 20} total 30, so roll 15 gives the second id
     * and roll 50 nothing. doubleDropChance counts every weight twice.
     */
    static ItemData rollDrop(short[] ids, byte[] chances) {
        if (ids != null && chances != null) {
            int total = 0;

            for (int i = 0; i < chances.length; ++i) {
                total += chances[i];
                if (doubleDropChance) {
                    total += chances[i];
                }
            }

            if (total > 0) {
                int roll;
                if ((roll = Math.abs(random.nextInt() % 100))
                        > total) {
                    return null;
                }

                int sum = 0;

                // Iterates ids, so chances needs at least as many entries.
                for (int i = 0; i < ids.length; ++i) {
                    sum += chances[i];
                    if (doubleDropChance) {
                        sum += chances[i];
                    }

                    if (ids[i] != 0
                            && chances[i] != 0
                            && roll < sum) {
                        return ItemData.getById(ids[i]);
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Starts from the chain head on the tile and follows leader links until it reaches a unit of
     * kind 7, returning null when none is found.
     */
    static Unit findTalkerAt(int col, int row) {
        Unit unit = units[row][col];

        while (unit != null && unit.kind != 7) {
            unit = unit.leader;
        }

        return unit;
    }

    /**
     * Appends, in id order, every item held with a non-zero count whose kind matches; kind -1
     * takes all kinds. A null vector is replaced by a new one.
     */
    static Vector collectItems(Vector items, byte kind) {
        if (items == null) {
            items = new Vector();
        }

        int count = itemCounts.length;

        for (int i = 0; i < count; ++i) {
            ItemData item;
            if (itemCounts[i] != 0
                    && (item = ItemData.getById(i)) != null
                    && (item.kind == kind || kind == -1)) {
                items.addElement(item);
            }
        }

        return items;
    }

    /**
     * Each label is the item name, some spaces, a multiplication sign and the count held.
     */
    static String[] formatItemLabels(Vector items) {
        String[] labels = new String[items.size()];

        for (int i = 0; i < items.size(); ++i) {
            ItemData item = (ItemData) items
                    .elementAt(i);
            labels[i] = new StringBuffer().append(item.name)
                    .append("    \u00d7 ").append(itemCounts[item.itemId])
                    .toString();
        }

        return labels;
    }

    /**
     * Opens the chest on the tile the hero faces. Without a key the player is asked, and
     * Checker.check with code 16 must then return 2, which grants 50 keys. Opening adds the
     * chest's items, uses one key, shows what was gained, marks the entry -1, switches the tile to
     * openChestTile and records a type 0 key so addChest shows it opened on later visits.
     */
    static boolean tryBuyKey() {
        if (chestTiles == null) {
            return false;
        }

        byte[] facing;
        // Either coordinate being -1 makes the method return false without searching.
        if ((facing = hero.getAdjacentTiles())[0] != -1
                && facing[1] != -1) {
            int count = chestTiles.length;

            for (int i = 0; i < count; ++i) {
                // Entries already emptied hold -1 and are passed over.
                if (facing[0] == chestTiles[i][0]
                        && facing[1] == chestTiles[i][1]
                        && chestItems[i][0] != -1) {
                    // item 251 is the chest key
                    if (itemCounts[251] == 0) {
                        if (Popups.showPanel(
                                "\u5b9d\u7bb1\u94a5\u5319\u6570\u91cf\u4e0d\u591f\uff0c\u662f\u5426\u73b0\u5728\u8d2d\u4e70\uff1f",
                                (byte) 0, (byte) 1, Popups.POS_FULL) == -1) {
                            // A panel result of -1 stops without opening the chest.
                            return false;
                        }

                        if (Checker.check((byte) 16, GameCanvas.canvas.midlet)
                                != 2) {
                            return false;
                        }

                        itemCounts[251] += 50;
                    }

                    addItem(chestItems[i][0], chestItems[i][1]);
                    --itemCounts[251];
                    ItemData item = ItemData.getById(chestItems[i][0]);
                    Popups.showPanel(
                            new StringBuffer()
                                    .append("\u83b7\u5f97\u4e86#r")
                                    .append(item.name).append(chestItems[i][1])
                                    .append("\u4e2a").append("#").toString(),
                            (byte) 0, (byte) -1, Popups.POS_MIDDLE);
                    chestItems[i][0] = -1;
                    chestItems[i][1] = -1;
                    setTile(facing[0], facing[1], openChestTile);
                    appendItemKey((byte) mapId, facing[0], facing[1],
                            (byte) 0, (byte) 1);
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Reads seven shorts for the 1-based index from the resource /role0.dat, which is a count byte
     * followed by 14-byte records; index 3 skips two records, 28 bytes. Returns null when the
     * index is past the count or reading fails.
     */
    static short[] loadRoleStats(int roleType, int index) {
        try {
            index = index - 1;
            DataInputStream stream = new DataInputStream(
                    "".getClass().getResourceAsStream(
                            new StringBuffer().append("/role").append(0)
                                    .append(".dat").toString()));
            byte count = stream.readByte();

            for (int i = 0; i < count; ++i) {
                if (i == index) {
                    short[] stats = new short[7];

                    for (int j = 0; j < 7; ++j) {
                        stats[j] = stream.readShort();
                    }

                    stream.close();
                    return stats;
                }

                stream.skip(14L);
            }

            stream.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Places the unit viewOffsetX and viewOffsetY pixels from the viewport's top-left, clamped so
     * the view stays inside the world; a unit at x 50 with viewOffsetX 88 gives x 0.
     */
    static void centerCameraOn(Unit unit) {
        int x = unit.pixelX - viewOffsetX;
        int y = unit.pixelY - viewOffsetY;
        if (x < 0) {
            x = 0;
        } else if (x > worldWidth - viewWidth) {
            x = worldWidth - viewWidth;
        }

        if (y < 0) {
            y = 0;
        } else if (y > worldHeight - viewHeight) {
            y = worldHeight - viewHeight;
        }

        scrollTo(x, y);
        unit.updateScreenPosition();
    }

    /**
     * Fresh zeroed switches and counters; saveGame and loadGame rely on both being 128 long.
     */
    static void initFlags() {
        switches = new byte[128];
        counters = new int[128];
    }

    /**
     * Direction from 'from' toward 'to' in the 0 up, 1 down, 2 left, 3 right scheme. A different
     * column decides by column alone, so a target up and to the left counts as 2; the same tile
     * gives 1.
     */
    static byte compareUnitPos(Unit from, Unit to) {
        if (from.tileX == to.tileX) {
            if (from.tileY > to.tileY) {
                return 0;
            } else {
                return 1;
            }
        } else if (from.tileX > to.tileX) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Same scheme for coordinates, but positions that differ on both axes give 0.
     */
    static byte comparePos(int fromCol, int fromRow, int toCol, int toRow) {
        if (fromCol == toCol) {
            if (fromRow > toRow) {
                return 0;
            } else {
                return 1;
            }
        } else if (fromRow == toRow) {
            if (fromCol > toCol) {
                return 2;
            } else {
                return 3;
            }
        } else {
            return 0;
        }
    }

    /**
     * Opposite of directions 0 to 3; 2, 5 and 6 give 3, while 3, 4 and every other value give 2.
     */
    static byte reverseDirection(int direction) {
        switch (direction) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
            case 5:
            case 6:
                return 3;
            case 3:
            case 4:
            default:
                return 2;
        }
    }

    /**
     * Draws text from a horizontal strip of glyphs, each charWidth wide: digits 0 to 9 at their
     * own index, then '+' at 10, '/' at 11 and '-' at 12. Each glyph is cut out by clipping to one
     * cell and shifting the strip left. Returns the x just past the last glyph.
     */
    static int drawNumberString(String text, Image digits, int x, int y,
                                int charWidth, int charHeight, int anchor, Graphics g) {
        int length = text.length();
        int offset = 0;
        // Anchor values are sums of Graphics flags: 17 is HCENTER|TOP, 24 RIGHT|TOP, 3
        // HCENTER|VCENTER, 6 LEFT|VCENTER and 36 LEFT|BOTTOM; any other value draws from the left
        // top.
        if (anchor == 17) {
            x -= length * charWidth >> 1;
        } else if (anchor == 24) {
            x -= length * charWidth;
        } else if (anchor == 3) {
            x -= length * charWidth >> 1;
            y -= charHeight >> 1;
        } else if (anchor == 6) {
            y -= charHeight >> 1;
        } else if (anchor == 36) {
            y -= charHeight;
        }

        for (int i = 0; i < length; ++i) {
            char ch;
            if ((ch = text.charAt(i)) >= '0' && ch <= '9') {
                offset = (ch - '0') * charWidth;
            } else if (ch == '/') {
                offset = charWidth * 11;
            } else if (ch == '+') {
                offset = charWidth * 10;
            } else if (ch == '-') {
                offset = charWidth * 12;
            }

            g.setClip(x, y, charWidth, charHeight);
            g.drawImage(digits, x - offset, y, Graphics.TOP | Graphics.LEFT);
            x += charWidth;
        }

        // Leaves the clip at the full viewport.
        g.setClip(0, 0, viewWidth, viewHeight);
        return x;
    }

    /**
     * Picks a random story text, wraps it to viewWidth - 8 pixels, plays lose.mid and starts
     * drawDeathText's curtain and typing from zero.
     */
    static void startDeathScreen() {
        int index = Math.abs(random.nextInt() % Strings.storyTexts.length);
        Vector lines = new Vector();
        GameCanvas.wrapText(lines, Strings.storyTexts[index], viewWidth - 8);
        deathLines = new String[lines.size()];
        lines.copyInto(deathLines);
        Sound.play("lose.mid", 1, Sound.volume, false);
        dead = true;
        deathLine = 0;
        deathChars = 0;
        deathCurtain = 0;
    }

    /**
     * Choice 0 does nothing. For any other choice, Checker.check with code 15 returning 2 revives
     * the hero in place with full hp and mp, getExpRequired() experience and five of item 31, and
     * restarts the current music; any other result shows a notice and returns to the main menu.
     */
    static void onDeathChoice(int choice) {
        if (choice != 0) {
            if (Checker.check((byte) 15,
                    GameCanvas.canvas.midlet) == 2) {
                dead = false;
                deathTextDone = false;
                hero.moveTicks = 0;
                hero.hp = hero.getMaxHp();
                hero.mp = hero.getMaxMp();
                hero.addExperience(hero.getExpRequired());
                hero.onTurn(hero.facing);
                // The hero goes back into the grids before it is placed and before the camera is
                // centred on it.
                addUnit(hero);
                hero.moveTo(hero.tileX, hero.tileY);
                centerCameraOn(hero);
                hero.visible = true;
                hero.state = 0;
                Sound.play(Sound.currentName, Sound.currentLoops,
                        Sound.volume, false);
                addItem(31, 5);
            } else {
                Popups.showPanel("\u89d2\u8272\u5df2\u6b7b\uff0c\u8bf7\u63d0\u8fdb\u5ea6\uff01",
                        (byte) 0, (byte) -1, Popups.POS_MIDDLE);
                dead = false;
                deathTextDone = false;
                GameCanvas.canvas.clearScreens();
                GameCanvas.canvas.setScreen(new MainMenuScreen());
            }
        }

    }

    /**
     * Each call draws one frame: black stripes on every second pixel row down to deathCurtain,
     * which grows 10 pixels per frame, then the lines typed so far, one character per frame on the
     * current line.
     */
    static void drawDeathText(Graphics g) {
        // Centres a block whose height is four text lines plus 24 pixels per extra line, then adds
        // the text offset.
        int top = (viewHeight - (
                (GameCanvas.lineHeight << 2) + 24
                        * (deathLines.length - 1))
                >> 1)
                + GameCanvas.textOffset;
        int lastLine = deathLines.length - 1;
        int y = top;

        g.setColor(0);
        for (int line = 0; line < deathCurtain; line += 2) {
            g.drawLine(0, line, viewWidth, line);
        }

        if (deathCurtain <= viewHeight + 10) {
            deathCurtain += 10;
        }

        g.setColor(16777215);

        for (int i = 0; i <= deathLine; ++i) {
            // The current line shows only its first deathChars characters; each line's band is
            // filled black first so the stripes do not show through the text.
            if (i == deathLine) {
                g.setColor(0);
                g.fillRect(0, y, viewWidth,
                        GameCanvas.lineHeight);
                g.setColor(16777215);
                g.drawString(
                        deathLines[i].substring(0,
                                deathChars),
                        viewWidth - GameCanvas.font.stringWidth(deathLines[i]) >> 1, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.fillRect(0, y, viewWidth,
                        GameCanvas.lineHeight);
                g.setColor(16777215);
                g.drawString(deathLines[i], viewWidth - GameCanvas.font.stringWidth(deathLines[i]) >> 1,
                        y, Graphics.TOP | Graphics.LEFT);
            }

            y += 24;
        }

        // Non-final lines move on to the next one when deathChars reaches the length; the last
        // line stops at its full length and then sets deathTextDone.
        if (deathLine < lastLine) {
            ++deathChars;
            if (deathChars >= deathLines[deathLine].length()) {
                ++deathLine;
                deathChars = 0;
            }
        } else if (deathChars < deathLines[deathLine].length()) {
            ++deathChars;
        } else {
            deathTextDone = true;
        }

    }

    /**
     * False for an unknown id, as in the four directional tests below; otherwise compares the
     * unit's tile coordinates.
     */
    static boolean isUnitAt(byte id, byte col, byte row) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else if (unit.tileX == col
                && unit.tileY == row) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isUnitLeftOf(byte id, byte col) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else if (unit.tileX < col) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isUnitRightOf(byte id, byte col) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else if (unit.tileX > col) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isUnitAbove(byte id, byte row) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else if (unit.tileY < row) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isUnitBelow(byte id, byte row) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else if (unit.tileY > row) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Succeeds only when the unit stands on the tile the hero faces. The unit must be a Monster2;
     * enterState receives the direction from it toward the hero, and the unit is kept for
     * endNpcTalk.
     */
    static boolean engageUnit(byte id) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else {
            byte[] facing;
            if ((facing = hero.getAdjacentTiles())[0] == unit.tileX
                    && facing[1] == unit.tileY) {
                talkingNpc = unit;
                ((Monster2) unit).enterState(compareUnitPos(unit, hero));
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Releases the unit taken by engageUnit; a second call does nothing.
     */
    static void endNpcTalk() {
        if (talkingNpc != null) {
            ((Monster2) talkingNpc).leaveState();
            talkingNpc = null;
        }

    }

    static boolean isVarEqual(byte index, byte value) {
        if (switches[index] == value) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switches are signed bytes, so a value pushed past 127 by addVar wraps negative and then
     * compares below 0.
     */
    static boolean isVarLess(byte index, byte value) {
        if (switches[index] < value) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isVarGreater(byte index, byte value) {
        if (switches[index] > value) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stock counts first; when exactly one is asked for, an equipped copy also satisfies it.
     */
    static boolean hasItemCount(short id, int amount) {
        if (itemCounts[id] >= amount) {
            return true;
        } else {
            if (amount == 1) {
                for (int i = 0; i < 8; ++i) {
                    if (id == equippedItems[i]) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Checks all eight slots; id 0 matches any empty slot.
     */
    static boolean isEquipped(short id) {
        if (equippedItems[0] == id
                || equippedItems[1] == id
                || equippedItems[2] == id
                || equippedItems[3] == id
                || equippedItems[4] == id
                || equippedItems[5] == id
                || equippedItems[6] == id
                || equippedItems[7] == id) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches the unit's statBonus entries; false for an unknown id or a unit without that array.
     */
    static boolean unitHasItem(byte id, short item) {
        Unit unit;
        if ((unit = getUnitById(id)) != null && unit.statBonus != null) {
            for (int i = 0; i < unit.statBonus.length; ++i) {
                if (unit.statBonus[i] == item) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * True when the unit is within one tile of the hero on both axes, diagonals and the hero's own
     * tile included, and only while hero.state is 0.
     */
    static boolean isUnitNearPlayer(byte id) {
        Unit unit;
        if ((unit = getUnitById(id)) != null
                && hero.state == 0
                && unit.tileX >= hero.tileX - 1
                && unit.tileX <= hero.tileX + 1
                && unit.tileY >= hero.tileY - 1
                && unit.tileY <= hero.tileY + 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An id with no unit counts as dead.
     */
    static boolean isUnitDead(byte id) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return true;
        } else if (unit.hp <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prints "[Info] [System Msg] " before the message and returns false.
     */
    static boolean logMessage(String message) {
        String tagged = new StringBuffer().append("[System Msg] ").append(message)
                .toString();
        String line = new StringBuffer().append("[Info] ").append(tagged).toString();
        System.out.println(line);
        return false;
    }

    /**
     * Queues a walk to the target tile on the unit's inbox and registers an entry named "role"
     * plus the id, such as "role12", with an empty value.
     */
    static boolean sendUnitCommand(byte id, boolean followCamera, byte targetCol, byte targetRow,
                                   byte speed) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else {
            Unit.queueWalkCommand(targetCol, targetRow, speed, followCamera, unit.inbox);
            MapScript.registerEntry(new StringBuffer().append("role").append(id).toString(), "");
            return true;
        }
    }

    /**
     * Queues command byte 82 followed by the direction on the unit's inbox and registers the same
     * "role" entry as sendUnitCommand.
     */
    static boolean turnUnit(byte id, byte direction) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else {
            Queue inbox = unit.inbox;
            inbox.enqueue(new Byte((byte) 82));
            inbox.enqueue(new Byte(direction));
            MapScript.registerEntry(new StringBuffer().append("role").append(id).toString(), "");
            return true;
        }
    }

    /**
     * Adds a Monster2 under a new id; an existing id leaves things unchanged, and both cases
     * return false.
     */
    static boolean spawnUnit(byte id, byte type, byte facing, byte col,
                             byte row, byte attribute, byte command, String name) {
        if (getUnitById(id) != null) {
            return false;
        } else {
            Monster2 npc = new Monster2(id, type, facing,
                    col, row, attribute, command, name);
            addUnit(npc);
            return false;
        }
    }

    /**
     * Shows text headed by the speaker's name. Seconds 0 opens a modal box near the unit, pushes
     * it as a screen, registers "talk" and returns true; hideTalk undoes the registration. Other
     * values attach a bubble for seconds * 1000 ms and add the unit to effects.
     */
    static boolean showTalk(byte id, byte direction, String text, byte seconds) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        }

        if (talkText == null) {
            talkText = new PagedText();
        }

        talkText.setListener(GameScreen.instance);
        // The name sits between #r and # markers, the same form tryBuyKey uses around gained
        // items.
        talkText.setText(new StringBuffer().append("#r")
                .append(unit.name).append(":#").append(text)
                .toString());
        if (seconds == 0) {
            // The box is centred on the unit horizontally and clamped to the viewport; a unit at
            // screen x 20 with a 100 pixel box gives 20 - 50 = -30, clamped to 0.
            int boxX = unit.pixelX - scrollX
                    - (talkText.getWidth() >> 1);
            int arrowOffsetY = 24;
            if (boxX < 0) {
                boxX = 0;
            } else if (boxX + talkText.getWidth() > viewWidth) {
                boxX = viewWidth - talkText.getWidth();
            }

            int boxY = unit.pixelY - scrollY - 24 - talkText.getHeight();
            // Directions above 1 put the box below the unit instead of above it and move the arrow
            // anchor to 12 pixels below the unit's pixel y instead of 24 above.
            if (direction > 1) {
                boxY = unit.pixelY - scrollY + 24;
                arrowOffsetY = -12;
            }

            if (boxY < 0) {
                boxY = 0;
            } else if (boxY + talkText.getHeight() > viewHeight) {
                boxY = viewHeight - talkText.getHeight();
            }

            int arrowOffsetX = 0;
            // Directions 1 and 3 shift the arrow 12 pixels right.
            if (direction == 1 || direction == 3) {
                arrowOffsetX += 12;
            }

            talkText.setArrow(unit.pixelX - scrollX
                    + arrowOffsetX, unit.pixelY - scrollY
                    - arrowOffsetY, direction);
            talkText.setPosition(boxX, boxY);
            MapScript.registerEntry("talk", "talk");
            GameCanvas.canvas.pushScreen(talkText);
            GameScreen.instance.setFocused(true);
            return true;
        }

        unit.showBubble(direction, talkText,
                seconds * 1000);
        effects.addElement(unit);
        // The bubble keeps this PagedText, so the field is cleared and the next call builds a new
        // one.
        talkText = null;
        return false;
    }

    /**
     * Unregisters "talk" and drops GameScreen's focus.
     */
    static void hideTalk() {
        MapScript.unregisterEntry("talk");
        GameScreen.instance.setFocused(false);
    }

    /**
     * Stores the destination map, tile and facing and registers "jumpMap"; the map is not changed
     * here.
     */
    static boolean setJumpTarget(byte map, byte col, byte row, byte direction) {
        jumpMap = map;
        jumpX = col;
        jumpY = row;
        jumpDir = direction;
        jumpPending = true;
        MapScript.registerEntry("jumpMap", "jumpMap");
        return true;
    }

    /**
     * Queues an item id for the next flushRewards.
     */
    static boolean addReward(short id) {
        if (rewards == null) {
            rewards = new Vector();
        }

        rewards.addElement(new Short(id));
        return false;
    }

    /**
     * Hands the queued ids to a new ItemUsePanel, pushes it and starts the next batch from empty.
     */
    static boolean flushRewards() {
        ItemUsePanel panel = new ItemUsePanel(rewards);
        rewards = null;
        GameCanvas.canvas.pushScreen(panel);
        return false;
    }

    static boolean setVar(byte index, byte value) {
        switches[index] = value;
        return false;
    }

    /**
     * Blocks the calling thread; an interruption just ends the wait early.
     */
    static boolean sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Unknown ids are ignored.
     */
    static boolean removeUnitById(byte id) {
        Unit unit;
        if ((unit = getUnitById(id)) != null) {
            removeUnit(unit);
        }

        return false;
    }

    /**
     * Prefixes "/" to form a resource path and uses settings[0] as the volume.
     */
    static boolean playSound(String name, byte loops) {
        Sound.play(new StringBuffer().append("/").append(name)
                .toString(), loops, settings[0], true);
        return false;
    }

    static boolean stopSound() {
        Sound.stop();
        return false;
    }

    /**
     * Same change as addItem, with a boolean result.
     */
    static boolean addItemCount(short id, int amount) {
        itemCounts[id] += amount;
        return false;
    }

    /**
     * Places a chest on the current map. A type 0 key at the tile shows the open tile and skips
     * registering the chest; otherwise the chest arrays grow by one, copying old entries, and the
     * closed tile is set, so a third chest ends up at index 2.
     */
    static boolean addChest(byte col, byte row, short itemId, int amount) {
        if (findItemKey((byte) mapId, col, row,
                (byte) 0) != -1) {
            // chest already opened on this map
            setTile(col, row, openChestTile);
        } else {
            int count = 1;
            if (chestTiles == null) {
                chestTiles = new byte[1][2];
                chestItems = new int[1][2];
            } else {
                int oldCount;
                byte[][] grownTiles = new byte[(oldCount = chestTiles.length)
                        + 1][2];

                for (int i = 0; i < oldCount; ++i) {
                    grownTiles[i][0] = chestTiles[i][0];
                    grownTiles[i][1] = chestTiles[i][1];
                }

                chestTiles = grownTiles;
                int[][] grownItems = new int[oldCount + 1][2];

                for (int i = 0; i < oldCount; ++i) {
                    grownItems[i][0] = chestItems[i][0];
                    grownItems[i][1] = chestItems[i][1];
                }

                chestItems = grownItems;
                count = oldCount + 1;
            }

            chestTiles[count - 1][0] = col;
            chestTiles[count - 1][1] = row;
            chestItems[count - 1][0] = itemId;
            chestItems[count - 1][1] = amount;
            setTile(col, row, closedChestTile);
        }

        return false;
    }

    /**
     * Blocks until the pushed TextPager stops being the current dialog, polling keys about every
     * 20 ms, flushing graphics and forwarding each key to the pager.
     */
    static boolean runTransition(String text) {
        TextPager pager = new TextPager(text, 40L);
        GameCanvas.canvas.pushScreen(pager);

        while (GameCanvas.canvas.currentDialog() == pager) {
            int keys = GameCanvas.canvas.readKey();

            try {
                Thread.sleep(20L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameCanvas.canvas.flushGraphics();
            pager.handleKey(keys);
        }

        return false;
    }

    /**
     * Starts the banner: the band grows from 0 and the text waits just off the right edge, half
     * its width past viewWidth. Registers "show_map_name", which paintMapName removes when the
     * band is gone.
     */
    static boolean showMapName(String name) {
        mapName = name;
        showingMapName = true;
        nameHalfWidth = GameCanvas.stringWidth(mapName) >> 1;
        nameBandHeight = 0;
        nameBandSpeed = GameCanvas.textOffset;
        nameTextX = viewWidth + nameHalfWidth;
        nameTextSpeed = 16;
        nameEntering = true;
        MapScript.registerEntry("show_map_name", "map");
        return true;
    }

    /**
     * Advances the banner one frame, then draws it. The band grows by nameBandSpeed, which starts
     * at the text offset and drops by 4 per frame to at least 2; then the text slides left at 16
     * pixels per frame, slowing by 2 to at least 4, until it reaches the centre.
     */
    static void paintMapName(Graphics g) {
        if (nameEntering) {
            if (nameBandHeight < nameBandMax) {
                nameBandHeight += nameBandSpeed;
                if (nameBandHeight > nameBandMax) {
                    nameBandHeight = nameBandMax;
                } else if (nameBandSpeed > 2) {
                    nameBandSpeed -= 4;
                    if (nameBandSpeed < 2) {
                        nameBandSpeed = 2;
                    }
                }
            } else if (nameTextX > viewWidth
                    >> 1) {
                nameTextX -= nameTextSpeed;
                if (nameTextX <= viewWidth >> 1) {
                    nameTextX = viewWidth >> 1;
                } else if (nameTextSpeed > 4) {
                    nameTextSpeed -= 2;
                    if (nameTextSpeed < 4) {
                        nameTextSpeed = 4;
                    }
                }
            } else if (nameTextX == viewWidth >> 1) {
                nameEntering = false;
            }
        } else if (nameTextX > -nameHalfWidth) {
            nameTextX -= nameTextSpeed;
            nameTextSpeed += 2;
        } else {
            nameBandHeight -= nameBandSpeed;
            nameBandSpeed += 4;
            if (nameBandHeight <= 0) {
                showingMapName = false;
                MapScript.unregisterEntry("show_map_name");
            }
        }

        g.setColor(0);
        // The band is centred vertically, with (viewHeight - nameBandHeight) >> 1 as its top.
        g.fillRect(0, viewHeight - nameBandHeight
                >> 1, viewWidth, nameBandHeight);
        // Text shows only while the band is at full height.
        if (nameBandHeight == nameBandMax) {
            g.setColor(16777215);
            g.drawString(mapName, nameTextX, (viewHeight >> 1) - GameCanvas.textOffset, Graphics.HCENTER | Graphics.TOP);
        }

    }

    /**
     * Speed 0 jumps to the unit at once and returns false. Any other speed computes the same
     * clamped target as centerCameraOn, registers "move_screen", sets scrollMode 1 so
     * updateScrollMove glides there, and returns true.
     */
    static boolean moveScreenToUnit(byte id, byte speed) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else if (speed == 0) {
            centerCameraOn(unit);
            return false;
        } else {
            int x = unit.pixelX - viewOffsetX;
            int y = unit.pixelY - viewOffsetY;
            if (x < 0) {
                x = 0;
            } else if (x > worldWidth - viewWidth) {
                x = worldWidth - viewWidth;
            }

            if (y < 0) {
                y = 0;
            } else if (y > worldHeight - viewHeight) {
                y = worldHeight - viewHeight;
            }

            scrollTargetX = x;
            scrollTargetY = y;
            scrollSpeed = speed;
            MapScript.registerEntry("move_screen", "screen");
            scrollMode = 1;
            return true;
        }
    }

    /**
     * Targets the tile's centre: column 10 with viewOffsetX 88 gives 10 * 24 + 12 - 88 = 164
     * before clamping.
     */
    static boolean moveScreenToTile(byte col, byte row, byte speed) {
        int x = col * 24 - viewOffsetX + 12;
        int y = row * 24 - viewOffsetY + 12;
        if (x < 0) {
            x = 0;
        } else if (x > worldWidth - viewWidth) {
            x = worldWidth - viewWidth;
        }

        if (y < 0) {
            y = 0;
        } else if (y > worldHeight - viewHeight) {
            y = worldHeight - viewHeight;
        }

        scrollTargetX = x;
        scrollTargetY = y;
        scrollSpeed = speed;
        MapScript.registerEntry("move_screen", "screen");
        scrollMode = 1;
        return true;
    }

    /**
     * Queues a walk of steps tiles in one direction; a non-positive step count or unknown id
     * returns false without queueing.
     */
    static boolean applyUnitCommand(byte id, boolean followCamera, byte direction, byte steps,
                                    byte speed) {
        Unit unit;
        if ((unit = getUnitById(id)) != null && steps > 0) {
            Unit.queueWalkPath(direction, steps, speed, followCamera, unit.inbox);
            MapScript.registerEntry(new StringBuffer().append("role").append(id).toString(), "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds a Monster or a Soldier under a new id, chosen by field 2 (0 or 1) of the monster record
     * for the type. A command of 2 on a tile with a type 3 key spawns nothing. Monster data is
     * loaded before the record is read.
     */
    static boolean spawnUnitWithAi(byte id, byte type, byte facing, byte col,
                                   byte row, byte attribute, byte command, String name, boolean active) {
        if (getUnitById(id) != null) {
            return false;
        } else {
            if (getItemKeyValue((byte) mapId, col, row,
                    (byte) 3) != -128 && command == 2) {
                return false;
            } else {
                Monster.loadMonsterData();
                String[] record = Monster.getMonsterRecord(type);
                Unit unit = null;
                byte kind;
                if ((kind = Byte.parseByte(record[2])) == 0) {
                    unit = new Monster(id, type, facing, col, row,
                            attribute, name, record);
                } else if (kind == 1) {
                    unit = new Soldier(id, type, facing, col,
                            row, attribute, name, record);
                }

                unit.command = command;
                unit.active = active;
                addUnit(unit);
                return false;
            }
        }
    }

    /**
     * Splits options at '#', so "Yes#No" becomes two labels, shows them in a menu headed by title,
     * and stores base + 1 plus the index returned by Menu.run in switches[varIndex].
     */
    static boolean showChoices(byte varIndex, byte base, String title, String options) {
        int count = 1;
        Vector parts = new Vector();
        int start = 0;

        // options are separated by '#'
        for (int i = 0; i < options.length(); ++i) {
            if (options.charAt(i) == '#') {
                ++count;
                parts.addElement(options.substring(start, i));
                start = i + 1;
            }
        }

        // With no '#' the whole string is the single label.
        if (count == 1) {
            parts.addElement(options);
        } else {
            parts.addElement(options.substring(start, options.length()));
        }

        String[] labels = new String[count];
        int[] values = new int[count];

        for (int i = 0; i < count; ++i) {
            labels[i] = (String) parts.elementAt(i);
            values[i] = base + 1 + i;
        }

        Menu menu;
        (menu = new Menu(0, 0, viewWidth, viewHeight << 1,
                (byte) 0)).setAnchor((byte) 0,
                (byte) -1);
        menu.setHeader(title);
        menu.addTextItems(labels);
        int choice = Menu.run(menu);
        switches[varIndex] = (byte) (base + choice
                + 1);
        return false;
    }

    /**
     * The type 1 key at the tile is read as a damage level. Levels 0 to 3 spawn with hp (4 -
     * level) * 25, so level 1 gives 75. Level 4: commands 1 and 3 spawn nothing, other commands
     * spawn a sprite with hp 0 in state 64, and command 0 also clears the tile's blocked bit.
     * Without a key (-128) the sprite keeps its constructed hp.
     */
    static boolean spawnObject(byte id, byte type, byte col, byte row,
                               byte command, String name) {
        if (getUnitById(id) != null) {
            return false;
        } else {
            byte damage;
            CharacterSprite sprite;
            switch (damage = getItemKeyValue((byte) mapId, col,
                    row, (byte) 1)) {
                case 0:
                case 1:
                case 2:
                case 3:
                    sprite = new CharacterSprite(id, type,
                            col, row, name);
                    sprite.hp = (short) ((4 - damage)
                            * 25);
                    break;
                case 4:
                    if (command == 1 || command == 3) {
                        return false;
                    }

                    sprite = new CharacterSprite(id, type, col,
                            row, name);
                    sprite.hp = 0;
                    sprite.state = 64;
                    if (command == 0) {
                        setWalkable(col, row, true);
                    }
                    break;
                default:
                    sprite = new CharacterSprite(id, type, col,
                            row, name);
            }

            sprite.showHealthPose();
            sprite.command = command;
            addUnit(sprite);
            return false;
        }
    }

    /**
     * Same damage handling as spawnObject, but with a MonsterSprite.
     */
    static boolean spawnChest(byte id, byte type, byte col, byte row,
                              byte command, String name) {
        if (getUnitById(id) != null) {
            return false;
        } else {
            byte damage;
            MonsterSprite sprite;
            switch (damage = getItemKeyValue((byte) mapId, col,
                    row, (byte) 1)) {
                case 0:
                case 1:
                case 2:
                case 3:
                    sprite = new MonsterSprite(id, type,
                            col, row, name);
                    sprite.hp = (short) ((4 - damage)
                            * 25);
                    break;
                case 4:
                    if (command == 1 || command == 3) {
                        return false;
                    }

                    sprite = new MonsterSprite(id, type, col,
                            row, name);
                    sprite.hp = 0;
                    sprite.state = 64;
                    if (command == 0) {
                        setWalkable(col, row, true);
                    }
                    break;
                default:
                    sprite = new MonsterSprite(id, type, col,
                            row, name);
            }

            // Commands 2 and 3 also mark the tile blocked; level 4 with command 3 has already
            // returned above.
            if (command == 2 || command == 3) {
                setWalkable(col, row, false);
            }

            sprite.showHealthPose();
            sprite.command = command;
            addUnit(sprite);
            return false;
        }
    }

    /**
     * Mode 0 stores item in the first zero entry of statBonus; when none is free, or item is not
     * positive, nothing changes. Any other mode removes item.
     */
    static boolean setUnitItem(byte id, byte mode, short item) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        }

        if (mode == 0) {
            if (item > 0) {
                for (int i = 0; i < unit.statBonus.length; ++i) {
                    if (unit.statBonus[i] == 0) {
                        unit.statBonus[i] = item;
                        return false;
                    }
                }

                return false;
            }
        } else {
            int i;
            // The first matching entry is removed and the entries after it move up one slot.
            for (i = 0; i < unit.statBonus.length; ++i) {
                if (unit.statBonus[i] == item) {
                    break;
                }
            }

            for (; i < unit.statBonus.length - 1; ++i) {
                unit.statBonus[i] = unit.statBonus[i + 1];
            }

            // With no match, i ends at the length and the array stays as it was.
            if (i < unit.statBonus.length) {
                unit.statBonus[unit.statBonus.length - 1] = 0;
            }
        }

        return false;
    }

    /**
     * Sets command, name and active on the unit with the id.
     */
    static boolean setUnitName(byte id, byte command, String name, boolean active) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else {
            unit.command = command;
            unit.name = name;
            unit.active = active;
            return false;
        }
    }

    /**
     * Queues the named animation with its value on the unit's inbox; true when the id exists.
     */
    static boolean playUnitAnimation(byte id, String animation, byte value) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else {
            Unit.queueAnimationCommand(animation, value,
                    unit.inbox);
            return true;
        }
    }

    /**
     * Byte arithmetic wraps: 120 plus 10 stores -126.
     */
    static boolean addVar(byte index, byte value) {
        switches[index] += value;
        return false;
    }

    /**
     * Only sets pendingNotice on the GameScreen instance.
     */
    static boolean lockTalk() {
        GameScreen.instance.pendingNotice = true;
        return false;
    }

    /**
     * Moves through unit.moveTo and then turns the unit to the given direction.
     */
    static boolean setUnitPosition(byte id, byte col, byte row, byte direction) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else {
            unit.moveTo(col, row);
            unit.onTurn(direction);
            return false;
        }
    }

    /**
     * Writes the value into the unit's moveStep field.
     */
    static boolean setUnitFlag(byte id, byte value) {
        Unit unit;
        if ((unit = getUnitById(id)) == null) {
            return false;
        } else {
            unit.moveStep = value;
            return false;
        }
    }

    /**
     * Stores a value from 1 to max, so max 6 gives 1 to 6.
     */
    static boolean randomVar(byte index, byte max) {
        byte value = (byte) (Math.abs(random.nextInt() % max)
                + 1);
        switches[index] = value;
        return false;
    }
}
