/*
 * Builds a map unit's table of directional and action poses and runs its per-tick behaviour by
 * state. The constructor treats the absolute value of team as a type. It reuses the sprite
 * registry and pose array of an existing unit of that type when GameWorld has one. Otherwise it
 * loads sprites named "r" plus the type and fills one of three fixed layouts; in two of them, the
 * last pose of each group of four is made by flipping the one before it. A team of -1 builds no
 * poses and stays hidden. onSelect is the tick, and enterState and leaveState bracket a temporary
 * state 6, so they must be called in pairs.
 */
package game.screen;

import app.GameCanvas;
import app.Sprite;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Monster2 extends Unit {

	public Monster2(int role, int team, int ownerId, byte startX, byte startY, byte direction, byte speed, String name) {
		super(role, team, (byte) 1, name);
		this.ownerId = ownerId;
		if (team == -1) {
			this.visible = false;
		} else {
			int typeId;
			// Negative teams map to positive types, so team -13 uses type 13 and later gets the
			// variant frames.
			if ((typeId = this.team) < 0) {
				typeId = -typeId;
			}

			Unit template = GameWorld.findUnitByType(typeId);
			if (template != null) {
				// The registry object is shared with the template unit, and the array copy holds
				// the same Sprite references as the template's array.
				this.unitRegistry = template.unitRegistry;
				this.poses = new Sprite[template.poses.length];
				System.arraycopy(template.poses, 0, this.poses, 0, template.poses.length);
				// Only teams -13 and -113 get the boss frame, placed in image slot 2 and slot 1
				// respectively.
				if (this.team == -13) {
					this.applySpriteVariant(2);
				} else if (this.team == -113) {
					this.applySpriteVariant(1);
				}
			} else if (typeId == 63 || typeId == 64 || typeId == 65) {
				// Type 65 reuses type 64's sprites. These types have two sprites only: poses 0 to
				// 3 all show "_0" and poses 4 to 7 all show "_1", so facings within each half look
				// the same.
				if (typeId == 65) {
					typeId = 64;
				}

				this.unitRegistry = new Hashtable();
				this.poses = new Sprite[8];
				Sprite.load(new StringBuffer().append("r").append(typeId).toString(), this.unitRegistry, false);
				this.poses[0] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_0").toString());
				this.poses[1] = this.poses[0];
				this.poses[2] = this.poses[0];
				this.poses[3] = this.poses[0];
				this.poses[4] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_1").toString());
				this.poses[5] = this.poses[4];
				this.poses[6] = this.poses[4];
				this.poses[7] = this.poses[4];
			} else if (typeId == 22 || typeId == 111 || typeId == 112 || typeId == 113 || typeId == 54) {
				// poseIndex climbs to 8 over the fixed slots, so the extra groups of type 22 start
				// at index 8.
				int poseIndex = 0;
				int poseCount = 8;
				// Type 22 also carries two action groups, doubling the table to 16 poses.
				if (typeId == 22) {
					poseCount = 16;
				}

				this.poses = new Sprite[poseCount];
				this.unitRegistry = new Hashtable();
				Sprite.load(new StringBuffer().append("r").append(typeId).toString(), this.unitRegistry, true);
				++poseIndex;
				this.poses[0] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(0).toString());
				++poseIndex;
				this.poses[1] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(1).toString());
				++poseIndex;
				this.poses[2] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(2).toString());
				++poseIndex;
				this.poses[3] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_").append(3).toString(), this.poses[2], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_").append(3).toString(), this.poses[3]);
				++poseIndex;
				this.poses[4] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(4).toString());
				++poseIndex;
				this.poses[5] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(5).toString());
				++poseIndex;
				this.poses[6] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(6).toString());
				++poseIndex;
				this.poses[7] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_").append(7).toString(), this.poses[6], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_").append(7).toString(), this.poses[7]);
				// Types other than 22 stop at the eight base poses.
				if (typeId == 22) {
					int i = 0;

					while (i < 3) {
						this.poses[poseIndex++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_8_").append(i).toString());
						++i;
					}

					// The left-hand index is evaluated before the right side, so while slot 11 is
					// being written, poseIndex - 2 is 10. The group's last pose is therefore a
					// flip of its third and is registered under the "_3" name.
					this.poses[poseIndex++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_8_3").toString(), this.poses[poseIndex - 2], 2, false, false);
					this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_8_3").toString(), this.poses[poseIndex - 1]);
					i = 0;

					while (i < 3) {
						this.poses[poseIndex++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_9_").append(i).toString());
						++i;
					}

					this.poses[poseIndex++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_9_3").toString(), this.poses[poseIndex - 2], 2, false, false);
					this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_9_3").toString(), this.poses[poseIndex - 1]);
				}
			} else {
				int poseCount2 = 0;
				// The table size is 24 fixed poses plus four per "_12" group, and prevState is set
				// to that group count: 1 gives 28, 2 gives 32, 3 gives 36 and 4 gives 40. Types
				// not listed get two groups.
				int animationCount2 = 32;
				this.prevState = 2;
				switch (typeId) {
					case 11:
					case 13:
					case 14:
						animationCount2 = 36;
						this.prevState = 3;
						break;
					case 12:
					case 15:
						animationCount2 = 40;
						this.prevState = 4;
						break;
					case 32:
					case 52:
						animationCount2 = 28;
						this.prevState = 1;
				}

				this.poses = new Sprite[animationCount2];
				this.unitRegistry = new Hashtable();
				Sprite.load(new StringBuffer().append("r").append(typeId).toString(), this.unitRegistry, true);
				++poseCount2;
				this.poses[0] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(0).toString());
				++poseCount2;
				this.poses[1] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(1).toString());
				++poseCount2;
				this.poses[2] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(2).toString());
				++poseCount2;
				this.poses[3] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_").append(3).toString(), this.poses[2], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_").append(3).toString(), this.poses[3]);
				++poseCount2;
				this.poses[4] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(4).toString());
				++poseCount2;
				this.poses[5] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(5).toString());
				++poseCount2;
				this.poses[6] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_").append(6).toString());
				++poseCount2;
				this.poses[7] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_").append(7).toString(), this.poses[6], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_").append(7).toString(), this.poses[7]);
				// Groups "_8" to "_11" each load three sprites and flip the third into the fourth,
				// filling slots 8 to 23.
				int actionIndex = 0;

				while (actionIndex < 3) {
					this.poses[poseCount2++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_8_").append(actionIndex).toString());
					++actionIndex;
				}

				this.poses[poseCount2++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_8_3").toString(), this.poses[poseCount2 - 2], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_8_3").toString(), this.poses[poseCount2 - 1]);
				actionIndex = 0;

				while (actionIndex < 3) {
					this.poses[poseCount2++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_9_").append(actionIndex).toString());
					++actionIndex;
				}

				this.poses[poseCount2++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_9_3").toString(), this.poses[poseCount2 - 2], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_9_3").toString(), this.poses[poseCount2 - 1]);
				actionIndex = 0;

				while (actionIndex < 3) {
					this.poses[poseCount2++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_10_").append(actionIndex).toString());
					++actionIndex;
				}

				this.poses[poseCount2++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_10_3").toString(), this.poses[poseCount2 - 2], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_10_3").toString(), this.poses[poseCount2 - 1]);
				actionIndex = 0;

				while (actionIndex < 3) {
					this.poses[poseCount2++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_11_").append(actionIndex).toString());
					++actionIndex;
				}

				this.poses[poseCount2++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_11_3").toString(), this.poses[poseCount2 - 2], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_11_3").toString(), this.poses[poseCount2 - 1]);
				actionIndex = 0;

				while (actionIndex < 3) {
					this.poses[poseCount2++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_12_").append(actionIndex).append("_0").toString());
					++actionIndex;
				}

				this.poses[poseCount2++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_12_3_0").toString(), this.poses[poseCount2 - 2], 2, false, false);
				this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_12_3_0").toString(), this.poses[poseCount2 - 1]);
				// Further "_12" groups load only while the table has room, so a type with
				// prevState 2 stops after the "_12_*_1" group at 32 poses.
				if (poseCount2 != animationCount2) {
					actionIndex = 0;

					while (actionIndex < 3) {
						this.poses[poseCount2++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_12_").append(actionIndex).append("_1").toString());
						++actionIndex;
					}

					this.poses[poseCount2++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_12_3_1").toString(), this.poses[poseCount2 - 2], 2, false, false);
					this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_12_3_1").toString(), this.poses[poseCount2 - 1]);
					if (poseCount2 != animationCount2) {
						actionIndex = 0;

						while (actionIndex < 3) {
							this.poses[poseCount2++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_12_").append(actionIndex).append("_2").toString());
							++actionIndex;
						}

						this.poses[poseCount2++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_12_3_2").toString(), this.poses[poseCount2 - 2], 2, false, false);
						this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_12_3_2").toString(), this.poses[poseCount2 - 1]);
						if (poseCount2 != animationCount2) {
							actionIndex = 0;

							while (actionIndex < 3) {
								this.poses[poseCount2++] = (Sprite) this.unitRegistry.get(new StringBuffer().append("r").append(typeId).append("_12_").append(actionIndex).append("_3").toString());
								++actionIndex;
							}

							this.poses[poseCount2++] = Sprite.createFlipped(new StringBuffer().append("r").append(typeId).append("_12_3_3").toString(), this.poses[poseCount2 - 2], 2, false, false);
							this.unitRegistry.put(new StringBuffer().append("r").append(typeId).append("_12_3_3").toString(), this.poses[poseCount2 - 1]);
						}
					}
				}
			}

			// Selects the starting pose. direction must be a valid index into poses, which for
			// types 63 to 65 means below 8.
			this.onTurn(direction);
		}

		// Runs for every unit, hidden ones included, so position, speed and the path origin are
		// always set.
		this.moveTo(startX, startY);
		this.speed = speed;
		this.pathX = startX;
		this.pathY = startY;
	}
	
	/**
	 * Chooses the pose for a facing, going through GameWorld.reverseDirection when mirrored. It
	 * then restarts the animation at frame 1 and clears interrupted, which lets state 0 reach its
	 * idle steps again.
	 */
	public final void onTurn(int facing) {
		this.facing = facing;
		if (this.mirrored) {
			this.currentPose = this.poses[GameWorld.reverseDirection(facing)];
		} else {
			this.currentPose = this.poses[facing];
		}

		this.frame = 1;
		this.interrupted = false;
	}
	
	/**
	 * Tiles are 24 pixels: tile (3, 2) gives pixel (84, 48), with x offset by half a tile.
	 */
	public final void moveTo(int x, int y) {
		this.tileX = x;
		this.tileY = y;
		this.pixelX = x * 24 + 12;
		this.pixelY = y * 24;
	}
	
	public final void onSelect(int direction) {
		// Hidden units, such as team -1, take no part in ticks.
		if (!this.visible) {
			return;
		}
		// Per-tick update. In states 0 and 6, queued outbox commands come first, then inbox
		// commands, then a pending script entry for this unit's id.
		switch (this.state) {
			case 0:
				if(!this.outbox.isEmpty()) {
					this.executeCommand(this.outbox);
					return;
				} else if(!this.inbox.isEmpty()) {
					this.executeCommand(this.inbox);
					return;
				} else if(MapScript.isRegistered(new StringBuffer().append("role").append(this.id).toString())) {
					MapScript.unregisterEntry(new StringBuffer().append("role").append(this.id).toString());
					return;
				} else if(this.interrupted) {
					break;
				} else if(!this.idle) {
					this.idle = true;
					this.onTurn(this.facing);
					return;
				} else {
					if(this.speed != 0 && this.active) {
						GameWorld.randomWalk(this);
						return;
					}

					if(this.idle) {
						this.advanceFrameSlow();
						return;
					}
				}
				break;
			// State 1 delegates to updateMovement, and state 5 holds the unit without doing
			// anything.
			case 1:
				this.updateMovement();
				return;
			case 5:
				return;
			// State 6, set by enterState, takes the same queued work as state 0 but never walks or
			// idles; it only animates.
			case 6:
				if(!this.outbox.isEmpty()) {
					this.executeCommand(this.outbox);
					return;
				} else if(!this.inbox.isEmpty()) {
					this.executeCommand(this.inbox);
					return;
				} else if(MapScript.isRegistered(new StringBuffer().append("role").append(this.id).toString())) {
					MapScript.unregisterEntry(new StringBuffer().append("role").append(this.id).toString());
					return;
				}

				this.advanceFrameSlow();
				return;
			case 80:
				this.advanceFrame();
				// State 80 plays its pose once, then returns to state 0 with interrupted set. State
				// 0 then does nothing further.
				if(this.frame == this.currentPose.animationCount - 1) {
					this.state = 0;
					this.interrupted = true;
				}
				break;
			default:
				break;
		}
	}
	
	final void enterState(byte direction) {
		// The current state is saved in frameTicks and restored by leaveState. Entering twice
		// without restoring loses the first saved state.
		this.frameTicks = this.state;
		this.state = 6;
		// Teams 63 to 65 jump to pose 4 at frame 0. Other visible units save their facing in
		// direction and turn to the given one.
		if (this.team != 63 && this.team != 64 && this.team != 65) {
			if (this.visible) {
				this.direction = (byte) this.facing;
				this.onTurn(direction);
			}
		} else {
			this.currentPose = this.poses[4];
			this.frame = 0;
		}
	}
	
	/**
	 * Restores the state saved by enterState and turns back to the saved direction. Teams 63 to 65
	 * go back to pose 0, and hidden units keep their pose.
	 */
	final void leaveState() {
		this.state = this.frameTicks;
		if (this.team != 63 && this.team != 64 && this.team != 65) {
			if (this.visible) {
				this.onTurn(this.direction);
			}
		} else {
			this.currentPose = this.poses[0];
			this.frame = 0;
		}
	}

	// Gives every pose a copy with one frame image swapped for the boss variant.
	private void applySpriteVariant(int variantIndex) {
		// The new frame array is sized from pose 0, and variantIndex must fall inside it. Each
		// non-null pose copy then receives this one shared array instead of its own frames.
		Image[] newFrameImages = new Image[this.poses[0].frameImages.length];

		for (int i = 0; i < newFrameImages.length; ++i) {
			newFrameImages[i] = this.poses[0].frameImages[i];
		}

		newFrameImages[variantIndex] = GameCanvas.loadImage("/sprite/boss2_.frg");

		for (int i = 0; i < this.poses.length; ++i) {
			this.poses[i] = Sprite.copy(this.poses[i]);
			if (this.poses[i] != null) {
				this.poses[i].frameImages = newFrameImages;
			}
		}
	}
}
