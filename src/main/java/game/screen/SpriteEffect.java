/*
 * Shows a dropped item on the map as a blinking two-image icon placed on a tile and drawn relative
 * to the map scroll.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect extends Unit {
   private static int spriteCount = 128;
   private byte frameBase;
   ItemData item;
   private int frameTick;

   public SpriteEffect(int x, int y, ItemData d) {
      this.kind = 7;
      this.moveTo(x, y);
      this.item = d;
      this.frameBase = d.getKind();
      // Each effect takes a unique id counting up from 128, so it never shares one with
      // the units that use lower values.
      this.id = spriteCount;
      ++spriteCount;
   }

   public void onTurn(int mode) {
   }

   public void moveTo(int x, int y) {
      this.tileX = x;
      this.tileY = y;
      // The icon sits 4 pixels in from the tile's top-left corner: tile (2, 3) gives (52, 76).
      this.pixelX = x * 24 + 4;
      this.pixelY = y * 24 + 4;
   }

   public void onSelect(int dir) {
   }

   public void draw(Graphics g) {
      int x = this.pixelX - GameWorld.scrollX;
      int y = this.pixelY - GameWorld.scrollY;
      // Ticks 0 to 7 show the item's base image and ticks 8 to 16 the image 4 places further on,
      // then the tick restarts, so one cycle lasts 17 draws.
      if (this.frameTick < 8) {
         g.drawImage(MapLoader.itemImages[this.frameBase], x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawImage(MapLoader.itemImages[this.frameBase + 4], x, y, Graphics.TOP | Graphics.LEFT);
      }

      ++this.frameTick;
      if (this.frameTick > 16) {
         this.frameTick = 0;
      }

      if (this.leader != null) {
         this.leader.draw(g);
      }

   }
}
