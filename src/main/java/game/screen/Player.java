/*
 * Drives the hero unit: builds it fresh or from a save stream, loads its 50 pose sprites, and runs
 * its per-tick state machine from the pressed key. onSelect is the tick entry; in state 0 it turns
 * into steps, pickups, combo hits, skill casts and item use, and states 7, 12, 16, 64 and 80 play
 * the animation begun there. startAttack and the combo branch switch to state 7, where frames
 * advance on a frameDuration timer and every frame scans the on-screen unit grid for hits.
 * addExperience handles level-ups and the paid level-cap prompt, and save writes the same field
 * order that the stream constructor reads back.
 */
package game.screen;

import app.GameCanvas;
import app.Sprite;
import app.service.Checker;
import app.text.Popups;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * 本类用于保存游戏的主角
 *
 */
public final class Player extends Unit {

	/**
	 * Index of the next melee combo hit (0 to 4); it picks poses 24, 28, 32 or 36 and is reset
	 * after 1000 ms without a hit or when the fourth hit ends.
	 */
	private byte comboStep;
	private long lastComboTime;

	/**
	 * Skill slot (0 to 3) of the cast now playing, read in state 7 to choose lunges, shake frames
	 * and rear hits.
	 */
	private int skillSlot;
	/**
	 * Progress through the free chain begun by key 0: slots 1, 2 and 3 are cast back to back, then
	 * it returns to 0.
	 */
	private byte chainCount;

	private int expSincePrompt = 200;

	/**
	 * Skill passed to receiveAttack for the current hits; null means a plain combo hit.
	 */
	private Skill pendingSkill;

	/**
	 * Milliseconds per animation frame in state 7: 80 for combo hits, 60 for slot 0, 120 for the
	 * other skills.
	 */
	private long frameDuration;

	/**
	 * Counts ticks of the death blink: invisible while above 8, wrapped back to 0 and visible
	 * again at 16.
	 */
	private byte blinkTicks;

	private boolean targetSetThisTick;

	public Player(int x, int y, String name) {
		// loadPoses must run before onTurn, which indexes poses; statBonus is allocated before
		// applyStatBonus fills it with level 1 stats.
		super(0, 0, (byte) 0, name);
		loadPoses();
		onTurn(1);
		moveTo(x, y);
		speed = GameWorld.settings[2];
		statBonus = new short[4];
		applyStatBonus(GameWorld.loadRoleStats(0, 1));
	}

	/**
	 * Reads the same field sequence that save writes, so both must be changed together; the
	 * discarded shorts match the zeros save writes.
	 */
	public Player(DataInputStream in) throws IOException {
		id = in.readByte();
		team = in.readByte();
		name = in.readUTF();
		level = in.readByte();
		moveStep = in.readByte();
		maxHp = in.readShort();
		hp = in.readShort();
		maxMp = in.readShort();
		mp = in.readShort();
		attack = in.readShort();
		defense = in.readShort();
		energy = in.readShort();
		// Three shorts after energy and one after agility are skipped to stay aligned with the
		// stream.
		in.readShort();
		in.readShort();
		in.readShort();
		agility = in.readShort();
		in.readShort();
		exp = in.readShort();
		tileX = in.readByte();
		tileY = in.readByte();
		facing = in.readByte();
		ownerId = in.readByte();
		// The path target starts at the loaded tile so no step is pending after loading.
		pathX = tileX;
		pathY = tileY;
		statBonus = new short[4];
		for (int i = 0; i < statBonus.length; ++i) {
			statBonus[i] = in.readShort();
		}
		speed = GameWorld.settings[2];
		// Sprite names are built from team, so poses can only be loaded after team has been read.
		loadPoses();
	}

	/**
	 * Poses 0 to 3 are one per facing; a mirrored unit shows the reversed direction's pose
	 * instead.
	 */
	public final void onTurn(int newFacing) {
		facing = newFacing;
		if (mirrored) {
			currentPose = poses[GameWorld.reverseDirection(newFacing)];
		} else {
			currentPose = poses[newFacing];
		}
		frame = 1;
		interrupted = false;
	}

	/**
	 * The exp field holds the experience left over toward the next level, capped at 30000 so the
	 * cast to short cannot overflow; at level 60 it is set to zero and further calls return at
	 * once.
	 */
	public final void addExperience(int expAmount) {
		if (level == 60) {
			return;
		}
		// Example: at level 20 with autoMove off, maxLevel stays 20 unless the unlock succeeds, so
		// the loop adds no level and the surplus is kept, clamped to 30000.
		int totalExp = exp + expAmount;
		boolean levelUp = false;
		int maxLevel = 60;
		if (!GameWorld.autoMove) {
			maxLevel = 20;
		}
		// expSincePrompt counts the experience gained since the unlock prompt was last shown; it starts
		// at 200 so the first call that reaches the cap shows the prompt right away.
		expSincePrompt += expAmount;
		// at the free level cap, ask (at most every 200 points) whether to unlock level 60
		if (level >= maxLevel && expSincePrompt >= 200 && !GameWorld.autoMove) {
			expSincePrompt = 0;
			if (Popups
					.showPanel("人物等级已经达到了20级，最高级为60级，是否要开通等级上限到60级？（以后不会要求再收费！！！）",
							(byte) 0, (byte) 1, Popups.POS_FULL) != -1
					&& Checker.check((byte) 17,
							GameCanvas.canvas.midlet) == 2) {
				maxLevel = 60;
				GameWorld.autoMove = true;
			}
		}
		// Several levels can be gained in one call, each subtracting that level's requirement
		// before level is raised.
		while (totalExp >= getExpRequired() && level < maxLevel) {
			totalExp -= getExpRequired();
			++level;
			applyStatBonus(GameWorld.loadRoleStats(0, level));
			levelUp = true;
		}
		if (level == 60) {
			totalExp = 0;
		}
		if (totalExp > 30000) {
			totalExp = 30000;
		}
		exp = (short) totalExp;
		// The HUD bars are refreshed only after a level change, because applyStatBonus has changed
		// the stats they show.
		if (levelUp) {
			GameWorld.updateLevelText();
			GameWorld.updateMpBar();
			GameWorld.updateHpBar();
			GameWorld.updateSpBar();
			addFloatText((byte) 2, 0);
		}
		GameWorld.updateExpBar();
	}

	public final void moveTo(int x, int y) {
		tileX = x;
		tileY = y;
		// Tiles are 24 pixels; pixelX is the tile centre and pixelY its top edge, e.g. tile (3, 2)
		// gives (84, 48).
		pixelX = x * 24 + 24 / 2;
		pixelY = y * 24;
	}

	private void setAnimation(byte poseId) {
		// Poses 48 and 49 have no per-facing variants; every other id is a group base to which
		// facing 0 to 3 is added.
		if (poseId == 48 || poseId == 49) {
			currentPose = poses[poseId];
		} else {
			currentPose = poses[poseId + facing];
		}
		frame = 0;
		hitting = false;
	}

	/**
	 * statBonus holds one skill id per slot, and 0 marks an empty slot unless free is set; a free
	 * cast skips the canCast check and the MP cost. Slot n uses cooldown index n + 1, which
	 * canCast is also given.
	 */
	private void startAttack(int slot, boolean free) {
		if (!free && statBonus[slot] == 0) {
			return;
		}
		Skill skill = Skill.getSkill(statBonus[slot]);
		if (slot == 0) {
			if (free || GameScreen.instance.canCast(skill, 1)) {
				// When no skill is found for the id, a fixed fallback id is used so cooldownMs and
				// the hit data are never read from null.
				if (skill == null) {
					skill = Skill.getSkill((short) 11);
				}
				frameDuration = 60L;
				setAnimation((byte) 40);
				GameScreen.instance.cooldownStarts[1] = System
						.currentTimeMillis();
				GameScreen.instance.cooldowns[1] = skill.cooldownMs;
				if (!free) {
					mp -= skill.manaCost;
				}
			} else {
				return;
			}
		} else if (slot == 1) {
			if (free || GameScreen.instance.canCast(skill, 2)) {
				if (skill == null) {
					skill = Skill.getSkill((short) 21);
				}
				frameDuration = 120L;
				setAnimation((byte) 44);
				GameScreen.instance.cooldownStarts[2] = System
						.currentTimeMillis();
				GameScreen.instance.cooldowns[2] = skill.cooldownMs;
				if (!free) {
					mp -= skill.manaCost;
				}
			} else {
				return;
			}
		} else if (slot == 2) {
			if (free || GameScreen.instance.canCast(skill, 3)) {
				if (skill == null) {
					skill = Skill.getSkill((short) 31);
				}
				frameDuration = 120L;
				setAnimation((byte) 48);
				GameScreen.instance.cooldownStarts[3] = System
						.currentTimeMillis();
				GameScreen.instance.cooldowns[3] = skill.cooldownMs;
				if (!free) {
					mp -= skill.manaCost;
				}
			} else {
				return;
			}
		} else if (slot == 3) {
			if (free || GameScreen.instance.canCast(skill, 4)) {
				if (skill == null) {
					skill = Skill.getSkill((short) 41);
				}
				frameDuration = 120L;
				setAnimation((byte) 49);
				GameScreen.instance.cooldownStarts[4] = System
						.currentTimeMillis();
				GameScreen.instance.cooldowns[4] = skill.cooldownMs;
				if (!free) {
					mp -= skill.manaCost;
				}
			} else {
				return;
			}
		}
		// Shared tail: the MP bar is refreshed even for free casts, and stunned marks a skill
		// animation rather than a combo hit in state 7.
		GameWorld.updateMpBar();
		pendingSkill = skill;
		skillSlot = slot;
		state = 7;
		stunned = true;
	}

	/**
	 * Called once per tick with the current key code; the comboStep timeout and the pending step
	 * or hit animation run before the state switch, whatever the state.
	 */
	public final void onSelect(int key) {
		if (comboStep != 0) {
			long elapsed = System.currentTimeMillis() - lastComboTime;
			if (elapsed > 1000L) {
				comboStep = 0;
			}
		}
		if (stepping) {
			advanceMove();
		}
		if (hitting) {
			advanceFrame();
			if (frame == currentPose.animationCount) {
				frame = 0;
				startIdle();
				comboStep = 0;
			}
		}
		// A saved pose switches the unit to walking (state 1, pose facing + 4), except while it is
		// in state 12 or 64.
		if (hasSavedPose && state != 64 && state != 12) {
			facing = savedPose;
			state = 1;
			currentPose = poses[facing + 4];
			hasSavedPose = false;
			frame = 1;
			interrupted = false;
		}
		switch (state) {
		case 0:
			// Queued commands, outbox first, take the whole tick before any input is read.
			if (!outbox.isEmpty()) {
				executeCommand(outbox);
				break;
			}
			if (!inbox.isEmpty()) {
				executeCommand(inbox);
				break;
			}
			if (MapScript.isRegistered("role" + id)) {
				MapScript.unregisterEntry("role" + id);
				break;
			}
			if (!interrupted) {
				// Keys 1, 2, 4 and 8 map to facings 0 to 3: a key first turns the unit, and a
				// second press while already facing that way steps if the tile is free.
				if (key == 1) {
					if (MapScript.isRunning()) {
						return;
					}
					if (facing == 0
							&& GameWorld.canMove(tileX, tileY, 0, false)) {
						startStep(speed, 0);
						moving = true;
						updateMovement();
					} else {
						onTurn(0);
					}
				} else if (key == 2) {
					if (MapScript.isRunning()) {
						return;
					}
					if (facing == 1
							&& GameWorld.canMove(tileX, tileY, 1, false)) {
						startStep(speed, 1);
						moving = true;
						updateMovement();
					} else {
						onTurn(1);
					}
				} else if (key == 4) {
					if (MapScript.isRunning()) {
						return;
					}
					if (facing == 2
							&& GameWorld.canMove(tileX, tileY, 2, false)) {
						startStep(speed, 2);
						moving = true;
						updateMovement();
					} else {
						onTurn(2);
					}
				} else if (key == 8) {
					if (MapScript.isRunning()) {
						return;
					}
					if (facing == 3
							&& GameWorld.canMove(tileX, tileY, 3, false)) {
						startStep(speed, 3);
						moving = true;
						updateMovement();
					} else {
						onTurn(3);
					}
				} else if (key == 16) {
					if (MapScript.isRunning()) {
						return;
					}
					// Picking up an item ends the tick's action; resetKeys stops a held key from
					// repeating it.
					Unit talker = GameWorld.findTalkerAt(tileX, tileY);
					if (talker != null) {
						SpriteEffect item = (SpriteEffect) talker;
						GameWorld.addItem(item.item.itemId, 1);
						GameWorld.removeUnit(talker);
						GameScreen
								.showMessage(new StringBuffer().append("获得")
										.append(item.item.name).toString());
						GameCanvas.canvas.resetKeys();
					} else {
						if (MapScript.mode != 1) {
							MapScript.setMode((byte) 1);
							// The attack is only made when MapScript.loadNextMap returns false and
							// tryBuyKey does not consume the press.
							if (!MapScript.loadNextMap()) {
								MapScript.finishAll();
								if (GameWorld.tryBuyKey()) {
									return;
								}
								byte[] neighbor = getAdjacentTiles();
								if (neighbor[0] != -1
										&& (neighbor[0] == -1 || GameWorld.units[neighbor[1]][neighbor[0]] == null)) {
									// The neighbours are tried in facing order 0, 1, 2, 3, and the
									// first occupied tile sets the facing and the pending target.
									if (tileY > 0
											&& GameWorld.units[tileY - 1][tileX] != null) {
										onTurn(0);
										talker = GameWorld.units[tileY - 1][tileX];
									} else if (tileY < GameWorld.mapHeight - 1
											&& GameWorld.units[tileY + 1][tileX] != null) {
										onTurn(1);
										talker = GameWorld.units[tileY + 1][tileX];
									} else if (tileX > 0
											&& GameWorld.units[tileY][tileX - 1] != null) {
										onTurn(2);
										talker = GameWorld.units[tileY][tileX - 1];
									} else if (tileX < GameWorld.mapWidth - 1
											&& GameWorld.units[tileY][tileX + 1] != null) {
										onTurn(3);
										talker = GameWorld.units[tileY][tileX + 1];
									}
									if (talker != null) {
										GameWorld.setPendingTarget(talker,
												false);
										targetSetThisTick = true;
									}
								}
								// At comboStep 4 no new pose is set, but comboStep cannot be 4
								// here because the fourth hit's animation resets it when it ends.
								if (comboStep == 0) {
									setAnimation((byte) 24);
								} else if (comboStep == 1) {
									setAnimation((byte) 28);
								} else if (comboStep == 2) {
									setAnimation((byte) 32);
								} else if (comboStep == 3) {
									setAnimation((byte) 36);
								}
								frameDuration = 80L;
								++comboStep;
								lastComboTime = System
										.currentTimeMillis();
								state = 7;
							}
						}
					}
				// keys '1', '3', '7' and '9' cast the four skills
				} else if (key == Canvas.KEY_NUM1) {
					if (MapScript.isRunning()) {
						return;
					}
					startAttack(0, false);
				} else if (key == Canvas.KEY_NUM3) {
					if (MapScript.isRunning()) {
						return;
					}
					startAttack(1, false);
				} else if (key == Canvas.KEY_NUM7) {
					if (MapScript.isRunning()) {
						return;
					}
					startAttack(2, false);
				} else if (key == Canvas.KEY_NUM9) {
					if (MapScript.isRunning()) {
						return;
					}
					startAttack(3, false);
				} else if (key == Canvas.KEY_STAR) {
					// The star item restores its minDamage as HP and its maxDamage, if nonzero, as
					// MP, then starts the 3000 ms cooldown in slot 0.
					if (GameScreen.instance.canUseStarItem()) {
						ItemData item = ItemData
								.getById(GameWorld.settings[3]);
						this.gainHp(item.minDamage);
						GameWorld.updateHpBar();
						if (item.maxDamage != 0) {
							this.gainMp(item.maxDamage);
							GameWorld.updateMpBar();
						}
						GameWorld.itemCounts[item.itemId]--;
						GameScreen.instance.cooldowns[0] = 3000L;
						GameScreen.instance.cooldownStarts[0] = System
								.currentTimeMillis();
					}
					GameCanvas.canvas.resetKeys();
				} else if (key == Canvas.KEY_POUND) {
					// The pound item restores only MP (maxDamage) and uses cooldown slot 5.
					if (GameScreen.instance.canUsePoundItem()) {
						ItemData item = ItemData
								.getById(GameWorld.settings[4]);
						this.gainMp(item.maxDamage);
						GameWorld.updateMpBar();
						GameWorld.itemCounts[item.itemId]--;
						GameScreen.instance.cooldowns[5] = 3000L;
						GameScreen.instance.cooldownStarts[5] = System
								.currentTimeMillis();
					}
					GameCanvas.canvas.resetKeys();
				} else if (key == Canvas.KEY_NUM0) {
					if (MapScript.isRunning()) {
						return;
					}
					// Only allowed when energy equals maxHp; it casts slot 1 free and sets
					// chainCount to begin the chain.
					if (energy == maxHp) {
						GameWorld.dialogOpen = true;
						startAttack(1, true);
						++chainCount;
					}
				} else if (!idle) {
					idle = true;
					onTurn(facing);
				} else {
					advanceFrameSlow();
				}
			}
			break;
		case 1:
			updateMovement();
			break;
		case 7:
			if (stunned) {
				// The slot 0 skill lunges at frame 3; during the slot 2 skill the direction keys
				// move the unit one tile while frame is below 28.
				if (skillSlot == 0 && frame == 3) {
					startMove(facing, 6, 12, true, true);
				} else if (skillSlot == 2 && frame < 28 && !stepping) {
					if (key == 1) {
						startMove(0, 1, 4, true, false);
					} else if (key == 2) {
						startMove(1, 1, 4, true, false);
					} else if (key == 4) {
						startMove(2, 1, 4, true, false);
					} else if (key == 8) {
						startMove(3, 1, 4, true, false);
					}
				}
			} else if (comboStep == 4 && frame == 3) {
				startMove(facing, 1, 6, true, true);
			}

			// Frames advance by wall-clock time, not per tick; ticks between frame changes return
			// early and do no hit checks.
			long now = System.currentTimeMillis();
			boolean shouldAdvance = false;
			if (now - lastTickTime >= this.frameDuration) {
				lastTickTime = now;
				++frame;
				shouldAdvance = true;
			}
			if (!shouldAdvance) {
				return;
			}
			if (frame == currentPose.animationCount) {
				// Chain example: key 0 casts slot 1 and sets chainCount 1; its end casts slot 2
				// (count 2), then slot 3 (count 3, reset to 0); the end of that one returns to
				// idle.
				if (chainCount > 0) {
					startAttack(chainCount + 1, true);
					++chainCount;

				} else {
					onTurn(facing);
					state = 0;
					if (comboStep == 4) {
						comboStep = 0;
					}
					stunned = false;
					pendingSkill = null;
					return;
				}
				if (chainCount == 3) {
					chainCount = 0;
				}
				return;
			}
			// Skills in slots 1 and 3 shake the screen four frames before their last frame.
			if (stunned && frame == currentPose.animationCount - 4
					&& (skillSlot == 1 || skillSlot == 3)) {
				GameWorld.startShake();
			}
			Unit other;
			boolean hitResult = false;
			boolean rear = false;
			// Hits count as rear hits for slot 3 from frame 6 on, and for the fourth combo hit.
			if (pendingSkill != null) {
				if (skillSlot == 0) {
				} else if (skillSlot == 3 && frame >= 6) {
					rear = true;
				}
			} else if (comboStep == 4) {
				rear = true;
			}
			// Only the camera's view window is scanned, clipped to the map on both sides, so units
			// off screen are never hit.
			for (int row = GameWorld.cameraRow; row < GameWorld.cameraRow
					+ GameWorld.viewRows
					&& row < GameWorld.mapHeight; ++row) {
				if (row >= 0) {
					for (int col = GameWorld.cameraCol; col < GameWorld.cameraCol
							+ GameWorld.viewCols
							&& col < GameWorld.mapWidth; ++col) {
						if (col >= 0
								&& (other = GameWorld.units[row][col]) != null
								&& isCollidingWith(other)) {
							// Kinds 5 and 6 outside states 8 and 12 are hit with direction 0 and
							// no rear flag; of the rest only kinds 2 and 7 are hit, with their
							// position relative to this unit.
							if (other.kind != 5 && other.kind != 6
									|| other.state == 8 || other.state == 12) {
								if (other.kind == 2 || other.kind == 7) {
									hitResult = other.receiveAttack(this,
											GameWorld.compareUnitPos(other,
													this), pendingSkill, rear);
								}
							} else {
								hitResult = other.receiveAttack(this, 0,
										pendingSkill, false);
							}
							// Only the first unit hit in a tick becomes the pending target;
							// targetSetThisTick is cleared at the end of each tick.
							if (hitResult && !targetSetThisTick) {
								GameWorld.setPendingTarget(other, true);
								targetSetThisTick = true;
							}
						}
					}
				}
			}
			break;
		case 12:
			advanceFrame();
			// State 12 moves to 64 one frame before the pose ends and records when, for the delays
			// in state 64.
			if (frame == currentPose.animationCount - 1) {
				state = 64;
				lastFrameTime = System.currentTimeMillis();
			}
			break;
		case 16:
			advanceFrame();
			if (frame == currentPose.animationCount) {
				state = 0;
				onTurn(facing);
			}
			break;
		case 64:
			// From 500 ms after entering state 64: with HP left the unit guards; at 0 HP it blinks
			// until 2000 ms, then is removed and the death screen starts.
			if (System.currentTimeMillis() - lastFrameTime >= 500L) {
				if (hp == 0) {
					now = System.currentTimeMillis();
					if (now - lastFrameTime >= 2000L) {
						GameWorld.removeUnit(this);
						GameWorld.startDeathScreen();
						return;
					}
					++blinkTicks;
					if (blinkTicks > 8) {
						visible = false;
						if (blinkTicks >= 16) {
							visible = true;
							blinkTicks = 0;
						}
					}
				} else {
					startGuard();
					comboStep = 0;
				}
				return;
			}
			break;
		case 80:
			advanceFrame();
			// State 80 ends with interrupted set, so idle input is ignored until something clears
			// it.
			if (frame == currentPose.animationCount - 1) {
				state = 0;
				interrupted = true;
			}
		}
		targetSetThisTick = false;
	}

	/**
	 * Field order and widths must match the stream constructor; the four zero shorts keep slots
	 * that are read and discarded.
	 */
	public final void save(DataOutputStream out) throws IOException {
		out.writeByte(id);
		out.writeByte(team);
		out.writeUTF(name);
		out.writeByte(level);
		out.writeByte(moveStep);
		out.writeShort(maxHp);
		out.writeShort(hp);
		out.writeShort(maxMp);
		out.writeShort(mp);
		out.writeShort(attack);
		out.writeShort(defense);
		out.writeShort(energy);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(agility);
		out.writeShort(0);
		out.writeShort(exp);
		out.writeByte(tileX);
		out.writeByte(tileY);
		out.writeByte(facing);
		out.writeByte(ownerId);
		for (int i = 0; i < statBonus.length; ++i) {
			out.writeShort(statBonus[i]);
		}
	}

	/**
	 * Poses 0 to 7 are two groups of four, then eleven groups of four fill 8 to 47, and 48 and 49
	 * are single sprites; that makes 50 entries, matching the array size.
	 */
	private void loadPoses() {
		int idx = 0;
		poses = new Sprite[50];
		Sprite.load(new StringBuffer().append("r").append(team).toString(),
				null, false);
		poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
				.append(team).append("_").append(0).toString(), false);
		poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
				.append(team).append("_").append(1).toString(), false);
		poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
				.append(team).append("_").append(2).toString(), false);
		// Each fourth pose in a group is a flipped copy of the group's third, since no separate
		// sprite is loaded for it.
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_").append(3).toString(), poses[2], 2,
				false, false);
		poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
				.append(team).append("_").append(4).toString(), false);
		poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
				.append(team).append("_").append(5).toString(), false);
		poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
				.append(team).append("_").append(6).toString(), false);
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_").append(7).toString(), poses[6], 2,
				false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite
					.getSprite(new StringBuffer().append("r").append(team)
							.append("_").append(8).append("_").append(j)
							.toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_8_").append(3).toString(), poses[10], 2,
				false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite
					.getSprite(new StringBuffer().append("r").append(team)
							.append("_").append(9).append("_").append(j)
							.toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_9_").append(3).toString(), poses[14], 2,
				false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite
					.getSprite(new StringBuffer().append("r").append(team)
							.append("_").append(10).append("_").append(j)
							.toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_10_").append(3).toString(), poses[18], 2,
				false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite
					.getSprite(new StringBuffer().append("r").append(team)
							.append("_").append(11).append("_").append(j)
							.toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_11_").append(3).toString(), poses[22], 2,
				false, false);
		// Groups 24 to 39 are the four combo hits, each named with a second suffix 0 to 3.
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
					.append(team).append("_").append(12).append("_").append(j)
					.append("_").append(0).toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_12_").append(3).append("_")
				.append(0).toString(), poses[26], 2, false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
					.append(team).append("_").append(12).append("_").append(j)
					.append("_").append(1).toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_12_").append(3).append("_")
				.append(1).toString(), poses[30], 2, false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
					.append(team).append("_").append(12).append("_").append(j)
					.append("_").append(2).toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_12_").append(3).append("_")
				.append(2).toString(), poses[34], 2, false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
					.append(team).append("_").append(12).append("_").append(j)
					.append("_").append(3).toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_12_").append(3).append("_")
				.append(3).toString(), poses[38], 2, false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite
					.getSprite(new StringBuffer().append("r").append(team)
							.append("_").append(13).append("_").append(j)
							.toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_13_").append(3).toString(), poses[42], 2,
				false, false);
		for (int j = 0; j < 3; ++j) {
			poses[idx++] = Sprite
					.getSprite(new StringBuffer().append("r").append(team)
							.append("_").append(14).append("_").append(j)
							.toString(), false);
		}
		poses[idx++] = Sprite.createFlipped(new StringBuffer().append("r")
				.append(team).append("_14_").append(3).toString(), poses[46], 2,
				false, false);
		// Poses 48 and 49 are used only by the slot 2 and slot 3 skills, which is why setAnimation
		// does not add facing to them.
		poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
				.append(team).append("_15_").append(0).toString(), false);
		poses[idx++] = Sprite.getSprite(new StringBuffer().append("r")
				.append(team).append("_16_").append(0).toString(), false);
		System.gc();
	}

}
