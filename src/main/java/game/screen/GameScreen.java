package game.screen;

import app.GameCanvas;
import app.Sprite;
import app.Widget;
import app.WidgetListener;
import app.service.Checker;
import app.service.ServiceEntry;
import app.storage.StringTable;
import app.text.Menu;
import app.text.TabBar;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Widget implements WidgetListener, Runnable {

	private byte[] serviceIds = {
			19, 20, 21, 10, 11, 17, 12, 13, 14 };
	private TabBar serviceMenu;
	private Menu serviceMenuItem;
	static GameScreen instance;
	private MainMenuPanel dialog;

	long[] cooldowns = new long[6];
	long[] cooldownStarts = new long[6];
	private Image clickImage;

	boolean pendingNotice;

	private boolean loading;
	private String[] tipLines;
	private int loadedBytes;
	private int totalBytes;
	private long lastShakeTime;
	private byte shakeFrame;
	private boolean paused;
	private short[][] hitAreas;
	private int[] keyCodes;

	public GameScreen() {
		setSize(GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight());
		disableFire();
		GameWorld.viewOffsetX = (GameWorld.viewWidth = width) >> 1;
		GameWorld.viewOffsetY = (GameWorld.viewHeight = height) >> 1;
		setAnchor((byte) 3, (byte) -1);
		instance = this;
	}

	public final void init() {
		setListener(this);

		// touch areas: a 3 x 5 grid, each cell mapped to a key code below
		hitAreas = new short[15][2];
		int rowHeight = height / 5;
		int colWidth = width / 3;
		int index = 0;

		for (int row = 1; row <= 5; ++row) {
			for (int col = 1; col <= 3; ++col) {
				hitAreas[index][0] = (short) (col * colWidth);
				hitAreas[index][1] = (short) (row * rowHeight);
				++index;
			}
		}

		keyCodes = new int[] { '1', 1, '3', 4, 16, 8,
				'7', 2, '9', '*', '0', '#',
				' ', '\u0000', '@' };
		clickImage = GameCanvas.loadImage("/ui/click.png");

		GameWorld.initFlags();
		GameWorld.initInventory();
		Skill.loadSkills();

		if (Checker.getState((byte) 10) == 0) {
			GameWorld.fastMode = true;
		}

		if (Checker.getState((byte) 11) == 0) {
			GameWorld.doubleDropChance = true;
		}

		if (Checker.getState((byte) 17) == 0) {
			GameWorld.autoMove = true;
		}

		if (Checker.getState((byte) 18) == 0) {
			GameWorld.inBattle = true;
		}

		if (GameWorld.selection == -1) {
			System.out.println("new game!");
			try {
				StringTable table = new StringTable("/game.dat");
				Strings.author = table.getString("mainrole", 0);
				GameWorld.mapId = Integer.parseInt(table.getString("mainrole", 1));
				byte tileX = Byte.parseByte(table.getString("mainrole", 2));
				byte tileY = Byte.parseByte(table.getString("mainrole", 3));
				byte facing = Byte.parseByte(table.getString("mainrole", 4));
				GameWorld.loadMap(GameWorld.mapId);
				GameWorld.initWorld();
				GameWorld.clearItemKeys();
				placePlayer(tileX, tileY, facing);
				GameWorld.itemCounts[251] += 10;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			GameWorld.loadGame(GameWorld.selection);
			GameWorld.loadMap(GameWorld.mapId);
			GameWorld.initWorld();
			placePlayer((byte) GameWorld.hero.tileX, (byte) GameWorld.hero.tileY,
					(byte) GameWorld.hero.facing);
		}

		MapLoader.loadUiImages();
		GameWorld.updateHpBar();
		GameWorld.updateMpBar();
		GameWorld.updateLevelText();
		GameWorld.updateSpBar();
		GameWorld.updateExpBar();
		GameWorld.initViewBuffer();
		GameWorld.centerCameraOn(GameWorld.hero);
		MapScript.setMode((byte) 0);
		MapScript.loadScripts("/map/" + GameWorld.mapId + ".i");
		MapScript.update((byte) 0);
	}

	private static void placePlayer(byte tileX, byte tileY, byte facing) {
		if (GameWorld.hero == null) {
			GameWorld.hero = new Player(0, 0, Strings.author);
		}

		GameWorld.hero.onTurn(facing);
		GameWorld.hero.moveTo(tileX, tileY);
		GameWorld.hero.state = 0;
		GameWorld.addUnit(GameWorld.hero);
		if (GameWorld.hero.statBonus[1] == 0 && Checker.getState((byte) 19) == 0) {
			GameWorld.hero.statBonus[1] = 21;
		}

		if (GameWorld.hero.statBonus[2] == 0 && Checker.getState((byte) 20) == 0) {
			GameWorld.hero.statBonus[2] = 31;
		}

		if (GameWorld.hero.statBonus[3] == 0 && Checker.getState((byte) 21) == 0) {
			GameWorld.hero.statBonus[3] = 41;
		}
	}

	final void loadSave(int slot) {
		GameWorld.selection = (byte) slot;
		GameWorld.releaseMap();
		GameWorld.resetState();
		GameWorld.initFlags();
		GameWorld.initInventory();
		Skill.loadSkills();
		GameWorld.loadGame(GameWorld.selection);
		GameWorld.loadMap(GameWorld.mapId);
		GameWorld.initWorld();
		placePlayer((byte) GameWorld.hero.tileX, (byte) GameWorld.hero.tileY,
				(byte) GameWorld.hero.facing);
		GameWorld.updateHpBar();
		GameWorld.updateMpBar();
		GameWorld.updateLevelText();
		GameWorld.updateSpBar();
		GameWorld.updateExpBar();
		GameWorld.initViewBuffer();
		GameWorld.centerCameraOn(GameWorld.hero);
		MapScript.loadScripts("/map/" + GameWorld.mapId + ".i");
		MapScript.setMode((byte) 0);
		MapScript.update((byte) 0);
	}

	static void showMessage(String message) {
		MessageQueue.addMessage(message);
	}

	public final void handleKey(int keyCode) {
		int slot;
		short skillId;
		int cooldownIndex;
		Skill skill;
		if (GameWorld.jumpPending) {
			GameWorld.jumpPending = false;
			GameWorld.releaseMap();
			GameWorld.resetState();
			GameWorld.hero.clearMove();
			GameWorld.loadMap(GameWorld.mapId = GameWorld.jumpMap);
			GameWorld.initWorld();
			GameWorld.hero.onTurn(GameWorld.jumpDir);
			GameWorld.hero.moveTo(GameWorld.jumpX, GameWorld.jumpY);
			GameWorld.hero.state = 0;
			GameWorld.addUnit(GameWorld.hero);
			GameWorld.initViewBuffer();
			GameWorld.centerCameraOn(GameWorld.hero);
			MapScript.loadScripts("/map/" + GameWorld.mapId + ".i");
			MapScript.setMode((byte) 0);
			MapScript.update((byte) 0);
		}

		slot = 0;
		cooldownIndex = 1;

		while (true) {
			if (slot >= 4) {
				if (cooldowns[0] != 0L) {
					cooldowns[0] = 3000L
							- (System.currentTimeMillis() - cooldownStarts[0]);
					if (cooldowns[0] < 0L) {
						cooldowns[0] = 0L;
					}
				}

				if (cooldowns[5] != 0L) {
					cooldowns[5] = 3000L
							- (System.currentTimeMillis() - cooldownStarts[5]);
					if (cooldowns[5] < 0L) {
						cooldowns[5] = 0L;
					}
				}
				break;
			}

			if ((skillId = GameWorld.hero.statBonus[slot]) != 0
					&& cooldowns[cooldownIndex] != 0L) {
				skill = Skill.getSkill(skillId);
				cooldowns[cooldownIndex] = skill.cooldownMs
						- (System.currentTimeMillis() - cooldownStarts[cooldownIndex]);
				if (cooldowns[cooldownIndex] < 0L) {
					cooldowns[cooldownIndex] = 0L;
				}
			}

			++slot;
			++cooldownIndex;
		}

		if (MapScript.isRegistryEmpty()) {
			if (MapScript.mode == 0) {
				MapScript.update((byte) 0);
				keyCode = 0;
			} else if (MapScript.mode != 1) {
				MapScript.update((byte) 2);
			} else {
				MapScript.isCurrentDone();
				keyCode = 0;
			}
		} else {
			keyCode = 0;
		}

		GameWorld.updateScrollMove();
		GameWorld.notifyUnits(keyCode);
		GameWorld.updateTileAnimation();
		GameWorld.updateProjectiles();
		GameWorld.spawnPendingUnits();
		if (GameWorld.dead && GameWorld.deathTextDone) {
			GameWorld.onDeathChoice(keyCode);
		}

		if (pendingNotice) {
			GameCanvas.canvas.popScreen();
			GameCanvas.canvas.pushScreen(new MainMenuScreen());
		}

	}

	public final void run() {
		Random random = new Random();
		int tipIndex = Math.abs(random.nextInt()
				% Strings.tipTexts.length);
		Vector lines;
		GameCanvas.wrapText(lines = new Vector(), "温馨提示：\n        "
				+ Strings.tipTexts[tipIndex], width - 4);
		tipLines = new String[lines.size()];

		for (int i = 0; i < tipLines.length; ++i) {
			tipLines[i] = (String) lines.elementAt(i);
		}

		totalBytes = loadedBytes = 0;
		loading = true;

		try {
			totalBytes = MapLoader.mapStream.available();

			while (MapLoader.mapStream != null) {
				GameCanvas.canvas.flushGraphics();
				Thread.sleep(33L);
				if (MapLoader.mapStream != null) {
					loadedBytes = totalBytes - MapLoader.mapStream.available();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		totalBytes = 0;
		loading = false;
	}

	final boolean canCast(Skill skill, int slot) {
		return this.cooldowns[slot] == 0L
				&& GameWorld.hero.mp >= skill.manaCost;
	}

	final boolean canUseStarItem() {
		return this.cooldowns[0] == 0L
				&& GameWorld.itemCounts[GameWorld.settings[3]] > 0;
	}

	final boolean canUsePoundItem() {
		return this.cooldowns[5] == 0L
				&& GameWorld.itemCounts[GameWorld.settings[4]] > 0;
	}

	public final void paintSelf(Graphics g) {
		int x = 0;
		int y = 0;
		int slotX = 0;
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (loading) {
			g.setColor(16777215);
			y = 1;

			for (int line = 0; line < tipLines.length; ++line) {
				g.drawString(tipLines[line], 4, y, 20);
				y += GameCanvas.fontHeight + 1;
			}

			int total = totalBytes;
			if (total != 0) {
				int barY = height - 16;
				int barWidth = loadedBytes * width / total;
				g.setColor(8947848);
				g.fillRect(0, barY, barWidth, 16);
			}
			return;
		} else {
			GameWorld.paintMap(g);
			GameWorld.paintProjectiles(g);
			if (MessageQueue.hasMessages()) {
				MessageQueue.drawMessages(g);
			}

			if (height > 220) {
				x = 2;
				y = 2;
			}

			g.drawImage(MapLoader.mapHeadImage, x, y, 20);
			GameWorld.drawNumberString(GameWorld.levelText, MapLoader.num0Image,
					x + 12, y + 28, MapLoader.numWidth, MapLoader.numHeight,
					20, g);
			x += 22;
			y += 4;
			g.drawImage(MapLoader.attributeImages[0],
					x, y, 20);
			g.drawImage(MapLoader.grooveImage, x + 15, y, 20);
			g.setColor(16711680);
			drawBar(x + 15, y + 1, x + 15 + GameWorld.hpBar, y + 1,
					16679275, 13389625, 7086363, g);
			x += 4;
			y += 8;
			g.drawImage(MapLoader.attributeImages[1],
					x, y, 20);
			g.drawImage(MapLoader.grooveImage, x + 15, y, 20);
			g.setColor(255);
			drawBar(x + 15, y + 1, x + 15 + GameWorld.mpBar, y + 1,
					7253749, 4557258, 939413, g);
			x += 4;
			y += 8;
			g.drawImage(MapLoader.attributeImages[2],
					x, y, 20);
			g.drawImage(MapLoader.grooveImage, x + 15, y, 20);
			g.setColor(16750848);
			x += 15;
			++y;
			if (GameWorld.hero.energy == GameWorld.hero.maxHp) {
				++shakeFrame;
				if (shakeFrame > 4) {
					drawBar(x, y, x + GameWorld.spBar, y,
							16711168, 16769536, 16757760, g);
					if (shakeFrame == 8) {
						shakeFrame = 0;
					}
				}

				if (GameWorld.hero.level <= 20) {
					GameCanvas.drawText("按'0'键爆气", GameWorld.viewOffsetX,
							GameCanvas.fontHeight << 2, 16777215,
							16711680, 33, g);
				}
			} else {
				drawBar(x, y, x + GameWorld.spBar, y, 16711168,
						16769536, 16757760, g);
			}

			if (GameWorld.dialogOpen
					&& System.currentTimeMillis() - lastShakeTime >= 500L) {
				lastShakeTime = System.currentTimeMillis();
				GameWorld.hero.energy -= GameWorld.hero.maxHp / 20;
				if (GameWorld.hero.energy <= 0) {
					GameWorld.dialogOpen = false;
					GameWorld.hero.energy = 0;
				}

				GameWorld.updateSpBar();
			}

			if (height > 220) {
				x = width - 106 >> 1;
				y = (height - 2 - 7);
				g.drawImage(MapLoader.expImage, x, y, 20);
				g.setColor(16777215);
				g.fillRect(x + 12, y + 2, GameWorld.expBar, 3);
			}

			x = (width - 129 >> 1);
			y = height - 20;
			if (height > 220) {
				y -= 13;
			}

			g.drawImage(MapLoader.skillsImage, x, y, 20);
			slotX = x + 22;
			int slot = 0;

			for (int cooldownIndex = 1; slot < 4; ++slot) {
				Skill skill;
				short skillId;
				if ((skillId = GameWorld.hero.statBonus[slot]) == 0) {
					drawSkillSlot(slotX, y, 22, 22, cooldownIndex, g);
				} else {
					skill = Skill.getSkill(skillId);
					if (GameWorld.hero.mp < skill.manaCost) {
						drawSkillSlot(slotX, y, 22, 22, cooldownIndex, g);
					} else if (cooldowns[cooldownIndex] != 0L) {
						drawSkillSlot(
								slotX,
								y,
								(int) (cooldowns[cooldownIndex] * 10000L
										* 22L / skill.cooldownMs) / 10000,
								22, cooldownIndex, g);
					}
				}

				slotX += 22;
				++cooldownIndex;
			}

			if (GameWorld.itemCounts[GameWorld.settings[3]] != 0) {
				if (cooldowns[0] != 0L) {
					drawSkillSlot(x, y, (int) (cooldowns[0]
									* 10000L * 22L / 3000L) / 10000,
							22, 0, g);
				}
			} else {
				drawSkillSlot(x, y, 22, 22, 0, g);
			}

			x += 110;
			if (GameWorld.itemCounts[GameWorld.settings[4]] != 0) {
				if (cooldowns[5] != 0L) {
					drawSkillSlot(x, y, (int) (cooldowns[5]
									* 10000L * 22L / 3000L) / 10000,
							22, 5, g);
				}
			} else {
				drawSkillSlot(x, y, 22, 22, 5, g);
			}

			g.setClip(0, 0, width, height);
			if (GameWorld.pendingTarget != null) {
				int boxWidth = width >> 1;
				int boxHeight = GameCanvas.fontHeight + 7;
				int boxX = width - boxWidth;
				g.setColor(16772272);
				g.fillRect(boxX, 1, boxWidth, boxHeight);
				g.setColor(7298614);
				g.drawRect(boxX, 1, boxWidth - 1, boxHeight - 1);
				drawBar(boxX + 2, 3, boxX + 2 + GameWorld.pendingTarget.moveRange, 3, 16679275,
						13389625, 7086363, g);
				g.setColor(5981466);
				g.drawString(GameWorld.pendingTarget.name, boxX + (boxWidth >> 1), 6, 17);
				if (System.currentTimeMillis() - GameWorld.pendingTargetTime >= 5000L) {
					GameWorld.pendingTarget = null;
				}
			}

			g.drawImage(clickImage, width, height, 40);
			GameWorld.paintEffects(g);
			if (GameWorld.dead) {
				GameWorld.drawDeathText(g);
			}

			if (GameWorld.showingMapName) {
				GameWorld.paintMapName(g);
			}

		}
	}

	private static void drawBar(int x1, int y1, int x2, int y2, int topColor,
			int middleColor, int bottomColor, Graphics g) {
		g.setColor(topColor);
		g.drawLine(x1, y1, x2, y2);
		g.setColor(middleColor);
		g.drawLine(x1, y1 + 1, x2, y2 + 1);
		g.setColor(bottomColor);
		g.drawLine(x1, y1 + 2, x2, y2 + 2);
	}

	private static void drawSkillSlot(int x, int y, int clipWidth, int clipHeight,
			int index, Graphics g) {
		g.setClip(x, y, clipWidth, 22);
		g.drawImage(MapLoader.skillsGrayImages[index], x, y, 20);
	}

	public final void onPrevious(Widget widget) {
		if (widget == GameWorld.talkText) {
			GameWorld.talkText.nextPage();
			if (GameWorld.talkText.isLastPage()) {
				GameWorld.hideTalk();
				GameCanvas.canvas.popScreen();
			}
			return;
		} else if (widget == this) {
			if (!MapScript.isRunning() && !GameWorld.dead) {
				dialog = new MainMenuPanel();
				GameCanvas.canvas.pushScreen(dialog);
				dialog.init();
			}
			return;
		} else if (widget != dialog && widget == serviceMenu) {
			byte result;
			byte serviceId = (byte) serviceMenuItem.getSelectedValue();
			ServiceEntry entry = (ServiceEntry) Checker.serviceEntries
					.get(new Byte(serviceId));
			if ((result = Checker.check(entry.code, GameCanvas.canvas.midlet)) == 2) {
				switch (serviceId) {
				case 10:
					GameWorld.fastMode = true;
					serviceMenuItem
							.removeItem(serviceMenuItem.getSelectedIndex());
					return;
				case 11:
					GameWorld.doubleDropChance = true;
					serviceMenuItem
							.removeItem(serviceMenuItem.getSelectedIndex());
					return;
				case 12:
					GameWorld.itemCounts[0] += 10000;
					return;
				case 13:
					GameWorld.itemCounts[201] += 100;
					return;
				case 14:
					GameWorld.hero.addExperience(GameWorld.hero
							.getExpRequired());
					GameWorld.hero.addExperience(GameWorld.hero
							.getExpRequired());
					GameWorld.hero.addExperience(GameWorld.hero
							.getExpRequired());
					return;
				case 15:
				default:
					break;
				case 16:
					GameWorld.itemCounts[251] += 50;
					return;
				case 17:
					GameWorld.autoMove = true;
					serviceMenuItem
							.removeItem(serviceMenuItem.getSelectedIndex());
					return;
				case 18:
					GameWorld.inBattle = true;
					serviceMenuItem
							.removeItem(serviceMenuItem.getSelectedIndex());
					break;
				case 19:
					GameWorld.hero.statBonus[1] = 21;
					serviceMenuItem
							.removeItem(serviceMenuItem.getSelectedIndex());
					return;
				case 20:
					GameWorld.hero.statBonus[2] = 31;
					serviceMenuItem
							.removeItem(serviceMenuItem.getSelectedIndex());
					return;
				case 21:
					GameWorld.hero.statBonus[3] = 41;
					serviceMenuItem
							.removeItem(serviceMenuItem.getSelectedIndex());
					return;
				}
			}

		}
	}

	public final void onNext(Widget widget) {
		if (widget == this) {
			if (!GameWorld.dead) {
				serviceMenu = new TabBar();
				serviceMenuItem = new Menu(0, 0, 0, 0, (byte) 1);
				serviceMenu.addTab("增值服务", serviceMenuItem);
				serviceMenu.setListener(this);
				serviceMenu.setAnchor((byte) 0, (byte) 1);
				GameCanvas.canvas.pushScreen(serviceMenu);

				for (int i = 0; i < serviceIds.length; ++i) {
					byte serviceId = serviceIds[i];
					boolean show = false;
					if (serviceId == 10 || serviceId == 11 || serviceId == 17 || serviceId == 18) {
						if (Checker.getState(serviceId) > 0) {
							show = true;
						}
					} else if (serviceId == 19 || serviceId == 20 || serviceId == 21) {
						if (Checker.getState(serviceId) > 0) {
							show = true;
						}
					} else if (serviceId != 14 || GameWorld.hero.level < 60) {
						show = true;
					}

					if (show) {
						serviceMenuItem
								.addItem(Checker.getMenuItem(serviceId));
						serviceMenuItem.addValue(serviceId);
					}
				}
			}
		} else if (widget == serviceMenu) {
			serviceMenu = null;
			serviceMenuItem = null;
			GameCanvas.canvas.popScreen();
		}
	}

	public final void onSelect(Widget widget) {
		onPrevious(widget);
	}

	public final void update() {
		if (!paused) {
			return;
		}
		paused = false;
	}

	public final void stop() {
		if (!paused) {
			paused = true;
		}
	}

	public final boolean handlePointer(int x, int y) {
		for (int area = 0; area < 15; ++area) {
			if (x < hitAreas[area][0] && y < hitAreas[area][1]) {
				if (area == 14) {
					onNext(this);
					return true;
				}

				if (area == 12) {
					onPrevious(this);
					return true;
				}

				GameCanvas.canvas.pressedKey = keyCodes[area];
				return true;
			}
		}

		return false;
	}

	public final void start() {
		GameWorld.stopSound();
		GameWorld.hero = null;
		Sprite.clearCache();
		MapLoader.unloadUiImages();
		GameWorld.releaseMap();
		GameWorld.resetState();
	}

	// paid services offered in the in-game service menu
	static {
		Checker.register((byte) 10, (byte) 2, "开通永久双倍经验",
				"是否觉得升级太慢？获得永久双倍经验,体验经验飙升的快感吧!发送#time条短信秘籍，(#onetimemoney元/条，共需#money元，不含通信费)即可获得，是否发送?（客服电话：#phone）");
		Checker.register((byte) 11, (byte) 2, "双倍物品掉落概率",
				"物品掉落概率太低？发送#time条短信秘籍，(#onetimemoney元/条，共需#money元，不含通信费）即可使您的钱包鼓鼓的，是否发送?（客服电话：#phone）");
		Checker.register((byte) 12, (byte) 2, "获得10000两游戏币",
				"获得10000两游戏币体验游戏中更多道具魅力,发送#time条短信秘籍，(#onetimemoney元/条，共需#money元，不含通信费）即可获得，是否发送?（客服电话：#phone）");
		Checker.register((byte) 13, (byte) 2, "获得100个三军石",
				"获得\"100个三军石\",升级超炫的技能 发送#time条短信秘籍，(#onetimemoney元/条，共需#money元，不含通信费）即可获得，是否发送?（客服电话：#phone）");
		Checker.register((byte) 14, (byte) 2, "连升3级",
				"不喜欢练级？（发送#time条短信秘籍，#onetimemoney元每条，共需#money元，不含通信费），您的主角等级将瞬间升3级，多爽快啊！是否发送?（客服电话：#phone）");
		Checker.register((byte) 15, (byte) 2, "死亡复活",
				"还有希望！（发送#time条短信秘籍，#onetimemoney元每条，共需#money元，不含通信费）您将死亡复活，并送5个大补药，且马上升1级以应付下面的挑战！是否发送?（客服电话：#phone）");
		Checker.register((byte) 16, (byte) 2, "获得50个宝箱钥匙",
				"获得50个宝箱钥匙，开启游戏中更多宝箱，获得更多道具（发送#time条短信秘籍，#onetimemoney元每条，共需#money元，不含通信费）是否发送?（客服电话：#phone）");
		Checker.register((byte) 17, (byte) 2, "取消等级限制",
				"取消等级限制，角色最高可修炼到60级（发送#time条短信秘籍，#onetimemoney元每条，共需#money元，不含通信费）是否发送?（客服电话：#phone）");
		Checker.register((byte) 18, (byte) 2, "附属装备开通",
				"开通附属装备，可装备更多道具，获得更强大的角色（发送#time条短信秘籍，#onetimemoney元每条，共需#money元，不含通信费）是否发送?（客服电话：#phone）");
		Checker.register((byte) 19, (byte) 2, "学习技能“子龙降世”",
				"能震晕周围所有近身敌人的技能（发送#time条短信秘籍，#onetimemoney元每条，共需#money元，不含通信费）即可学会，是否发送?（客服电话：#phone）");
		Checker.register((byte) 20, (byte) 2, "学习技能“横扫千军”",
				"赵云那无敌的龙卷风般的魔鬼一样的技能（发送#time条短信秘籍，#onetimemoney元每条，共需#money元，不含通信费）即可学会，是否发送?（客服电话：#phone）");
		Checker.register((byte) 21, (byte) 2, "学习技能“三国战神”",
				"空中抡抢后落地震翻周围所有近身敌人（发送#time条短信秘籍，#onetimemoney元每条，共需#money元，不含通信费）即可学会，是否发送?（客服电话：#phone）");
		Checker.setPhone("010-12345678");
	}
}
