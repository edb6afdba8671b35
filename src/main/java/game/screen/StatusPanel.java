/*
 * Draws the hero status screen: portrait, name, level, attack, defense and money, then HP, MP and
 * experience as numbers and bars, plus an energy bar, with a list of equipment slots below. The
 * images load in the constructor. init places the list under the top 100 pixels and fills it
 * through rebuildOptions, which can run again when the equipment changes. Keys go to the list, and
 * taps are never consumed.
 */
package game.screen;

import app.GameCanvas;
import app.Widget;
import app.text.Menu;
import game.ui.item.IconItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//状态面板
public final class StatusPanel extends Widget {
   // 图片资源
   private Image faceImage;        // 头像
   private Image barImage1;        // 状态条1
   private Image barImage2;        // 状态条2
   private Image nameImage;        // 名字
   private int panelX;             // 面板X
   private int panelY;             // 面板Y
   private int panelWidth;         // 面板宽度
   private int panelHeight;        // 面板高度
   Menu optionList;               // 选项列表
   private IconItem[] optionItems; // 选项项
   private int expRequired;        // 经验上限
   private Image equipImage;       // 装备图片
   private int equipCellHeight;    // 装备格子高度
   private Image[] equipFrames;    // 装备帧

   public StatusPanel() {
      this.equipImage = GameCanvas.loadImage("/ui/equip.png");
      // The equipment image is split into square cells as wide as the image is tall, and each cell
      // becomes the icon of one equipment row.
      this.equipCellHeight = this.equipImage.getHeight();
      this.equipFrames = GameCanvas.splitImage(this.equipImage, this.equipCellHeight, this.equipCellHeight);
      this.faceImage = GameCanvas.loadImage("/ui/face.png");
      this.barImage1 = GameCanvas.loadImage("/ui/attributes_0.png");
      this.barImage2 = GameCanvas.loadImage("/ui/attributes_1.png");
      this.nameImage = GameCanvas.loadImage("/ui/name.png");
      // The experience needed is read only once, here, so the panel keeps the value from when it
      // was created.
      this.expRequired = GameWorld.hero.getExpRequired();
   }

   // 初始化
   public void init() {
      this.panelX = this.posX;
      this.panelWidth = this.width;
      // The top 100 pixels are kept for the portrait, numbers and bars that paintSelf draws.
      this.panelY = this.posY + 100;
      this.panelHeight = this.height - 100;
      this.optionList = new Menu(this.panelX, this.panelY, this.panelWidth, this.panelHeight, (byte)1);
      this.rebuildOptions();
   }

   void rebuildOptions() {
      // Clearing first lets rebuildOptions run again without adding duplicate rows.
      this.optionList.clear();
      String[] names = new String[GameWorld.equippedItems.length];

      for(int i = 0; i < names.length; ++i) {
         // An id of 0 marks an empty slot, which gets a blank name.
         if (GameWorld.equippedItems[i] != 0) {
            names[i] = ItemData.getById(GameWorld.equippedItems[i]).name;
         } else {
            names[i] = "";
         }
      }

      // There is one row per icon cell, paired by index with equippedItems, so equippedItems needs
      // at least as many entries as there are cells.
      this.optionItems = new IconItem[this.equipFrames.length];

      for(int i = 0; i < this.optionItems.length; ++i) {
         this.optionItems[i] = new IconItem(names[i], this.equipFrames[i]);
      }

      this.optionList.addItems(this.optionItems);
   }

   // 更新
   public void update() {
   }

   // 绘制
   public void paintSelf(Graphics g) {
      int faceX = 15;
      int barPanelX = 4;
      int yOffset = 2;

      // On a view 240 pixels wide, the portrait and lower bars move right and the lower block
      // moves up by 4 pixels.
      if (GameWorld.viewWidth == 240) {
         faceX = 20;
         barPanelX = 20;
         yOffset = -2;
      }

      // 绘制头像
      g.drawImage(this.faceImage, this.posX + faceX, this.posY, 20);

      // 绘制名字
      g.drawImage(this.nameImage, this.posX + faceX + this.faceImage.getWidth(), this.posY, 20);

      // 绘制等级
      GameWorld.drawNumberString(GameWorld.hero.level + "", MapLoader.num0Image, this.posX + faceX + this.faceImage.getWidth() + 63, this.posY + 11, MapLoader.numWidth, MapLoader.numHeight, 36, g);

      // 绘制其他状态
      g.drawImage(this.barImage1, this.posX + faceX + this.faceImage.getWidth(), this.posY + this.nameImage.getHeight(), 20);
      // Attack, defense and money (itemCounts[0]) are drawn as bottom-left anchored digit images
      // in rows 12 pixels apart.
      GameWorld.drawNumberString(GameWorld.hero.getAttack() + "", MapLoader.num0Image, this.posX + faceX + this.faceImage.getWidth() + 44, this.posY + this.nameImage.getHeight() + 11, MapLoader.numWidth, MapLoader.numHeight, 36, g);
      GameWorld.drawNumberString(GameWorld.hero.getDefense() + "", MapLoader.num0Image, this.posX + faceX + this.faceImage.getWidth() + 44, this.posY + this.nameImage.getHeight() + 23, MapLoader.numWidth, MapLoader.numHeight, 36, g);
      GameWorld.drawNumberString(GameWorld.itemCounts[0] + "", MapLoader.num0Image, this.posX + faceX + this.faceImage.getWidth() + 44, this.posY + this.nameImage.getHeight() + 35, MapLoader.numWidth, MapLoader.numHeight, 36, g);

      // 绘制生命、法力等数值
      g.drawImage(this.barImage2, this.posX + barPanelX, this.posY + this.nameImage.getHeight() + this.barImage1.getHeight() + yOffset, 20);
      GameWorld.drawNumberString(GameWorld.hero.hp + "/" + GameWorld.hero.getMaxHp(), MapLoader.num0Image, this.posX + barPanelX + 82, this.posY + this.nameImage.getHeight() + this.barImage1.getHeight() + yOffset + 4, MapLoader.numWidth, MapLoader.numHeight, 20, g);
      GameWorld.drawNumberString(GameWorld.hero.mp + "/" + GameWorld.hero.getMaxMp(), MapLoader.num0Image, this.posX + barPanelX + 82, this.posY + this.nameImage.getHeight() + this.barImage1.getHeight() + yOffset + 16, MapLoader.numWidth, MapLoader.numHeight, 20, g);
      GameWorld.drawNumberString(GameWorld.hero.exp + "/" + this.expRequired, MapLoader.num0Image, this.posX + barPanelX + 82, this.posY + this.nameImage.getHeight() + this.barImage1.getHeight() + yOffset + 29, MapLoader.numWidth, MapLoader.numHeight, 20, g);

      // 绘制状态条
      int energyBarX = this.posX + barPanelX + 24;
      int healthBarY = this.posY + this.nameImage.getHeight() + this.barImage1.getHeight() + yOffset + 6;
      short currentHealth = GameWorld.hero.hp;
      short maxHealth = GameWorld.hero.getMaxHp();
      short currentEnergy = GameWorld.hero.mp;
      short maxEnergy = GameWorld.hero.getMaxMp();
      // Experience is capped at the requirement so its bar never passes full length.
      int currentExp = GameWorld.hero.exp > this.expRequired ? this.expRequired : GameWorld.hero.exp;
      // The HP, MP and experience bars are at most 53 pixels long: 30 of 60 HP gives 30 * 53 * 100
      // / 60 / 100 = 26 pixels. Each maximum must be non-zero or the division throws.
      drawBar(energyBarX, healthBarY, energyBarX + currentHealth * 53 * 100 / maxHealth / 100, healthBarY, 16679275, 13389625, 13389625, 7086363, g);
      drawBar(energyBarX, healthBarY + 12, energyBarX + currentEnergy * 53 * 100 / maxEnergy / 100, healthBarY + 12, 7253749, 4557258, 4557258, 939413, g);
      drawBar(energyBarX, healthBarY + 25, energyBarX + currentExp * 53 * 100 / this.expRequired / 100, healthBarY + 25, 16777215, 16777215, 16777215, 16777215, g);
      // The energy bar reaches 114 pixels when energy equals the hero's maxHp field and shrinks in
      // proportion below that.
      drawBar(energyBarX, healthBarY + 37, energyBarX + 114 * GameWorld.hero.energy * 100 / GameWorld.hero.maxHp / 100, healthBarY + 37, 16711168, 16769536, 16769536, 16757760, g);

      // 绘制选项列表
      this.optionList.paintSelf(g);
   }

   // 处理指针事件
   public boolean handlePointer(int x, int y) {
      return false;
   }

   // 处理开始
   public void start() {
   }

   // 处理停止
   public void stop() {
   }

   // 处理按键事件
   public void handleKey(int key) {
      this.optionList.handleKey(key);
   }

   /**
    * Draws a four-pixel-tall bar as four horizontal lines in their own colours. The top line ends
    * 2 pixels past x2 and the second 1 pixel past, which slants the bar's end.
    */
   private static void drawBar(int x1, int y1, int x2, int y2, int color1, int color2, int color3, int color4, Graphics g) {
      g.setColor(color1);
      g.drawLine(x1, y1, x2 + 2, y2);
      g.setColor(color2);
      g.drawLine(x1, y1 + 1, x2 + 1, y2 + 1);
      g.setColor(color3);
      g.drawLine(x1, y1 + 2, x2, y2 + 2);
      g.setColor(color4);
      g.drawLine(x1, y1 + 3, x2, y2 + 3);
   }
}
