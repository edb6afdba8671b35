/*
 * Settings panel that draws one menu built from the setting names and passes key input and
 * painting straight to it. Its widget callbacks react to load, save, volume and speed submenus.
 * Loading goes through GameScreen and saving through GameWorld, and each finished path closes
 * screens with popScreen on the shared canvas.
 */
package game.screen;

import app.GameCanvas;
import app.Widget;
import app.WidgetListener;
import app.text.Menu;
import app.text.Popups;

import javax.microedition.lcdui.Graphics;

public final class BattlePanel extends Widget implements WidgetListener {
    Menu fileList;
    Menu loadMenu;
    Menu saveMenu;
    int[] fileStatus;
    Menu volumeMenu;
    Menu speedMenu;

    public final void init() {
	fileList = new Menu(posX, posY, width, height, (byte) 1);
	fileList.addTextItems(Strings.settingNames);
    }

    public final void update() {
    }

    public final void stop() {
    }

    public final void start() {
    }

    public final void onPrevious(Widget w) {
	if (w == loadMenu) {
	    int selectedIndex;
	    // A slot can be loaded only when a row is selected and its fileStatus entry is not -1. Two
	    // screens are popped before loading so the game screen is on top when the save is applied.
	    if ((selectedIndex = loadMenu.getSelectedIndex()) != -1 && fileStatus[selectedIndex] != -1) {
		GameCanvas.canvas.popScreen();
		GameCanvas.canvas.popScreen();
		GameScreen.instance.loadSave(selectedIndex);
	    }
	    return;
	}
	
	if (w == saveMenu) {
	    int selectedIndex;
	    if ((selectedIndex = saveMenu.getSelectedIndex()) != -1) {
		// An occupied slot needs confirmation; a -1 answer from the popup cancels without saving.
		if (fileStatus[selectedIndex] != -1
		    && Popups.showPanel("你要覆盖当前进度吗？", (byte) 0, (byte) 1, Popups.POS_MIDDLE) == -1) {
		    return;
		}
		GameWorld.saveGame(selectedIndex);
		Popups.showPanel("保存完毕！", (byte) 1, (byte) -1, Popups.POS_MIDDLE);
		GameCanvas.canvas.popScreen();
	    }
	}
    }

    public final void onNext(Widget w) {
	if (w == loadMenu) {
	    GameCanvas.canvas.popScreen();
	    return;
	}
	
	if (w == saveMenu) {
	    GameCanvas.canvas.popScreen();
	    return;
	}
	
	if (w == volumeMenu) {
	    // Volume and speed changes are stored before the panel closes, while backing out of the
	    // load or save menu writes nothing.
	    GameWorld.saveSettings();
	    GameCanvas.canvas.popScreen();
	    return;
	}
	
	if (w == speedMenu) {
	    GameWorld.saveSettings();
	    GameCanvas.canvas.popScreen();
	}
    }

    public final void onSelect(Widget w) {
	// Select behaves exactly like the previous action, so confirming a slot loads or saves it.
	onPrevious(w);
    }

    public final boolean handlePointer(int x, int y) {
	return false;
    }

    public final void handleKey(int key) {
	fileList.handleKey(key);
    }

    public final void paintSelf(Graphics g) {
	fileList.paintSelf(g);
    }
}
