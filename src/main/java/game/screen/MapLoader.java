/*
 * Loads and releases the images a map screen needs, keeping them in package-visible static fields
 * that other classes read. loadMap parses a map resource in order: header sizes, then tile
 * segments whose PNGs are split and appended to tileImages, then optional animation definitions,
 * then one byte row per map row into GameWorld. After the stream closes, two chest images fill the
 * last two tile slots and tiles no map cell uses are dropped. UI images load once, guarded by
 * uiLoaded, until unloadUiImages clears the flag.
 */
package game.screen;

import app.GameCanvas;
import app.storage.StringTable;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class MapLoader {

	static Image[] titleImages;
	static Image[] tileImages;
	static Image[][] animationImages;
	static Image missImage;
	static Image upLevelImage;
	static Image num0Image;
	static int numWidth;
	static int numHeight;
	static Image[] attributeImages;
	static Image mapHeadImage;
	static Image grooveImage;
	static Image skillsImage;
	static Image[] skillsGrayImages;
	static Image expImage;
	static Image[] itemImages;
	static Image[] arrowImages;
	static DataInputStream mapStream;
	private static final String[] titleNames = new String[]{"title"};
	private static boolean uiLoaded;

	/**
	 * Builds one image per titleNames entry from "/title/<name>.png".
	 */
	static void loadTitleImages() {
		titleImages = new Image[titleNames.length];
		for (int i = 0; i < titleNames.length; i++) {
			titleImages[i] = GameCanvas.loadImage("/title/" + titleNames[i] + ".png");
		}
	}

	static void unloadTitleImages() {
		titleImages = null;
		
		// Asks the VM to reclaim the title images now that no field refers to them.
		System.gc();
	}

	static void loadMap(int mapId) {
		try {
			// Reads "/map/<mapId>.me", so mapId 3 opens "/map/3.me". If the resource is missing,
			// the first read throws and the catch below reports it.
			mapStream = new DataInputStream(("").getClass().getResourceAsStream("/map/" + mapId + ".me"));
			// The GameScreen instance is started on its own thread before parsing begins; the
			// parse continues on the calling thread.
			new Thread(GameScreen.instance).start();
			mapStream.readByte();
			// Sizes are stored minus one and read unsigned, so a stored 19 gives 20 and the range
			// is 1 to 256.
			int mapWidth = StringTable.toUnsigned(mapStream.readByte()) + 1;
			int mapHeight = StringTable.toUnsigned(mapStream.readByte()) + 1;
			GameWorld.mapWidth = mapWidth;
			GameWorld.mapHeight = mapHeight;
			mapStream.readByte();
			mapStream.readByte();
			int segmentCount = StringTable.toUnsigned(mapStream.readByte());
			int totalTiles = StringTable.toUnsigned(mapStream.readByte());
			int tileOffset = 0;
			// two extra slots at the end hold the box images
			tileImages = new Image[totalTiles + 2];
			// Tile indices run on across segments: a 4x2 segment followed by a 3x3 one fills slots
			// 0–7 and then 8–16. The segment totals must fit within totalTiles, or arraycopy
			// throws.
			for (int s = 0; s < segmentCount; s++) {
				int segCols = StringTable.toUnsigned(mapStream.readByte());
				int segRows = StringTable.toUnsigned(mapStream.readByte());
				String filename = mapStream.readUTF();
				Image segImage = GameCanvas.loadImage("/map/" + filename + ".png");
				Image[] segTiles = GameCanvas.splitImage(segImage, segCols, segRows);
				System.arraycopy(segTiles, 0, tileImages, tileOffset, segTiles.length);
				tileOffset += segTiles.length;
			}
			int animDefCount;
			// The count is read signed, and zero or less means no animations. animationImages then
			// keeps whatever it held before.
			if ((animDefCount = mapStream.readByte()) > 0) {
				animationImages = new Image[animDefCount][];
				GameWorld.tileAnimFrames = new byte[animDefCount][3];
				for (int ai = 0; ai < animDefCount; ai++) {
					byte tileIndex = mapStream.readByte();
					int frameCount = mapStream.readByte();
					// Each row holds 0, the frame count and the first tile index. Frames are
					// consecutive tiles, so tileIndex 10 with 3 frames uses tiles 10, 11 and 12.
					GameWorld.tileAnimFrames[ai][0] = 0;
					GameWorld.tileAnimFrames[ai][1] = (byte) frameCount;
					GameWorld.tileAnimFrames[ai][2] = tileIndex;
					animationImages[ai] = new Image[frameCount];
					for (int fi = 0; fi < frameCount; fi++) {
						animationImages[ai][fi] = tileImages[tileIndex + fi];
					}
				}
			}
			// Tiles are indexed [row][col], and readFully fills exactly mapWidth bytes per row.
			GameWorld.tiles = new byte[mapHeight][mapWidth];
			for (int row = 0; row < mapHeight; row++) {
				mapStream.readFully(GameWorld.tiles[row]);
			}
			mapStream.close();
			mapStream = null;
			
			System.gc();
			Image barrier = GameCanvas.loadImage("/map/box0.png");
			Image flag = GameCanvas.loadImage("/map/box1.png");
			tileImages[tileImages.length - 2] = barrier;
			tileImages[tileImages.length - 1] = flag;
			// Chest codes set the high bit. With 40 tiles the array length is 42, so the closed
			// chest is 40|128 = 168, and masking with 127 gives back 40.
			GameWorld.closedChestTile = (byte) (tileImages.length - 2 | 128);
			GameWorld.openChestTile = (byte) (tileImages.length - 1 | 128);
			// Must run after the tile grid is read and the chest slots are filled, because it
			// counts cells against tileImages.
			releaseUnusedTiles();
		} catch (Exception ex) {
			// On any failure loadMap returns with whatever fields it had set so far.
			Missile.printException(ex);
		}
	}

	private static void releaseUnusedTiles() {
		short[] usageCounts = new short[tileImages.length];
		for (int row = 0; row < GameWorld.mapHeight; row++) {
			for (int col = 0; col < GameWorld.mapWidth; col++) {
				// the high bit is a flag; 127 marks an empty cell
				int tile = GameWorld.tiles[row][col] & 127;
				if (tile != 127) {
					usageCounts[tile]++;
				}
			}
		}
		// The two chest slots are skipped, so they stay loaded even when no cell uses them.
		int usableTileCount = usageCounts.length - 2;
		for (int i = 0; i < usableTileCount; i++) {
			if (usageCounts[i] == 0) {
				// Animation arrays hold their own references, so their frames survive this
				// nulling.
				tileImages[i] = null;
			}
		}
		
		System.gc();
	}

	static void unloadMap() {
		tileImages = null;
		animationImages = null;
		
		System.gc();
	}

	static void loadUiImages() {
		// Repeated calls reuse the loaded images until unloadUiImages resets the flag.
		if (uiLoaded) {
			return;
		}
		upLevelImage = GameCanvas.loadImage("/ui/uplevel.png");
		missImage = GameCanvas.loadImage("/ui/miss.png");
		num0Image = GameCanvas.loadImage("/ui/num0.png");
		attributeImages = GameCanvas.loadImageGrid("/ui/map_attributes.png", 15, 6);
		mapHeadImage = GameCanvas.loadImage("/ui/map_head.png");
		grooveImage = GameCanvas.loadImage("/ui/groove.png");
		skillsImage = GameCanvas.loadImage("/ui/skills.png");
		skillsGrayImages = GameCanvas.loadImageGrid("/ui/skills_gray.png", 22, 22);
		expImage = GameCanvas.loadImage("/ui/map_exp.png");
		itemImages = GameCanvas.loadImageGrid("/ui/map_items.png", 16, 16);
		arrowImages = new Image[8];
		for (int i = 0; i < arrowImages.length; i++) {
			arrowImages[i] = GameCanvas.loadImage("/ui/arrow" + i + ".png");
		}
		// The digit strip is cut into 11 equal cells, so a width of 110 gives numWidth 10.
		numWidth = num0Image.getWidth() / 11;
		numHeight = num0Image.getHeight();
		uiLoaded = true;
	}

	/**
	 * numWidth and numHeight are left as they are; clearing uiLoaded makes the next loadUiImages
	 * reload everything.
	 */
	static void unloadUiImages() {
		upLevelImage = null;
		missImage = null;
		num0Image = null;
		attributeImages = null;
		mapHeadImage = null;
		grooveImage = null;
		skillsImage = null;
		skillsGrayImages = null;
		expImage = null;
		itemImages = null;
		arrowImages = null;
		uiLoaded = false;
	}
}
