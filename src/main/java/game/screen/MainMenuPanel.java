/*
 * Hosts the four-tab in-game menu and performs each tab's confirm action itself: equipping gear
 * into status slots, opening an item list screen for a category, upgrading or inspecting skills,
 * and the file, volume, speed and quit settings. The tabs are created in init, not in the
 * constructor, so init must run before any confirm event reaches onPrevious. Each action reads the
 * selection from the active tab's widgets and writes results through GameWorld. It then either
 * updates that tab's row in place or pushes a new screen onto the canvas.
 */
package game.screen;

import app.GameCanvas;
import app.Widget;
import app.WidgetListener;
import app.service.Checker;
import app.text.Dialog;
import app.text.Menu;
import app.text.Popups;
import app.text.TabBar;
import game.ui.item.EquipItem;
import game.ui.item.IconItem;
import game.ui.item.LabelValueItem;
import game.ui.item.OptionItem;
import game.ui.item.PercentBarItem;
import game.ui.item.SaveSlotItem;

import java.util.Vector;

public final class MainMenuPanel extends TabBar implements WidgetListener {
    private StatusPanel mainList;  // 状态面板槽位列表
    private ItemMenu detailPanel;  // 物品栏面板
    private UpgradePanel equipPanel;  // 技能/升级面板
    private BattlePanel optionsPanel;  // 系统设置面板

    /**
     * Only sets layout and listener; every tab field stays null until init runs.
     */
    public MainMenuPanel() {
        setAnchor((byte)0, (byte)1);
        setListener(this);
    }

    public final void init() {
        mainList = new StatusPanel();
        addTab(Strings.categoryNames[0], mainList);
        mainList.init();
        mainList.setListener(this);
        // The item tab receives the status tab when constructed, so the status tab must be created
        // first.
        detailPanel = new ItemMenu(mainList);
        addTab(Strings.categoryNames[1], detailPanel);
        detailPanel.init();
        detailPanel.setListener(this);
        equipPanel = new UpgradePanel();
        addTab(Strings.categoryNames[2], equipPanel);
        equipPanel.init();
        equipPanel.setListener(this);
        optionsPanel = new BattlePanel();
        addTab(Strings.categoryNames[3], optionsPanel);
        optionsPanel.init();
        optionsPanel.setListener(this);
    }

    /**
     * Dispatches on the active tab's type; the final else treats any tab not matched earlier as
     * the settings tab.
     */
    public final void onPrevious(Widget source) {
        if (source == this) {
            Widget activeTab;
            if ((activeTab = getSelected()) instanceof StatusPanel) {
                StatusPanel widget = mainList;
                int slotIndex = widget.optionList.getSelectedIndex();
                // 第 5 个起的装备位需先开通增值服务
                if (slotIndex >= 4 && !GameWorld.inBattle) {
                    int choice;
                    byte result;
                    // A cancelled prompt (-1) aborts, and any other answer moves on to
                    // Checker.check, where only a result of 2 lets the slot be used.
                    if ((choice = Popups.showPanel("护心镜、护手、护腿、护符等4个装备位置为增值服务项，尚未开通，是否现在开通？", (byte)0, (byte)1, Popups.POS_TOP)) == -1) {
                        return;
                    }
                    if ((result = Checker.check((byte)18, GameCanvas.canvas.midlet)) != 2) {
                        return;
                    }

                    // Setting this flag makes the test above fail from now on, so later picks in
                    // rows 4 and up skip both the prompt and the check.
                    GameWorld.inBattle = true;
                }

                // Candidates come from the category one above the row index, so row 0 asks for
                // category 1 and row 4 for category 5.
                Vector candidates = GameWorld.collectItems((Vector)null, (byte)(slotIndex + 1));
                // Sized at 5/8 of the canvas and centred; this branch uses the canvas size, while
                // the other dialogs use GameWorld's view size.
                int dialogWidth = (GameCanvas.canvas.getWidth() >> 1) + (GameCanvas.canvas.getWidth() >> 3);
                int dialogHeight = (GameCanvas.canvas.getHeight() >> 1) + (GameCanvas.canvas.getHeight() >> 3);
                Menu dialog = new Menu((GameCanvas.canvas.getWidth() - dialogWidth) >> 1, (GameCanvas.canvas.getHeight() - dialogHeight) >> 1, dialogWidth, dialogHeight, (byte)0);
                dialog.setAnchor((byte)0, (byte)1);
                String[] labels = GameWorld.formatItemLabels(candidates);
                if (candidates.size() != 0) {
                    dialog.addTextItems(labels);
                }

                // The unequip row is always appended last, so with 3 candidates it sits at index
                // 3, and with none it is the only row, at index 0.
                dialog.addTextItem("卸载");
                int picked;
                if ((picked = Menu.run(dialog)) != -1) {
                    // 最后一项为卸载
                    if (picked == dialog.size() - 1) {
                        // Clears the slot whose category is again the row index plus one, then
                        // blanks the row label.
                        GameWorld.unequipSlot((byte)(widget.optionList.getSelectedIndex() + 1));
                        ((IconItem)widget.optionList.getSelectedItem()).label = "";
                        return;
                    }

                    // Any other pick indexes the candidate vector directly, because the labels
                    // were added in the same order.
                    ItemData chosen = (ItemData)candidates.elementAt(picked);
                    // Equipping requires the hero to meet the item's conditions; otherwise a
                    // notice is shown and the slot is left unchanged.
                    if (chosen.canEquip(GameWorld.hero)) {
                        GameWorld.equipItem(chosen.itemId);
                        ((IconItem)widget.optionList.getSelectedItem()).label = chosen.name;
                        return;
                    }

                    Popups.showPanel("没有达到装备该物品的条件！", (byte)0, (byte)-1, Popups.POS_MIDDLE);
                }
            } else if (activeTab instanceof ItemMenu) {
                ItemMenu widget = detailPanel;
                // A fresh item screen is built on every confirm, and its events go to the item tab
                // rather than to this panel.
                widget.itemScreen = new TabBar();
                widget.itemScreen.setListener(widget);
                widget.itemScreen.setAnchor((byte)0, (byte)1);
                Widget content = new GameKeyHandler(widget);
                widget.itemScreen.addTab(Strings.itemTypes[widget.view.getSelectedIndex()], content);
                // The list leaves room for three text lines: with content height 200 and
                // fontHeight 14, the list is 200 - 15 * 3 = 155 high, and the box below gets the
                // remaining 45.
                widget.itemList = new Menu(content.getX(), content.getY(), content.getWidth(), content.getHeight() - (GameCanvas.fontHeight + 1) * 3, (byte)1);
                widget.messageBox = new Dialog(content.getX(), widget.itemList.getY() + widget.itemList.getHeight(), content.getWidth(), content.getHeight() - widget.itemList.getHeight());
                Vector items;
                EquipItem[] entries;
                // slotMap turns the chosen row into a category. Categories 0, 9 and 10 list every
                // collected item with its stock count, and 1 is filled by the tab's refreshItems.
                // Any other value leaves the list empty.
                switch (widget.slotMap[widget.view.getSelectedIndex()]) {
                    case 0:
                        items = GameWorld.collectItems((Vector)null, (byte)0);
                        entries = new EquipItem[items.size()];

                        for(int j = 0; j < items.size(); ++j) {
                            ItemData itemData = (ItemData)items.elementAt(j);
                            entries[j] = new EquipItem(itemData.name, GameWorld.itemCounts[itemData.itemId], itemData);
                        }

                        widget.itemList.addItems(entries);
                        break;
                    case 1:
                        widget.refreshItems();
                        break;
                    case 9:
                        items = GameWorld.collectItems((Vector)null, (byte)9);
                        entries = new EquipItem[items.size()];

                        for(int j = 0; j < items.size(); ++j) {
                            ItemData itemData = (ItemData)items.elementAt(j);
                            entries[j] = new EquipItem(itemData.name, GameWorld.itemCounts[itemData.itemId], itemData);
                        }

                        widget.itemList.addItems(entries);
                        break;
                    case 10:
                        items = GameWorld.collectItems((Vector)null, (byte)10);
                        entries = new EquipItem[items.size()];

                        for(int j = 0; j < items.size(); ++j) {
                            ItemData itemData = (ItemData)items.elementAt(j);
                            entries[j] = new EquipItem(itemData.name, GameWorld.itemCounts[itemData.itemId], itemData);
                        }

                        widget.itemList.addItems(entries);
                }

                // The box starts on the first row's description, or an empty string when no rows
                // were added.
                if (widget.itemList.size() != 0) {
                    ItemData first = ((EquipItem)widget.itemList.getSelectedItem()).item;
                    widget.messageBox.setText(first.getDescription());
                } else {
                    widget.messageBox.setText("");
                }

                GameCanvas.canvas.pushScreen(widget.itemScreen);
            } else if (activeTab instanceof UpgradePanel) {
                UpgradePanel widget = equipPanel;
                // An empty skill grid ignores the confirm.
                if (widget.cellGrid.size() != 0) {
                    int choice;
                    int panelWidth = (GameWorld.viewWidth >> 1) + (GameWorld.viewWidth >> 3);
                    int panelHeight = (GameWorld.viewHeight >> 1) + (GameWorld.viewHeight >> 3);
                    Menu confirmMenu = new Menu((GameWorld.viewWidth - panelWidth) >> 1, (GameWorld.viewHeight - panelHeight) >> 1, panelWidth, panelHeight, (byte)0);
                    confirmMenu.addTextItems(Strings.detailOptions);
                    confirmMenu.setAnchor((byte)0, (byte)1);
                    Skill skill = ((LabelValueItem)widget.cellGrid.getSelectedItem()).item;
                    // itemCounts[201] serves as the stone count for upgrades: with 3 stones and a
                    // cost of 5, row 1 is disabled.
                    if (GameWorld.itemCounts[201] < skill.upgradeStone) {
                        confirmMenu.setItemDisabled(1, true);
                    }

                    // A zero cost or zero effectValue marks a skill with nothing after it, so both
                    // the upgrade row and the next-level preview are disabled.
                    if (skill.upgradeStone == 0 || skill.effectValue == 0) {
                        confirmMenu.setItemDisabled(1, true);
                        confirmMenu.setItemDisabled(2, true);
                    }

                    if ((choice = Menu.run(confirmMenu)) == 0) {
                        String detail = skill.getDetailInfo();
                        Popups.showPanel(detail, (byte)0, (byte)-1, Popups.POS_TOP);
                    } else if (choice == 1) {
                        // Upgrading pays the stones and stores effectValue in the hero's statBonus
                        // entry that slotIndices maps this row to. The row is then replaced with
                        // the skill whose id is that effectValue, showing that skill's name and
                        // its own stone cost.
                        GameWorld.itemCounts[201] -= skill.upgradeStone;
                        GameWorld.hero.statBonus[widget.slotIndices[widget.cellGrid.getSelectedIndex()]] = skill.effectValue;
                        skill = Skill.getSkill(skill.effectValue);
                        LabelValueItem upgraded = new LabelValueItem(skill.name, skill.upgradeStone, skill);
                        widget.cellGrid.setItem(widget.cellGrid.getSelectedIndex(), upgraded);
                    } else if (choice == 2) {
                        // Row 2 previews the skill that effectValue points to, without changing
                        // anything.
                        Skill current = ((LabelValueItem)widget.cellGrid.getSelectedItem()).item;
                        short nextId = current.effectValue;
                        String detail = Skill.getSkill(nextId).getDetailInfo();
                        Popups.showPanel(detail, (byte)0, (byte)-1, Popups.POS_TOP);
                    }
                }
            } else {
                BattlePanel widget = optionsPanel;
                // The row index picks the action; selected is then reused as a loop counter inside
                // the first two cases.
                int selected = widget.fileList.getSelectedIndex();
                String[][] cells;
                SaveSlotItem[] options;
                switch (selected) {
                    case 0:
                        cells = GameWorld.loadSaveSummaries();
                        options = new SaveSlotItem[cells.length];
                        // fileStatus keeps each slot's own index when a summary exists and -1
                        // otherwise, so summaries {A, null, C} give {0, -1, 2}. Empty slots still
                        // get a row built from null.
                        widget.fileStatus = new int[]{-1, -1, -1};

                        for(selected = 0; selected < cells.length; ++selected) {
                            if (cells[selected] != null) {
                                options[selected] = new SaveSlotItem(cells[selected]);
                                widget.fileStatus[selected] = selected;
                            } else {
                                options[selected] = new SaveSlotItem((String[])null);
                            }
                        }

                        // Full-canvas list whose listener is the settings tab, so its picks are
                        // handled there rather than here.
                        widget.saveMenu = new Menu(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight(), (byte)0);
                        widget.saveMenu.setAnchor((byte)0, (byte)1);
                        widget.saveMenu.setListener(widget);
                        widget.saveMenu.setHeader(Strings.settingNames[0]);
                        widget.saveMenu.addItems(options);
                        widget.saveMenu.fitToContent(false);
                        GameCanvas.canvas.pushScreen(widget.saveMenu);
                        break;
                    case 1:
                        // Same build as the previous case; only the target field and the header
                        // differ.
                        cells = GameWorld.loadSaveSummaries();
                        options = new SaveSlotItem[cells.length];
                        widget.fileStatus = new int[]{-1, -1, -1};

                        for(selected = 0; selected < cells.length; ++selected) {
                            if (cells[selected] != null) {
                                options[selected] = new SaveSlotItem(cells[selected]);
                                widget.fileStatus[selected] = selected;
                            } else {
                                options[selected] = new SaveSlotItem((String[])null);
                            }
                        }

                        widget.loadMenu = new Menu(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight(), (byte)0);
                        widget.loadMenu.setAnchor((byte)0, (byte)1);
                        widget.loadMenu.setListener(widget);
                        widget.loadMenu.setHeader(Strings.settingNames[1]);
                        widget.loadMenu.addItems(options);
                        widget.loadMenu.fitToContent(false);
                        GameCanvas.canvas.pushScreen(widget.loadMenu);
                        break;
                    case 2:
                        widget.volumeMenu = new Menu(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight(), (byte)0);
                        widget.volumeMenu.setAnchor((byte)-1, (byte)1);
                        widget.volumeMenu.setListener(widget);
                        widget.volumeMenu.setHeader(Strings.settingNames[2]);
                        // The volume row starts from the value returned by GameWorld.getMode().
                        widget.volumeMenu.addItem(new PercentBarItem("音量", GameWorld.getMode()));
                        GameCanvas.canvas.pushScreen(widget.volumeMenu);
                        break;
                    case 3:
                        widget.speedMenu = new Menu(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight(), (byte)0);
                        widget.speedMenu.setAnchor((byte)-1, (byte)1);
                        widget.speedMenu.setListener(widget);
                        widget.speedMenu.setHeader(Strings.settingNames[3]);
                        // The three speed choices carry values 4, 6 and 8, and the current value
                        // from GameWorld.getDifficulty() is passed to selectValue.
                        OptionItem speedOption = new OptionItem("移动速度", Strings.speedNames, new int[]{4, 6, 8});
                        speedOption.selectValue(GameWorld.getDifficulty());
                        widget.speedMenu.addItem(speedOption);
                        GameCanvas.canvas.pushScreen(widget.speedMenu);
                        break;
                    case 4:
                        // Any answer other than -1 confirms; the screen stack is then cleared and
                        // a new MainMenuScreen is set.
                        if (Popups.showPanel("你确定要退出游戏吗？", (byte)0, (byte)1, Popups.POS_MIDDLE) != -1) {
                            GameCanvas.canvas.clearScreens();
                            GameCanvas.canvas.setScreen(new MainMenuScreen());
                        }
                }
            }
        }

    }

    /**
     * Back action: pops this screen only for events from the panel itself.
     */
    public final void onNext(Widget source) {
        if (source == this) {
            GameCanvas.canvas.popScreen();
        }

    }

    /**
     * Selecting behaves exactly like the confirm action.
     */
    public final void onSelect(Widget source) {
        onPrevious(source);
    }

    /**
     * Claims no pointer events at all, always returning false.
     */
    public final boolean handlePointer(int x, int y) {
        return false;
    }
}
