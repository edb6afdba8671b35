/*
 * Enemy unit built from one text record of the monster table. The constructor parses stats, drop
 * slots and ranges, then either shares the sprite registry and poses of an existing unit of the
 * same role type or loads and mirrors the poses itself. onSelect is the per-tick driver: a state
 * number chooses between chasing and attacking the hero, walking, playing an animation, waiting
 * out a stun, and dying. loadMonsterData must run before getMonsterRecord. Pose indices 0 to 23
 * are base groups of four directions, and attack poses start at 24.
 */
package game.screen;

import app.Sprite;
import app.GameCanvas;
import app.storage.StringTable;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Monster extends Unit {
    /**
     * Item ids paired index by index with dropChances, three slots each, handed to
     * GameWorld.rollDrop on death.
     */
    private short[] dropItems; // 死亡时可能掉落的物品
    private byte[] dropChances; // 对应物品的掉落几率
    /**
     * Set when the hero comes within sightRange and cleared when the hero leaves chaseRange.
     */
    private boolean inAggro;
    private long lastAttackTime;
    /**
     * True during a combo; attackTime then counts the combo step, which also picks the attack pose
     * group.
     */
    private boolean berserk;
    private int attackTime;
    private byte blinkTicks;
    /**
     * Milliseconds between attack frames, set to 120 whenever an attack starts.
     */
    private long delay;
    private boolean isBoss; // boss
    static StringTable monsterData;
    
    /**
     * record must hold at least 25 fields; indices 6 and 8 are skipped, and a non-numeric field
     * throws NumberFormatException out of the constructor.
     */
    public Monster(int id, int type, int parentRole, byte x, byte y, byte facing, String name, String[] record) {
	super(id, type, (byte) 2, name);
	this.team = Byte.parseByte(record[1]);
	this.moveStep = Byte.parseByte(record[2]);
	this.hp = Short.parseShort(record[3]);
	this.mp = Short.parseShort(record[4]);
	this.attack = Short.parseShort(record[5]);
	this.defense = Short.parseShort(record[7]);
	this.agility = Short.parseShort(record[9]);
	this.exp = Short.parseShort(record[10]);
	this.dropItems = new short[3];
	this.dropChances = new byte[3];
	this.dropItems[0] = Short.parseShort(record[11]);
	this.dropChances[0] = Byte.parseByte(record[12]);
	this.dropItems[1] = Short.parseShort(record[13]);
	this.dropChances[1] = Byte.parseByte(record[14]);
	this.dropItems[2] = Short.parseShort(record[15]);
	this.dropChances[2] = Byte.parseByte(record[16]);
	this.statBonus = new short[4];
	this.statBonus[0] = Short.parseShort(record[17]);
	this.statBonus[1] = Short.parseShort(record[18]);
	this.statBonus[2] = Short.parseShort(record[19]);
	this.statBonus[3] = Short.parseShort(record[20]);
	this.sightRange = Byte.parseByte(record[21]);
	this.speed = Byte.parseByte(record[22]);
	this.chaseRange = Byte.parseByte(record[23]);
	// The record gives this time in seconds, so a value of 4 becomes 4000.
	this.timeoutMs = Byte.parseByte(record[24]) * 1000;
	// Maximum hp and mp start equal to the spawn values.
	this.maxHp = this.hp;
	this.maxMp = this.mp;
	int i, roleType;
	// The team sign is dropped to get the role type, so teams 13 and -13 both use role 13 and both
	// count as boss; only -13 gets the replaced frame image.
	if ((roleType = this.team) < 0) {
	    roleType = -roleType;
	}
	if (roleType == 13) {
	    this.isBoss = true;
	}
	Unit otherRole;
	// A monster whose role type is already present reuses that unit's registry and pose array
	// contents, so sprites for a role type are loaded once.
	if ((otherRole = GameWorld.findUnitByType(roleType)) != null) {
	    this.unitRegistry = otherRole.unitRegistry;
	    this.prevState = otherRole.prevState;
	    // prevState here is the number of attack pose groups, which is also the combo length:
	    // three for roles 11, 13 and 14, four for 12 and 15, one for 32 and 52, two otherwise.
	    switch (roleType) {
	    case 11:
	    case 13:
	    case 14:
		this.prevState = 3;
		break;

	    case 12:
	    case 15:
		this.prevState = 4;
		break;

	    case 32:
	    case 52:
		this.prevState = 1;
		break;

	    default:
		this.prevState = 2;
	    }
	    this.poses = new Sprite[otherRole.poses.length];
	    System.arraycopy(otherRole.poses, 0, this.poses, 0, otherRole.poses.length);
	    // For team -13 each pose is replaced by Sprite.copy of itself and given one frame array
	    // whose slot 2 holds a separately loaded image, so pose 0 needs at least three frames.
	    if (this.team == -13) {
		int framesSize = 3;
		Image frames[] = new Image[this.poses[0].frameImages.length];
		for (i = 0; i < frames.length; i++) {
		    frames[i] = this.poses[0].frameImages[i];
		}
		frames[framesSize-1] = GameCanvas.loadImage("/sprite/boss2_.frg");
		for (i = 0; i < this.poses.length; i++) {
		    this.poses[i] = Sprite.copy(this.poses[i]);
		    if (this.poses[i] != null) {
			this.poses[i].frameImages = frames;
		    }
		}
	    }
	} else {
	    int maxIndex = 0;
	    // maxPoses is 24 plus four per attack group: 28 for one group, 32 for two, 36 for three,
	    // 40 for four.
	    int maxPoses = 32;
	    this.prevState = 2;
	    switch (roleType) {
	    case 11:
	    case 13:
	    case 14:
		maxPoses = 36;
		this.prevState = 3;
		break;
		
	    case 12:
	    case 15:
		maxPoses = 40;
		this.prevState = 4;
		break;
		
	    case 32:
	    case 52:
		maxPoses = 28;
		this.prevState = 1;
		break;
		
	    default:
		// do nothing
	    }
	    this.poses = new Sprite[maxPoses];
	    this.unitRegistry = new Hashtable();
	    // Each base group takes directions 0 to 2 from the registry and builds direction 3 by
	    // mirroring.
	    Sprite.load("r" + roleType, this.unitRegistry, true);
	    // 每组三个方向从资源取出，第四个方向由翻转生成
	    this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 0);
	    this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 1);
	    this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 2);
	    // The slot index is taken before maxIndex-2 is read, so maxIndex-2 here is the direction-2
	    // pose, mirrored horizontally to make direction 3; it is stored back so later lookups by
	    // name find it.
	    this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 3, this.poses[maxIndex - 2], 0x2, false,
							      false);
	    this.unitRegistry.put("r" + roleType + "_" + 3, this.poses[maxIndex - 1]);
	    this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 4);
	    this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 5);
	    this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 6);
	    this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 7, this.poses[maxIndex - 2], 0x2, false,
							      false);
	    this.unitRegistry.put("r" + roleType + "_" + 7, this.poses[maxIndex - 1]);
	    // Groups 8 to 11 use names such as r11_8_0, with the direction as the last part.
	    for (i = 0; i < 3; i++) {
		this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 8 + "_" + i);
	    }
	    this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 8 + "_" + 3, this.poses[maxIndex - 2],
							  0x2, false, false);
	    this.unitRegistry.put("r" + roleType + "_" + 8 + "_" + 3, this.poses[maxIndex - 1]);
	    for (i = 0; i < 3; i++) {
		this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 9 + "_" + i);
	    }
	    this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 9 + "_" + 3, this.poses[maxIndex - 2],
							  0x2, false, false);
	    this.unitRegistry.put("r" + roleType + "_" + 9 + "_" + 3, this.poses[maxIndex - 1]);
	    for (i = 0; i < 3; i++) {
		this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 10 + "_" + i);
	    }
	    this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 10 + "_" + 3, this.poses[maxIndex - 2],
							   0x2, false, false);
	    this.unitRegistry.put("r" + roleType + "_" + 10 + "_" + 3, this.poses[maxIndex - 1]);
	    for (i = 0; i < 3; i++) {
		this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 11 + "_" + i);
	    }
	    this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 11 + "_" + 3, this.poses[maxIndex - 2],
							   0x2, false, false);
	    this.unitRegistry.put("r" + roleType + "_" + 11 + "_" + 3, this.poses[maxIndex - 1]);
	    // Attack groups are named r<role>_12_<direction>_<group>; group 0 fills poses 24 to 27.
	    for (i = 0; i < 3; i++) {
		this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 12 + "_" + i + "_" + 0);
	    }
	    this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 12 + "_" + 3 + "_" + 0,
							  this.poses[maxIndex - 2], 0x2, false, false);
	    this.unitRegistry.put("r" + roleType + "_" + 12 + "_" + 3 + "_" + 0, this.poses[maxIndex - 1]);
	    // Each further attack group loads only while slots remain: with maxPoses 28 loading stops
	    // after group 0, while with 40 all four groups load.
	    if (maxIndex != maxPoses) {
		for (i = 0; i < 3; i++) {
		    this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 12 + "_" + i + "_" + 1);
		}
		this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 12 + "_" + 3 + "_" + 1,
							      this.poses[maxIndex - 2], 0x2, false, false);
		this.unitRegistry.put("r" + roleType + "_" + 12 + "_" + 3 + "_" + 1, this.poses[maxIndex - 1]);
		if (maxIndex != maxPoses) {
		      for (i = 0; i < 3; i++) {
			  this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 12 + "_" + i
										   + "_" + 2);
		      }
		      this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 12 + "_" + 3 + "_" + 2,
								    this.poses[maxIndex - 2], 0x2, false, false);
		    this.unitRegistry.put("r" + roleType + "_" + 12 + "_" + 3 + "_" + 2, this.poses[maxIndex - 1]);
		    if (maxIndex != maxPoses) {
			for (i = 0; i < 3; i++) {
			      this.poses[maxIndex++] = (Sprite) this.unitRegistry.get("r" + roleType + "_" + 12 + "_" + i
										       + "_" + 3);
			}
			this.poses[maxIndex++] = Sprite.createFlipped("r" + roleType + "_" + 12 + "_" + 3 + "_" + 3,
								      this.poses[maxIndex - 2], 0x2, false, false);
			this.unitRegistry.put("r" + roleType + "_" + 12 + "_" + 3 + "_" + 3, this.poses[maxIndex - 1]);
		    }
		}
	    }
	}
	this.ownerId = parentRole;
	// onTurn reads poses, so it must follow pose setup; pathX and pathY keep the spawn tile as the
	// wander anchor.
	this.onTurn((int) facing);
	this.moveTo((int) x, (int) y);
	this.pathX = x;
	this.pathY = y;
    }

    /**
     * Picks the pose for direction j, using the reversed direction when mirrored, and restarts the
     * animation at frame 1.
     */
    public final void onTurn(int j) {
	this.facing = j;
	if (mirrored) {
	    int direction = GameWorld.reverseDirection(j);
	    currentPose = poses[direction];
	} else {
	    currentPose = poses[j];
	}
	this.frame = 1;
	this.interrupted = false;
    }


    /**
     * Tiles are 24 pixels; x is the tile centre and y its top edge, so tile (3, 5) maps to (84,
     * 120).
     */
    public final void moveTo(int tilx, int tily) {
	this.tileX = tilx;
	this.tileY = tily;
	this.pixelX = tilx * 24 + 12;
	this.pixelY = tily * 24;
    }

    /**
     * One tick of behaviour: a pending step and a hit animation are advanced first, then the state
     * machine runs.
     */
    public final void onSelect(int time) {
	if (stepping) {
	    this.advanceMove();
	}
	if (hitting) {
	    this.advanceFrame();
	    if (this.frame == currentPose.animationCount) {
		this.frame = 0;
		this.startIdle();
	    }
	} else {
	    // A saved facing is restored as a walking pose, poses[facing + 4] with state 1, unless the
	    // state is 12 or 64.
	    if (hasSavedPose && state != 64 && state != 12) {
		this.facing = savedPose;
		state = 1;
		currentPose = poses[this.facing + 4];
		hasSavedPose = false;
		this.frame = 1;
		this.interrupted = false;
	    }
	    switch (state) {
	    case 0: {
		Unit targetRole = GameWorld.hero;
		boolean attackable = false;
		// No aggro checks happen while a map script runs.
		if (!MapScript.isRunning()) {
		    if (this.inAggro) {
			// chaseRange is the leash radius: once aggro, the hero must leave this square
			// around the monster to drop it.
			if (targetRole.tileX < this.tileX - this.chaseRange
			    || targetRole.tileX > this.tileX + this.chaseRange
			    || targetRole.tileY < this.tileY - this.chaseRange
			    || targetRole.tileY > this.tileY + this.chaseRange) {
			    this.inAggro = false;
			} else {
			    attackable = true;
			}
		    } else {
			// sightRange is the detection radius, so aggro starts inside a smaller or
			// different square than it ends.
			if (targetRole.tileX >= this.tileX - this.sightRange 
			    && targetRole.tileX <= this.tileX + this.sightRange
			    && targetRole.tileY >= this.tileY - this.sightRange 
			    && targetRole.tileY <= this.tileY + this.sightRange) {
			    this.inAggro = true;
			    attackable = true;
			}
		    }
		}
		if (attackable) {
		    byte heroX = (byte) GameWorld.hero.tileX;
		    byte heroY = (byte) GameWorld.hero.tileY;
		    // The four tiles next to the hero, in order up, right, down, left.
		    byte[][] posi = new byte[][] { { heroX, (byte) (heroY - 1) }, { (byte) (heroX + 1), heroY },
			{ heroX, (byte) (heroY + 1) }, { (byte) (heroX - 1), heroY } };
		    byte result[];
		    int i = -1;
		    int min = 10000;
		    // 选取英雄四周离自己最近的可站立格子
		    for (int j = 0; j < 4; j++) {
			byte x = posi[j][0];
			byte y = posi[j][1];
			if (x >= 0 && x < GameWorld.mapWidth && y >= 0 && y < GameWorld.mapHeight
			    && GameWorld.isWalkable(x, y)
			    && (GameWorld.units[y][x] == null || GameWorld.units[y][x] == this)) {
			    int num = (x - this.tileX) * (x - this.tileX)
				+ (y - this.tileY) * (y - this.tileY);
			    // Squared distance avoids a square root, and the strict test keeps the earliest
			    // tile on a tie. Monster at (5,5), hero at (5,8): the up tile (5,7) scores 4 and
			    // beats (6,8) at 10.
			    if (min > num) {
				i = j;
				min = num;
			    }
			}
		    }
		    if (i == -1) {
			result = new byte[] { -1, -1 };
		    } else {
			result = posi[i];
		    }
		    if (result[0] != -1) {
			byte x = result[0];
			byte y = result[1];
			boolean flag;
			// Standing on the chosen tile already means attacking now rather than moving.
			if (tileX == x && y == tileY) {
			    flag = false;
			} else {
			    // Path finding runs only when no queued moves remain, so the chase is planned at
			    // most two steps at a time.
			    if (this.outbox.isEmpty()) {
				Vector paths;
				int pathLength;
				if ((pathLength = (paths = GameWorld.findPath(this.tileX, this.tileY, x, y, true, true))
				     .size()) <= 0) {
				    // With no path, command 40 is queued and the monster attacks from where it
				    // stands.
				    this.queueStateCommand((byte) 40);
				    flag = false;
				} else {
				    int tx = this.tileX;
				    int ty = this.tileY;
				    // The first path entry is skipped; entries 1 and 2 at most become move steps,
				    // each direction taken from the previous tile.
				    for (int j = 1; j < pathLength && j <= 2; j++) {
					byte[] pair = (byte[]) paths.elementAt(j);
					byte direction = GameWorld.comparePos(tx, ty, pair[0], pair[1]);
					Unit.queueMoveStep(this.speed, direction, false, false, this.outbox);
					tx = pair[0];
					ty = pair[1];
				    }
				    flag = true;
				}
			    } else {
				flag = true;
			    }
			}
			if (!flag) {
			    byte dir = GameWorld.compareUnitPos(this, GameWorld.hero);
			    this.onTurn(dir);
			    // Monsters with agility 0 or less only turn to face the hero. Outside a combo the
			    // cooldown is 3000 - 20 * agility ms, so agility 50 waits 2000 ms.
			    if (this.agility > 0) {
				if (!this.berserk) {
				    if (System.currentTimeMillis() - this.lastAttackTime < 3000L - 20 * this.agility) {
					return;
				    }
				    if (this.state != 0) {
					return;
				    }
				}
				int nextPose = 0;
				if (!this.berserk) {
				    // 80 percent of new attacks start a combo at step 0; the rest play one random
				    // group from 0 to prevState - 2.
				    if (Math.abs(GameWorld.random.nextInt() % 100) < 80) {
					this.berserk = true;
					this.attackTime = 0;
				    } else if (this.prevState > 1) {
					nextPose = Math.abs(GameWorld.random.nextInt() % (this.prevState - 1));
				    }
				}
				this.lastAttackTime = System.currentTimeMillis();
				this.delay = 120L;
				if (this.berserk) {
				    // The attack pose index is 24 + 4 * group + facing; combo step 1 facing 2
				    // gives pose 30.
				    this.currentPose = this.poses[24 + (this.attackTime << 2) + this.facing];
				} else {
				    this.currentPose = this.poses[24 + (nextPose << 2) + this.facing];
				}
				this.state = 7;
			    }
			    return;
			}
		    }
		}
		// Queued commands come first: the outbox, then the inbox, then a pending script entry for
		// this unit, and only then idle behaviour.
		if (!outbox.isEmpty()) {
		    executeCommand(outbox);
		} else if (!inbox.isEmpty()) {
		    executeCommand(inbox);
		} else if (MapScript.isRegistered("role" + id)) {
		    MapScript.unregisterEntry("role" + id);
		} else {
		    // interrupted, left set by state 80, blocks idling until onTurn clears it.
		    if (!interrupted) {
			if (!idle) {
			    idle = true;
			    onTurn(facing);
			} else {
			    if (this.speed != 0 && active) {
				// Wandering stays within wanderRadius of the anchor; once the monster has drifted
				// beyond it, the anchor moves to the current tile instead of walking.
				if (Math.abs(pathX - tileX) > wanderRadius
				    || Math.abs(pathY - tileY) > wanderRadius) {
				    pathX = tileX;
				    pathY = tileY;
				} else {
				    GameWorld.randomWalk(this);
				}
			    } else if (idle) {
				this.advanceFrameSlow();
			    }
			}
		    }
		}
		return;
	    }

	    case 1:
		this.updateMovement();
		return;

	    case 5:
		return;

	    case 6:
		if (!outbox.isEmpty()) {
		    executeCommand(outbox);
		} else if (!inbox.isEmpty()) {
		    executeCommand(inbox);
		} else if (MapScript.isRegistered("role" + id)) {
		    MapScript.unregisterEntry("role" + id);
		} else {
		    this.advanceFrameSlow();
		}
		return;

	    case 7: {
		// A boss on combo step 2 starts a move along its facing on the first frame.
		if (frame == 1 && isBoss && attackTime == 2) {
		    startMove(facing, 2, 8, false, true);
		}
		boolean flag = false;
		long now;
		// Frames advance only after delay has passed since lastTickTime; otherwise the rest of
		// this tick is skipped.
		if ((now = System.currentTimeMillis()) - this.lastTickTime >= this.delay) {
		    this.lastTickTime = now;
		    this.frame++;
		    flag = true;
		}
		if (!flag) {
		    return;
		}
		if (frame == currentPose.animationCount) {
		    this.frame = 0;
		    this.onTurn(this.facing);
		    state = 0;
		    // A combo ends after prevState steps: with prevState 3, steps 0, 1 and 2 play groups 0
		    // to 2.
		    if (berserk) {
			attackTime++;
			if (attackTime == prevState) {
			    berserk = false;
			    attackTime = 0;
			}
		    }
		} else {
		    boolean lastCombo = false;
		    // The last step of a combo of three or more steps is flagged to receiveAttack.
		    if (berserk && prevState > 2 && attackTime == prevState - 1) {
			lastCombo = true;
		    }
		    // Each frame that advances while touching the hero lands a hit, so one animation can
		    // hit more than once.
		    if (this.isCollidingWith(GameWorld.hero)) {
			GameWorld.hero.receiveAttack(this, GameWorld.compareUnitPos(GameWorld.hero, this), null, lastCombo);
		    }
		}
		return;
	    }

	    case 12:
		this.advanceFrame();
		// At the second-to-last frame the unit moves to state 64 and the time is noted for the
		// timers there.
		if (this.frame == currentPose.animationCount - 1) {
		    state = 64;
		    this.lastFrameTime = System.currentTimeMillis();
		    return;
		}
		break;

	    case 16:
		this.advanceFrame();
		if (this.frame == currentPose.animationCount) {
		    this.state = 0;
		    this.onTurn(this.facing);
		    return;
		}
		break;

	    case 20:
		this.advanceFrameSlow();
		// Stays stunned until stunTime ms have passed since the hit.
		if (System.currentTimeMillis() - this.hitTimestamp >= this.stunTime) {
		    state = 0;
		    stunTime = 0;
		    return;
		}
		break;

	    case 64:
		// State 64 waits 500 ms, then either blinks a monster with hp 0 and removes it after 2000
		// ms, or calls startGuard when hp remains.
		if (System.currentTimeMillis() - this.lastFrameTime < 500L) {
		    return;
		}
		if (this.hp == 0) {
		    if (System.currentTimeMillis() - this.lastFrameTime >= 2000L) {
			GameWorld.removeUnit(this);
			// Command 0 puts the monster in the pending list; otherwise an item key for this map,
			// tile and id is recorded.
			if (command == 0) {
			    GameWorld.addPendingUnit(this);
			} else {
			    GameWorld.setItemKey((byte) GameWorld.mapId, (byte) tileX, (byte) tileY, (byte) 0x3,
						 (byte) id);
			}
			// A rolled drop appears as a SpriteEffect on the death tile.
			ItemData equip = GameWorld.rollDrop(this.dropItems, this.dropChances);
			if (equip != null) {
			    SpriteEffect sprite = null;
			    sprite = new SpriteEffect(this.tileX, this.tileY, equip);
			    GameWorld.addUnit(sprite);
			}
		    } else {
			// 死亡后闪烁
			blinkTicks++;
			// blinkTicks climbs each tick: hidden from tick 9 to 15, then shown again and reset at
			// 16.
			if (blinkTicks > 8) {
			    visible = false;
			    if (blinkTicks >= 16) {
				this.visible = true;
				this.blinkTicks = 0;
			    }
			}
		    }
		} else {
		    startGuard();
		}
		return;

	    case 80:
		this.advanceFrame();
		if (this.frame == this.currentPose.animationCount - 1) {
		    this.state = 0;
		    // State 80 plays to its second-to-last frame and leaves interrupted set.
		    this.interrupted = true;
		    return;
		}
		break;

	    case 83:
		this.advanceFrameSlow();
		commandStep++;
		// Holds for commandArg + 1 ticks, so commandArg 3 holds for four ticks.
		if (commandStep > commandArg) {
		    commandStep = 0;
		    state = 0;
		}
	    }
	}
    }

    static void loadMonsterData() {
	try {
	    // The table loads once; a failure is printed and leaves monsterData null.
	    if (monsterData == null) {
		monsterData = new StringTable("/monster.dat");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    static String[] getMonsterRecord(int i) {
	// Records are keyed by the decimal id string, so id 7 looks up "7".
	return monsterData.getStrings("" + i);
    }

}
