/*
 * Runs the title screen: a press-any-key prompt first, then a scrolling menu that shows three of
 * its six entries at a time. handleKey moves the cursor and, on a select key, starts a new game,
 * opens a save-slot list, pushes a settings, info or credits panel, or asks before exiting. Pushed
 * panels report back through onNext, which pops them and saves the settings when the settings
 * panel closes. init loads the title images, save summaries and title music, and stop releases
 * them.
 */
package game.screen;

import app.Sprite;
import app.GameCanvas;
import app.Widget;
import app.WidgetListener;
import app.text.Dialog;
import app.text.Menu;
import app.text.MenuItem;
import app.text.Popups;
import app.text.TabBar;
import game.ui.item.OptionItem;
import game.ui.item.PercentBarItem;
import game.ui.item.SaveSlotItem;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends Widget implements WidgetListener {
   /**
    * True until the first non-zero key; while it is true, only the prompt is drawn.
    */
   private boolean introShown;
   /**
    * Index into menuItems of the highlighted entry. init moves it to 1, the load entry, when any
    * save slot holds data.
    */
   private int cursor;
   private int[] menuItems;
   /**
    * Index of the first of the three visible entries, kept so that the cursor lies between
    * scrollOffset and scrollOffset + 2.
    */
   private int scrollOffset;
   private MenuItem[] settingWidgets;
   private Menu helpPanel;
   private TabBar storyPanel;
   private SaveSlotItem[] saveSlots;
   /**
    * For each slot, its own number when it holds a save, or -1 when it is empty; a load checks
    * this before starting.
    */
   private int[] saveSlotIndex;
   /**
    * Frame 0 is empty, so the arrows beside the highlighted entry vanish briefly in each cycle.
    */
   private String[] arrowRightFrames = new String[]{"", ">", ">>", ">>>"};
   private String[] arrowLeftFrames = new String[]{"", "<", "<<", "<<<"};
   private int arrowFrame;
   private int arrowTick;

   public void init() {
      this.introShown = true;
      MapLoader.loadTitleImages();
      this.setAnchor((byte)0, (byte)-1);
      String[][] saves = GameWorld.loadSaveSummaries();
      this.saveSlots = new SaveSlotItem[saves.length];
      // loadSaveSummaries must return at most three slots, since this array has three entries.
      this.saveSlotIndex = new int[]{-1, -1, -1};

      for(int i = 0; i < saves.length; ++i) {
         if (saves[i] != null) {
            this.saveSlots[i] = new SaveSlotItem(saves[i]);
            this.saveSlotIndex[i] = i;
            this.cursor = 1;
         } else {
            this.saveSlots[i] = new SaveSlotItem((String[])null);
         }
      }

      this.settingWidgets = new MenuItem[2];
      // The first setting is a percent bar set from GameWorld.getMode. The second chooses among
      // the values 4, 6 and 8, starting on getDifficulty's value.
      this.settingWidgets[0] = new PercentBarItem("\u97f3\u91cf", GameWorld.getMode());
      OptionItem speedOption = new OptionItem("\u79fb\u52a8\u901f\u5ea6", Strings.speedNames, new int[]{4, 6, 8});
      speedOption.selectValue(GameWorld.getDifficulty());
      this.settingWidgets[1] = speedOption;
      // menuItems maps each row to the entry id used for its label and action; here the row and
      // the id are the same.
      this.menuItems = new int[]{0, 1, 2, 3, 4, 5};
      GameWorld.playSound("title.mid", (byte)1);
   }

   public void paintSelf(Graphics g) {
      GameCanvas.canvas.clearScreen();
      // Only the cleared screen is drawn until the first title image is loaded.
      if (MapLoader.titleImages != null && MapLoader.titleImages[0] != null) {
         g.drawImage(MapLoader.titleImages[0], 0, 0, 20);
         if (this.introShown) {
            // blinking prompt
            if (!GameCanvas.canvas.isBlinkOn(20)) {
               GameCanvas.drawText("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameCanvas.canvas.getWidth() >> 1, GameCanvas.canvas.getHeight() - (GameCanvas.fontHeight << 2), 16777215, 0, 33, g);
            }
         } else {
            int centerX = GameCanvas.canvas.getWidth() >> 1;
            int row = 0;
            int y;
            // On screens taller than 220 pixels the menu starts one text line plus the line
            // spacing higher.
            if (GameCanvas.canvas.getHeight() <= 220) {
               y = GameCanvas.canvas.getHeight() - (GameCanvas.fontHeight << 2) - 2 - 1;
            } else {
               y = GameCanvas.canvas.getHeight() - (GameCanvas.fontHeight << 2) - GameCanvas.fontHeight - GameCanvas.lineSpacing - 2 - 1;
            }

            while(row < 3) {
               int itemIndex = this.scrollOffset + row;
               // The highlighted row gets a second colour and arrows 32 pixels outside each edge
               // of its label. The right-pointing frames are left-anchored and the left-pointing
               // ones right-anchored, so both grow toward the label.
               if (itemIndex == this.cursor) {
                  int halfWidth = GameCanvas.stringWidth(Strings.mainMenuItems[this.menuItems[itemIndex]]) >> 1;
                  GameCanvas.drawText(Strings.mainMenuItems[this.menuItems[itemIndex]], centerX, y, 16777215, 16737792, 33, g);
                  GameCanvas.drawText(this.arrowRightFrames[this.arrowFrame], centerX - halfWidth - 32, y, 16777215, 16737792, 36, g);
                  GameCanvas.drawText(this.arrowLeftFrames[this.arrowFrame], centerX + halfWidth + 32, y, 16777215, 16737792, 40, g);
                  // The arrow frame advances on every fourth paint of the highlighted row. After
                  // frame 3 it wraps to 0 and the tick resets, so a full cycle takes 16 paints.
                  ++this.arrowTick;
                  if (this.arrowTick % 4 == 0) {
                     ++this.arrowFrame;
                     if (this.arrowFrame == this.arrowRightFrames.length) {
                        this.arrowFrame = 0;
                        this.arrowTick = 0;
                     }
                  }
               } else {
                  GameCanvas.drawText(Strings.mainMenuItems[this.menuItems[itemIndex]], centerX, y, 16777215, 0, 33, g);
               }

               y += GameCanvas.fontHeight + 2;
               ++row;
            }
         }

         GameCanvas.drawText("(c)Sample Studio 2009", GameCanvas.canvas.getWidth() >> 1, GameCanvas.canvas.getHeight() - GameCanvas.fontHeight - 1, 16777215, 0, 17, g);
      }
   }

   public void update() {
   }

   public boolean handlePointer(int x, int y) {
      return true;
   }

   public void onPrevious(Widget source) {
   }

   public void onNext(Widget source) {
      // The info and credits panels both use storyPanel, so closing either one pops it.
      if (source == this.storyPanel) {
         GameCanvas.canvas.popScreen();
         return;
      }

      if (source == this.helpPanel) {
         GameWorld.saveSettings();
         GameCanvas.canvas.popScreen();
      }

   }

   public void onSelect(Widget source) {
   }

   public void start() {
   }

   /**
    * Drops the save data, menu ids, sprite cache and title images; init must run again before this
    * screen is painted or receives keys.
    */
   public void stop() {
      this.saveSlots = null;
      this.saveSlotIndex = null;
      this.menuItems = null;
      Sprite.clearCache();
      MapLoader.unloadTitleImages();
   }

   public void handleKey(int keyCode) {
      // The first key only dismisses the prompt, and resetKeys clears it so the same press does
      // not also move or select.
      if (keyCode != 0 && this.introShown) {
         this.introShown = false;
         GameCanvas.canvas.resetKeys();
      } else if (!this.checkRepeat(keyCode)) {
         switch (keyCode) {
            case 1:
            case 4:
               // Moving up scrolls the window when the cursor passes its top. Going past the first
               // entry wraps to the last one with the window on the last three: for six entries,
               // cursor 5 and offset 3.
               --this.cursor;
               if (this.scrollOffset > this.cursor) {
                  --this.scrollOffset;
               }

               if (this.cursor < 0) {
                  this.cursor = this.menuItems.length - 1;
                  this.scrollOffset = this.menuItems.length - 3;
               }
               break;
            case 2:
            case 8:
               // Moving down scrolls when the cursor passes the bottom row: cursor 2 at offset 0
               // becomes cursor 3 at offset 1. Going past the last entry resets both to 0.
               ++this.cursor;
               if (this.cursor >= this.scrollOffset + 3) {
                  ++this.scrollOffset;
               }

               if (this.cursor >= this.menuItems.length) {
                  this.cursor = 0;
                  this.scrollOffset = 0;
               }
               break;
            case 16:
            case 32:
               switch (this.menuItems[this.cursor]) {
                  case 0:
                     // GameWorld.selection is -1 for a new game and the slot number for a load,
                     // and it is set before the GameScreen is created.
                     GameWorld.selection = -1;
                     GameCanvas.canvas.setScreen(new GameScreen());
                     GameCanvas.canvas.popScreen();
                     return;
                  case 1:
                     Menu slotPanel = new Menu(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight(), (byte)0);
                     slotPanel.setAnchor((byte)0, (byte)1);
                     slotPanel.setHeader("\u52a0\u8f7d\u5b58\u6863");
                     slotPanel.addItems(this.saveSlots);
                     slotPanel.fitToContent(false);
                     // Menu.run returns the chosen slot index, or -1 when cancelled; choosing an
                     // empty slot leaves the title screen in place.
                     int choice = Menu.run(slotPanel);
                     if (choice != -1 && this.saveSlotIndex[choice] != -1) {
                        GameWorld.selection = (byte)choice;
                        GameCanvas.canvas.setScreen(new GameScreen());
                        GameCanvas.canvas.popScreen();
                     }
                     break;
                  case 2:
                     // The settings panel reports to this screen, so onNext saves the settings and
                     // pops it.
                     this.helpPanel = new Menu(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight(), (byte)0);
                     this.helpPanel.setAnchor((byte)-1, (byte)1);
                     this.helpPanel.setListener(this);
                     this.helpPanel.setHeader("\u8bbe\u7f6e");
                     this.helpPanel.addItems(this.settingWidgets);
                     this.helpPanel.fitToContent(false);
                     GameCanvas.canvas.pushScreen(this.helpPanel);
                     break;
                  case 3:
                     // Rebuilt on each open, with a single tab named after the menu entry that
                     // holds fixed text.
                     this.storyPanel = new TabBar(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight());
                     this.storyPanel.setListener(this);
                     this.storyPanel.setAnchor((byte)-1, (byte)1);
                     Dialog storyDialog = new Dialog(0, 0, 0, 0);
                     this.storyPanel.addTab(Strings.mainMenuItems[3], storyDialog);
                     storyDialog.setText("\u3010\u6e38\u620f\u4ecb\u7ecd\u3011\n         \u654c\u5982\u6f6e\u6d8c\uff0c\u7bad\u697c\u6797\u7acb\u3002\u6f14\u7ece\u8d75\u4e91\u4e0e\u5c0f\u4e54\u7684\u4e09\u89d2\u604b\u60c5\u53ca\u4ed6\u4eec\u4e00\u751f\u7684\u5f81\u6218\u3002\u4eba\u7269\u4e71\u5165\uff0c\u60c5\u8282\u7a7f\u8d8a\uff0c\u8d75\u4e91\u5c06\u4e0e\u5f20\ufffd\u3001\u590f\u4faf\u6e0a\u3001\u5b5f\u83b7\u3001\u66f9\u64cd\u7b49\u4eba\u5bf9\u6218\uff0c\u751a\u81f3\u88ab\u8feb\u548c\u5927\u5c0f\u4e54\u59d0\u59b9\u4e00\u4e89\u9ad8\u4e0b\uff0c\u51dd\u6210\u67b6\u7a7a\u5386\u53f2\u7684\u6d6a\u6f2b\n \n\u3010\u64cd\u4f5c\u8bf4\u660e\u3011\n- \u5de6\u53f3\u8f6f\u952e\uff1a\n        \u5f39\u51fa/\u5173\u95ed\u6e38\u620f\u83dc\u5355\n- \u65b9\u5411\u952e\u548c2,4,6,8\u6570\u5b57\u952e\uff1a\n        \u79fb\u52a8\u4eba\u7269/\u5149\u6807\n- \u786e\u8ba4\u952e\u548c\u6570\u5b575\u952e\n        \u4ea4\u4e92/\u9009\u5b9a\n\u3010\u89e6\u6478\u5c4f\u64cd\u4f5c\u3011\n\u5c4f\u5e55\u88ab\u5212\u5206\u4e3a15\u4e2a\u5927\u5c0f\u76f8\u7b49\u7684\u533a\u57df\uff0c\u6bcf\u4e2a\u533a\u57df\u4ee3\u8868\u4e0d\u540c\u7684\u6309\u952e\uff0c\u53c2\u7167\u4e0b\u56fe\uff1a\n1    ,    2    ,    3\n4    ,    5    ,    6\n7    ,    8    ,    9\n\u00d7    ,    0    ,    \uff03\n\u5de6\u952e,       ,    \u53f3\u952e");
                     GameCanvas.canvas.pushScreen(this.storyPanel);
                     break;
                  case 4:
                     this.storyPanel = new TabBar(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight());
                     this.storyPanel.setListener(this);
                     this.storyPanel.setAnchor((byte)-1, (byte)1);
                     Dialog creditsDialog = new Dialog(0, 0, 0, 0);
                     this.storyPanel.addTab(Strings.mainMenuItems[4], creditsDialog);
                     creditsDialog.setText(Strings.credits);
                     GameCanvas.canvas.pushScreen(this.storyPanel);
                     break;
                  case 5:
                     // The game exits only when the first option of the confirmation list is
                     // chosen; any other choice returns to the menu.
                     int selected = Popups.showList("你确定要退出游戏吗？", new String[]{"确定", "取消"});
                     if (selected == 0) {
                        GameCanvas.canvas.exitGame();
                     }
               }
            default:
         }
      }
   }
}
