/*
 * An enemy unit built from a row of string attributes, which sets its stats, three drop slots and
 * a sprite pose table. It is then driven one tick at a time by onSelect. onSelect is a state
 * machine over the state field inherited from Unit. In state 0 it fires at the hero inside
 * sightRange, walks toward a free tile beside the hero inside chaseRange, or else runs queued
 * commands or wanders. Other states play animations, release the prepared Missile, end a stun, or
 * blink out and drop loot after death. Soldiers for which GameWorld.findUnitByType finds a unit
 * with the same team value reuse that unit's poses and sprite registry.
 */
package game.screen;

import app.Sprite;

import java.util.Hashtable;
import java.util.Vector;

public final class Soldier extends Unit {

	private short[] dropItems;
	private byte[] dropChances;
	private long lastShotTime;
	private Missile bullet;
	private long shotDelay;
	private byte blinkTicks;

	/**
	 * attrs layout: [1] team, [2] moveStep, [3] hp, [4] mp, [5] attack, [7] defense, [9] agility,
	 * [10] exp. From [11] come three item/chance pairs, four stat bonuses, sightRange, speed,
	 * chaseRange and a timeout, so at least 25 entries are read. A non-numeric entry throws
	 * NumberFormatException.
	 */
	public Soldier(int id, int type, int ownerId, byte col, byte row, byte dir, String name, String[] attrs) {
		super(id, type, (byte)2, name);
		this.team = Byte.parseByte(attrs[1]);
		this.moveStep = Byte.parseByte(attrs[2]);
		this.hp = Short.parseShort(attrs[3]);
		this.mp = Short.parseShort(attrs[4]);
		this.attack = Short.parseShort(attrs[5]);
		this.defense = Short.parseShort(attrs[7]);
		this.agility = Short.parseShort(attrs[9]);
		this.exp = Short.parseShort(attrs[10]);
		this.dropItems = new short[3];
		this.dropChances = new byte[3];
		int li = 11;
		this.dropItems[0] = Short.parseShort(attrs[li++]);
		this.dropChances[0] = Byte.parseByte(attrs[li++]);
		this.dropItems[1] = Short.parseShort(attrs[li++]);
		this.dropChances[1] = Byte.parseByte(attrs[li++]);
		this.dropItems[2] = Short.parseShort(attrs[li++]);
		this.dropChances[2] = Byte.parseByte(attrs[li++]);
		this.statBonus = new short[4];
		this.statBonus[0] = Short.parseShort(attrs[li++]);
		this.statBonus[1] = Short.parseShort(attrs[li++]);
		this.statBonus[2] = Short.parseShort(attrs[li++]);
		this.statBonus[3] = Short.parseShort(attrs[li++]);
		this.sightRange = Byte.parseByte(attrs[li++]);
		this.speed = Byte.parseByte(attrs[li++]);
		this.chaseRange = Byte.parseByte(attrs[li++]);
		// The timeout is stored in seconds, so 5 becomes 5000 ms.
		this.timeoutMs = Byte.parseByte(attrs[li++]) * 1000;
		this.maxHp = this.hp;
		this.maxMp = this.mp;
		Unit sibling = GameWorld.findUnitByType(this.team);
		if (sibling != null) {
			this.unitRegistry = sibling.unitRegistry;
			this.prevState = sibling.prevState;
			this.poses = sibling.poses;
		} else {
			// The array size and prevState depend on team: 32 and 2 by default, 36 and 3 for 11,
			// 13 and 14, 28 and 1 for 32 and 52, 40 and 4 for 12 and 15. The code below fills
			// slots 0–27 in every case.
			int frameIndex = 0;
			int totalFrames = 32;
			this.prevState = 2;
			switch (this.team) {
				case 11:
				case 13:
				case 14:
					totalFrames = 36;
					this.prevState = 3;
					break;
				case 32:
				case 52:
					totalFrames = 28;
					this.prevState = 1;
					break;
				case 12:
				case 15:
					totalFrames = 40;
					this.prevState = 4;
					break;
			}
			this.poses = new Sprite[totalFrames];
			this.unitRegistry = new Hashtable();
			Sprite.load("r" + this.team, this.unitRegistry, true);
			this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_" + 0);
			this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_" + 1);
			this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_" + 2);
			// The direction-3 pose is a flipped copy of direction 2 and is stored under its own
			// key so registry lookups find it. Pose 7 is made from 6 the same way.
			this.poses[frameIndex++] = Sprite.createFlipped("r" + this.team + "_" + 3, this.poses[2], 2, false, false);
			this.unitRegistry.put("r" + this.team + "_" + 3, this.poses[3]);
			this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_" + 4);
			this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_" + 5);
			this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_" + 6);
			this.poses[frameIndex++] = Sprite.createFlipped("r" + this.team + "_" + 7, this.poses[6], 2, false, false);
			this.unitRegistry.put("r" + this.team + "_" + 7, this.poses[7]);
			for (int i = 0; i < 3; i++) {
				this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_8_" + i);
			}
			// frameIndex is incremented before the right side runs, so frameIndex-2 is the group's
			// third loaded sprite. For the _8 group, slots 8–10 are loaded and slot 11 is flipped
			// from slot 10.
			this.poses[frameIndex++] = Sprite.createFlipped("r" + this.team + "_8_3", this.poses[frameIndex - 2], 2, false, false);
			this.unitRegistry.put("r" + this.team + "_8_3", this.poses[frameIndex - 1]);
			for (int i = 0; i < 3; i++) {
				this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_9_" + i);
			}
			this.poses[frameIndex++] = Sprite.createFlipped("r" + this.team + "_9_3", this.poses[frameIndex - 2], 2, false, false);
			this.unitRegistry.put("r" + this.team + "_9_3", this.poses[frameIndex - 1]);
			for (int i = 0; i < 3; i++) {
				this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_10_" + i);
			}
			this.poses[frameIndex++] = Sprite.createFlipped("r" + this.team + "_10_3", this.poses[frameIndex - 2], 2, false, false);
			this.unitRegistry.put("r" + this.team + "_10_3", this.poses[frameIndex - 1]);
			for (int i = 0; i < 3; i++) {
				this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_11_" + i);
			}
			this.poses[frameIndex++] = Sprite.createFlipped("r" + this.team + "_11_3", this.poses[frameIndex - 2], 2, false, false);
			this.unitRegistry.put("r" + this.team + "_11_3", this.poses[frameIndex - 1]);
			for (int i = 0; i < 3; i++) {
				this.poses[frameIndex++] = (Sprite) this.unitRegistry.get("r" + this.team + "_12_" + i + "_0");
			}
			this.poses[frameIndex++] = Sprite.createFlipped("r" + this.team + "_12_3_0", this.poses[frameIndex - 2], 2, false, false);
			this.unitRegistry.put("r" + this.team + "_12_3_0", this.poses[frameIndex - 1]);
		}
		this.ownerId = ownerId;
		// Slots 0–3 are standing poses, 4–7 are walking poses and 24–27 are shooting poses. pathX
		// and pathY record the spawn tile as the wander centre.
		this.onTurn((int) dir);
		this.moveTo((int) col, (int) row);
		this.pathX = col;
		this.pathY = row;
	}

	public final void onTurn(int newDir) {
		this.facing = newDir;
		if (this.mirrored) {
			// A mirrored unit shows the pose of the reversed direction. frame restarts at 1.
			this.currentPose = this.poses[GameWorld.reverseDirection(newDir)];
		} else {
			this.currentPose = this.poses[newDir];
		}
		this.frame = 1;
	}

	public final void moveTo(int destCol, int destRow) {
		this.tileX = destCol;
		this.tileY = destRow;
		// Tile (3,2) gives pixel (84,48): x is the tile centre and y is the tile top.
		this.pixelX = destCol * 24 + 12;
		this.pixelY = destRow * 24;
	}

	public final void onSelect(int k) {
		boolean shouldGuard = false;
		if (this.stepping) {
			this.advanceMove();
		}
		if (this.hitting) {
			this.advanceFrame();
			if (this.frame == this.currentPose.animationCount) {
				this.frame = 0;
				this.startIdle();
			}
		} else {
			// A saved facing resumes walking unless the state is 12 or 64, which run the fall and
			// post-hit steps.
			if (this.hasSavedPose && this.state != 64 && this.state != 12) {
				this.facing = this.savedPose;
				this.state = 1;
				this.currentPose = this.poses[this.facing + 4];
				this.hasSavedPose = false;
				this.frame = 1;
				this.interrupted = false;
			}
			switch (this.state) {
				case 0:
					Unit hero;
					Unit unit;
					// sightRange is the square shooting radius around the soldier; a hero
					// inside it is fired at and the tick ends.
					if ((!MapScript.isRunning() && (hero = GameWorld.hero).tileX >= (unit = this).tileX - unit.sightRange && hero.tileX <= unit.tileX + unit.sightRange && hero.tileY >= unit.tileY - unit.sightRange && hero.tileY <= unit.tileY + unit.sightRange)) {
						this.fireAtHero();
						return;
					} else if ((!MapScript.isRunning() && (hero = GameWorld.hero).tileX >= (unit = this).tileX - unit.chaseRange && hero.tileX <= unit.tileX + unit.chaseRange && hero.tileY >= unit.tileY - unit.chaseRange && hero.tileY <= unit.tileY + unit.chaseRange)) {
						byte heroCol = (byte) GameWorld.hero.tileX;
						byte heroRow = (byte) GameWorld.hero.tileY;
						byte[][] neighbors = new byte[][] {
								{heroCol, (byte) (heroRow - 1)},
								{(byte) (heroCol + 1), heroRow},
								{heroCol, (byte) (heroRow + 1)},
								{(byte) (heroCol - 1), heroRow}
						};
						int bestIdx = -1;
						int bestDist = 10000;
						for (int i = 0; i < 4; i++) {
							byte nc = neighbors[i][0];
							byte nr = neighbors[i][1];
							// A neighbour counts when it is on the map, walkable, and empty or
							// holding this soldier. The smallest squared distance wins and ties
							// keep the earlier one. Soldier (5,5) with hero (7,5): the left tile
							// (6,5) has d=1, beating (7,4) with d=5.
							if (nc >= 0 && nc < GameWorld.mapWidth && nr >= 0 && nr < GameWorld.mapHeight && GameWorld.isWalkable(nc, nr) && (GameWorld.units[nr][nc] == null || GameWorld.units[nr][nc] == unit)) {
								int dx = nc - unit.tileX;
								int dy = nr - unit.tileY;
								int d = dx * dx + dy * dy;
								if (bestDist > d) {
									bestIdx = i;
									bestDist = d;
								}
							}
						}
						// -1 marks that no neighbour qualified; the soldier then skips chasing and
						// falls through to commands.
						byte[] target = bestIdx == -1 ? new byte[]{-1, -1} : neighbors[bestIdx];
						if (target[0] != -1) {
							// true when the soldier should shoot instead of walking towards the hero
							boolean blockedAttack;
							if (unit.tileX == target[0] && target[1] == unit.tileY) {
								blockedAttack = true;
							} else if (unit.outbox.isEmpty()) {
								// A path is planned only when outbox is empty, and at most path
								// elements 1 and 2 become queued steps. Each step's direction
								// comes from comparing consecutive tiles.
								Vector path = GameWorld.findPath(unit.tileX, unit.tileY, target[0], target[1], true, true);
								int pathLen = path.size();
								if (pathLen > 0) {
									int cx = unit.tileX;
									int cy = unit.tileY;
									for (int step = 1; step < pathLen && step <= 2; step++) {
										byte[] node = (byte[]) path.elementAt(step);
										byte dir = GameWorld.comparePos(cx, cy, node[0], node[1]);
										unit.queueMoveStep(unit.speed, dir, false, false, unit.outbox);
										cx = node[0];
										cy = node[1];
									}
									blockedAttack = false;
								} else {
									// With no path, state command 50 is queued and the soldier
									// shoots instead.
									unit.queueStateCommand((byte) 50);
									blockedAttack = true;
								}
							} else {
								blockedAttack = false;
							}
							if (blockedAttack) {
								// fireAtHero does nothing unless the cooldown has passed and the
								// state is still 0.
								this.fireAtHero();
								return;
							}
						}
					}
					// Priority is outbox, then inbox, then clearing this unit's script entry, then
					// idling or wandering.
					if (!this.outbox.isEmpty()) {
						this.executeCommand(this.outbox);
					} else if (!this.inbox.isEmpty()) {
						this.executeCommand(this.inbox);
					} else if (MapScript.isRegistered("role" + this.id)) {
						MapScript.unregisterEntry("role" + this.id);
					} else if (!this.interrupted) {
						if (!this.idle) {
							this.idle = true;
							this.onTurn(this.facing);
						} else if (this.speed != 0 && this.active) {
							// Wandering continues while within wanderRadius of the centre.
							// Otherwise the centre moves to the current tile: radius 2, centre
							// (5,5), soldier at (8,5) gives centre (8,5).
							if (Math.abs(this.pathX - this.tileX) <= this.wanderRadius && Math.abs(this.pathY - this.tileY) <= this.wanderRadius) {
								GameWorld.randomWalk(this);
							} else {
								this.pathX = this.tileX;
								this.pathY = this.tileY;
							}
						} else if (this.idle) {
							this.advanceFrameSlow();
						}
					}
					break;
				case 1:
					this.updateMovement();
					break;
				case 5:
					break;
				case 6:
					if (!this.outbox.isEmpty()) {
						this.executeCommand(this.outbox);
					} else if (!this.inbox.isEmpty()) {
						this.executeCommand(this.inbox);
					} else if (MapScript.isRegistered("role" + this.id)) {
						MapScript.unregisterEntry("role" + this.id);
					} else {
						this.advanceFrameSlow();
					}
					break;
				case 7:
					long now;
					// A frame advances every shotDelay ms. With a 6-frame pose, the bullet enters
					// the world at frame 4 and the soldier returns to state 0 at frame 6.
					if ((now = System.currentTimeMillis()) - this.lastFrameTime >= this.shotDelay) {
						this.lastFrameTime = now;
						this.frame++;
						shouldGuard = true;
					}
					if (shouldGuard) {
						if (this.frame == this.currentPose.animationCount - 2) {
							GameWorld.addProjectile(this.bullet);
						} else if (this.frame == this.currentPose.animationCount) {
							this.frame = 0;
							this.onTurn(this.facing);
							this.state = 0;
						}
					}
					break;
				case 12:
					this.advanceFrame();
					// The pose is left one frame before its end, and the timestamp starts the
					// timers of state 64.
					if (this.frame == this.currentPose.animationCount - 1) {
						this.state = 64;
						this.lastFrameTime = System.currentTimeMillis();
					}
					break;
				case 16:
					this.advanceFrame();
					if (this.frame == this.currentPose.animationCount) {
						if (this.hasSavedPose) {
							this.state = 1;
							this.currentPose = this.poses[this.facing + 4];
						} else {
							this.state = 0;
							this.onTurn(this.facing);
						}
					}
					break;
				case 20:
					this.advanceFrameSlow();
					if (System.currentTimeMillis() - this.hitTimestamp >= this.stunTime) {
						this.state = 0;
						this.stunTime = 0;
					}
					break;
				case 64:
					// Nothing happens for 500 ms. A unit with hp left then calls startGuard. A
					// dead one blinks until 2000 ms: visible on ticks 1–8, hidden on 9–15, shown
					// and reset on 16. Then it is removed, queued as pending when command is 0,
					// and may leave a rolled drop on its tile.
					if (System.currentTimeMillis() - this.lastFrameTime >= 500L) {
						if (this.hp == 0) {
							if (System.currentTimeMillis() - this.lastFrameTime >= 2000L) {
								GameWorld.removeUnit(this);
								if (this.command == 0) {
									GameWorld.addPendingUnit(this);
								}
								ItemData drop = GameWorld.rollDrop(this.dropItems, this.dropChances);
								if (drop != null) {
									GameWorld.addUnit(new SpriteEffect(this.tileX, this.tileY, drop));
								}
							} else {
								this.blinkTicks++;
								if (this.blinkTicks > 8) {
									this.visible = false;
									if (this.blinkTicks >= 16) {
										this.visible = true;
										this.blinkTicks = 0;
									}
								}
							}
						} else {
							this.startGuard();
						}
					}
					break;
				case 80:
					this.advanceFrame();
					if (this.frame == this.currentPose.animationCount - 1) {
						this.state = 0;
					}
					break;
				case 83:
					this.advanceFrameSlow();
					// The state ends on the tick when commandStep passes commandArg, so arg 3 ends
					// on the 4th tick.
					this.commandStep++;
					if (this.commandStep > this.commandArg) {
						this.commandStep = 0;
						this.state = 0;
					}
					break;
			}

		}
	}

	private void fireAtHero() {
		// Agility 50 gives 3000 - 1000 = 2000 ms. Agility of 150 or more makes the wait zero or
		// negative.
		long cooldown = 3000L - 20 * this.agility;
		if (System.currentTimeMillis() - this.lastShotTime >= cooldown && this.state == 0) {
			int dir = Missile.direction(this.pixelX, this.pixelY, GameWorld.hero.pixelX, GameWorld.hero.pixelY);
			// Results of 4 or more drop by 4, so 6 becomes 2, keeping the index within the
			// shooting poses 24–27.
			if (dir >= 4) {
				dir -= 4;
			}
			this.onTurn(dir);
			this.lastShotTime = System.currentTimeMillis();
			this.shotDelay = 120L;
			this.currentPose = this.poses[24 + dir];
			int offsetX = 0;
			// For directions 2 and 3 the bullet starts one tile (24 px) to the left or right of
			// the soldier.
			if (dir == 2) {
				offsetX = -24;
			} else if (dir == 3) {
				offsetX = 24;
			}
			this.bullet = new Missile(this.pixelX + offsetX, this.pixelY, GameWorld.hero.pixelX, GameWorld.hero.pixelY, (byte)1, this);
			this.bullet.speed = 4;
			// State 7 plays the shot and adds the bullet to the world at its release frame.
			this.state = 7;
		}
	}
}
