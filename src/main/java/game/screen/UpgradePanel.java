/*
 * Lists each non-zero entry of the hero's statBonus as a skill row and shows the selected skill's
 * short info in a text area below, under a header showing itemCounts[201]. init must run before
 * handleKey or paintSelf, since it creates both child widgets. slotIndices maps each row back to
 * its statBonus index. Only init, key handling and painting do any work.
 */
package game.screen;

import app.GameCanvas;
import app.Widget;
import app.WidgetListener;
import app.text.Dialog;
import app.text.Menu;
import game.ui.item.LabelValueItem;

import javax.microedition.lcdui.Graphics;

public final class UpgradePanel extends Widget implements WidgetListener {
	Menu cellGrid;
	private Dialog costPanel;
	byte[] slotIndices;
	
	public final void init() {
		int startY = this.posY + (GameCanvas.lineHeight + 2);
		// The height parses as (lineHeight + 5) << 2, since shift binds more loosely than
		// addition: a lineHeight of 12 gives 68.
		this.cellGrid = new Menu(this.posX, startY, this.width, GameCanvas.lineHeight + 4 + 1 << 2, (byte) 1);
		this.costPanel = new Dialog(this.posX, this.cellGrid.getHeight() + startY, this.width, this.height - this.cellGrid.getHeight());
		int skillCount = 0;

		int itemCount;
		for (itemCount = 0; itemCount < GameWorld.hero.statBonus.length; ++itemCount) {
			if (GameWorld.hero.statBonus[itemCount] != 0) {
				++skillCount;
			}
		}

		// With no bonuses, slotIndices stays null and the menu stays empty; handleKey's size check
		// then keeps it from reading a selection.
		if (skillCount != 0) {
			LabelValueItem[] entries = new LabelValueItem[skillCount];
			this.slotIndices = new byte[skillCount];
			itemCount = 0;

			for (int i = 0; i < GameWorld.hero.statBonus.length; ++i) {
				if (GameWorld.hero.statBonus[i] != 0) {
					this.slotIndices[itemCount] = (byte) i;
					Skill skill = Skill.getSkill(GameWorld.hero.statBonus[i]);
					entries[itemCount] = new LabelValueItem(skill.name, skill.upgradeStone, skill);
					++itemCount;
				}
			}

			this.cellGrid.addItems(entries);
			this.costPanel.setText(entries[0].item.getShortInfo());
		} else {
			this.costPanel.setText("");
		}
	}
	
	public final void onPrevious(Widget widget) {
	}

	public final void onNext(Widget widget) {
	}

	public final void onSelect(Widget widget) {
	}
	
	public final void update() {
	}
	
	public final void stop() {
	}
	
	public final void start() {
	}
	
	public final boolean handlePointer(int x, int y) {
		return false;
	}
	
	public final void handleKey(int keyCode) {
		this.cellGrid.handleKey(keyCode);
		// Keys 1 and 2 refresh the info text for whatever row the menu has selected after handling
		// the key.
		if ((keyCode == 1 || keyCode == 2) && this.cellGrid.size() > 0) {
			Skill skill = ((LabelValueItem) this.cellGrid.getSelectedItem()).item;
			this.costPanel.setText(skill.getShortInfo());
		}
	}
	
	public final void paintSelf(Graphics g) {
		// Draws a grey 0x333333 header strip with white text; anchors 20 and 24 are TOP|LEFT and
		// TOP|RIGHT.
		g.setColor(3355443);
		g.fillRect(this.posX, this.posY, this.width, GameCanvas.lineHeight);
		g.setColor(16777215);
		g.drawString(new StringBuffer().append("\u4e09\u519b\u77f3:").append(GameWorld.itemCounts[201]).toString(), this.posX, this.posY, 20);
		g.drawString("\u5347\u7ea7\u9700\u4e09\u519b\u77f3", this.posX + this.width, this.posY, 24);
		this.cellGrid.paintSelf(g);
		this.costPanel.paintSelf(g);
	}
}
