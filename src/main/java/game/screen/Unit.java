/*
 * Holds the stats, map position and per-tick behaviour of an actor on the tile map, for subclasses
 * to build on. Commands queued in outbox as a type Byte and its arguments are decoded one at a
 * time by executeCommand. That starts single-tile steps (startStep then updateMovement) or
 * multi-tile slides (startMove then advanceMove), which move pixels, claim the next tile through
 * GameWorld.moveUnit and scroll the shared GameWorld camera. receiveAttack rolls hit and damage,
 * then picks a hit, recoil or stun reaction using equipment from GameWorld. Units form a chain
 * through leader, which draw and receiveAttack walk after handling this unit.
 */
package game.screen;

import app.Sprite;
import app.GameCanvas;
import app.storage.Queue;
import app.text.PagedText;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class Unit {
    byte moveStep;

    byte level;

    /**
     * Base value only; getMaxHp adds an equipment bonus for kind 0, and receiveAttack caps energy
     * at this raw field rather than the getter.
     */
    short maxHp;

    short hp;

    /**
     * Rises in receiveAttack when the unit with id 0 is hit, and never goes above maxHp.
     */
    short energy;

    short maxMp;

    short mp;

    short attack;

    short defense;

    short agility;

    short exp;

    byte sightRange;

    byte chaseRange;

    short[] statBonus;

    /**
     * Id 0 gets camera centring after slides and loads animations through Sprite.getSprite; when
     * any other unit drops to 0 hp, experience is awarded.
     */
    int id;

    int team;

    int ownerId;

    /**
     * Kind 0 gets equipment bonuses in every stat getter, kinds below 5 react to hits with poses,
     * and kind 7 is never hit.
     */
    byte kind;

    /**
     * World pixel position; a tile is 24 pixels, and tileX/tileY change through GameWorld.moveUnit
     * on the first tick of each step, before the pixels arrive.
     */
    int pixelX;

    int pixelY;

    int tileX;

    int tileY;

    int pathX;

    int pathY;

    int speed;

    /**
     * Direction codes are 0 up, 1 down, 2 left and 3 right, as the movement code applies them;
     * facing is also the base index into poses.
     */
    int facing;

    byte direction;

    boolean mirrored;

    /**
     * State codes set here: 0 idle, 1 single step, 12 recoil, 16 guard, 20 stunned, 80 named
     * animation and 83 command state.
     */
    byte state;

    byte frameTicks;

    boolean visible;

    String name;

    byte prevState;

    /**
     * Each pending command is a type Byte followed by its arguments, in the order executeCommand
     * reads them.
     */
    Queue outbox;

    Queue inbox;

    /**
     * Maps animation names to Sprites for units whose id is not 0.
     */
    Hashtable unitRegistry;

    byte wanderRadius;

    long timeoutMs;

    byte command;

    long startTime;

    /**
     * Milliseconds copied from a stunning skill's castTimeMs; startIdle chooses the stun pose
     * while it is non-zero.
     */
    int stunTime;

    long hitTimestamp;

    int frame;

    boolean active;

    protected boolean idle;

    /**
     * Indexed as direction plus a block offset: 0 idle, 4 walk, 8 hit, 12 recoil, 16 guard, 20
     * stun, so at least 24 entries are read.
     */
    protected Sprite[] poses;

    protected Sprite currentPose;

    /**
     * Next unit in a singly linked chain: addFollower appends at the tail, removeFromChain
     * unlinks, and draw and receiveAttack recurse along it.
     */
    protected Unit leader;

    protected boolean moving;

    /**
     * Offset from the view anchor (scroll plus viewOffset); its sign decides whether a step
     * scrolls the camera or moves the unit across the screen.
     */
    private int screenX;

    private int screenY;

    protected boolean hitting;

    protected boolean stunned;

    /**
     * ItemTag entries whose value counts pixels risen; draw removes an entry once it reaches 48.
     */
    private Vector floatTexts;

    private PagedText bubble;

    private long bubbleStart;

    private long bubbleDuration;

    private byte bubblePosition;

    /**
     * Pixels moved per updateMovement call; a step ends after 24 pixels, so 4 gives 6 calls per
     * tile.
     */
    private int moveAmount;

    protected boolean interrupted;

    int moveRange;

    byte commandArg;

    byte commandStep;

    private boolean skillMove;

    /**
     * True while advanceMove is sliding the unit tile by tile.
     */
    boolean stepping;

    private int moveDir;

    private int stepTicks;

    private int stepCount;

    private int stepTarget;

    private int stepSize;

    private int startScreenX;

    private int startScreenY;

    protected long lastFrameTime;

    protected boolean hasSavedPose;

    protected int savedPose;

    /**
     * Pixels covered in the current step, reset to 0 when it reaches 24.
     */
    int moveTicks;

    protected long lastTickTime;

    public abstract void moveTo(int i, int i2);

    public abstract void onTurn(int i);

    public abstract void onSelect(int i);

    /**
     * Runs the no-argument constructor first, so the queues, float list and default values exist
     * before identity is set.
     */
    protected Unit(int id, int team, byte kind, String name) {
        this();
        this.id = id;
        this.team = team;
        this.kind = kind;
        this.name = name;
    }

    /**
     * moveAmount starts equal to speed, which is 1, so a step started before startStep sets
     * moveAmount would take 24 calls.
     */
    protected Unit() {
        level = 1;
        visible = true;
        outbox = new Queue();
        inbox = new Queue();
        wanderRadius = 5;
        timeoutMs = 30000L;
        active = true;
        floatTexts = new Vector();
        speed = 1;
        moveAmount = speed;
    }

    /**
     * Drops every pending command and the partial step progress, and zeroes the screen offset that
     * updateMovement uses to choose between scrolling and moving on screen.
     */
    public final void clearMove() {
        screenX = 0;
        screenY = 0;
        outbox.clear();
        moveTicks = 0;
    }

    public final void updateScreenPosition() {
        screenX = pixelX - (GameWorld.scrollX + GameWorld.viewOffsetX);
        screenY = pixelY - (GameWorld.scrollY + GameWorld.viewOffsetY);
    }

    /**
     * Reads one command type and then exactly that command's arguments from q; the reads must
     * match the enqueue order used by the queue methods below. A type not listed is consumed with
     * no effect.
     */
    protected final void executeCommand(Queue q) {
        byte type;
        switch (type = ((Byte) q.dequeue()).byteValue()) {
            case 1:
                // single step in one direction
                byte stepDir = ((Byte) q.dequeue()).byteValue();
                byte stepSpeed = ((Byte) q.dequeue()).byteValue();
                boolean followCamera = ((Boolean) q.dequeue()).booleanValue();
                boolean isSkill = ((Boolean) q.dequeue()).booleanValue();
                // When the move is blocked, the command's arguments are already consumed and the
                // step is dropped.
                if (GameWorld.canMove(tileX, tileY, stepDir, isSkill)) {
                    // Only ever switches camera following on; a false value leaves a previous true
                    // in place.
                    if (followCamera)
                        moving = followCamera;
                    startStep(stepSpeed, stepDir);
                    // The first pixel advance happens right away, which also claims the next tile
                    // through moveUnit.
                    updateMovement();
                    idle = false;
                }
                return;
            case 82:
                byte dir = ((Byte) q.dequeue()).byteValue();
                direction = dir;
                onTurn(dir);
                return;
            case 72:
                // walk towards a target tile along the found path
                byte targetX = ((Byte) q.dequeue()).byteValue();
                byte targetY = ((Byte) q.dequeue()).byteValue();
                byte walkSpeed = ((Byte) q.dequeue()).byteValue();
                boolean walkFollowCamera = ((Boolean) q.dequeue()).booleanValue();
                // A target equal to the current tile ends the walk without queueing anything.
                if (targetX != tileX || targetY != tileY) {
                    Vector path = GameWorld.findPath(tileX, tileY, targetX, targetY, true, false);
                    // With no usable path the same walk is put back into outbox to retry on a
                    // later dequeue.
                    if (path.size() <= 1) {
                        queueWalkCommand(targetX, targetY, walkSpeed, walkFollowCamera, outbox);
                        return;
                    }
                    // Path element 1 is the next tile; one step toward it is queued, and the walk
                    // is re-queued behind it unless that tile is the target, so the path is found
                    // again on each tile.
                    byte[] nextTile = (byte[]) path.elementAt(1);
                    int direction = GameWorld.comparePos(tileX, tileY, nextTile[0], nextTile[1]);
                    queueMoveStep(walkSpeed, direction, walkFollowCamera, true, outbox);
                    if (nextTile[0] != targetX || nextTile[1] != targetY)
                        queueWalkCommand(targetX, targetY, walkSpeed, walkFollowCamera, outbox);
                }
                return;
            case 73:
                byte direction = ((Byte) q.dequeue()).byteValue();
                byte remaining = ((Byte) q.dequeue()).byteValue();
                byte lineSpeed = ((Byte) q.dequeue()).byteValue();
                boolean lineFollowCamera = ((Boolean) q.dequeue()).booleanValue();
                // The step goes into q rather than outbox, while the remaining walk goes into
                // outbox.
                queueMoveStep(lineSpeed, direction, lineFollowCamera, true, q);
                // The count is decremented first: a length of 3 queues one step now and a new
                // command with 2, ending after 3 steps.
                if ((remaining = (byte) (remaining - 1)) > 0)
                    queueWalkPath(direction, remaining, lineSpeed, lineFollowCamera, outbox);
                return;
            case 80:
                String effectName = (String) q.dequeue();
                byte count = ((Byte) q.dequeue()).byteValue();
                Sprite sprite = null;
                currentPose = null;
                // currentPose is already null here, so a name that resolves to no sprite leaves
                // the unit with no pose.
                if (id == 0) {
                    sprite = Sprite.getSprite(effectName, false);
                } else {
                    sprite = (Sprite) unitRegistry.get(effectName);
                }
                if (sprite == null)
                    return;
                state = 80;
                interrupted = false;
                currentPose = sprite;
                frame = 0;
                // A count of 2 starts the animation now and queues a repeat with 1, which queues
                // nothing further, so the animation is set count times.
                if ((count = (byte) (count - 1)) > 0)
                    queueAnimationCommand(effectName, count, outbox);
                return;
            case 83:
                commandArg = ((Byte) q.dequeue()).byteValue();
                state = 83;
                commandStep = 0;
                // commandStep restarts at 0, and onTurn is called with the current facing, not
                // with the argument.
                onTurn(facing);
                return;
        }
    }

    public final void queueStateCommand(byte duration) {
        outbox.enqueue(new Byte((byte) 83));
        outbox.enqueue(new Byte(duration));
    }

    /**
     * Argument order in the queue is dir then step, while this method takes step first; the last
     * flag reaches GameWorld.canMove as its final argument.
     */
    public static void queueMoveStep(int step, int dir, boolean followCamera, boolean ignoreActors, Queue q) {
        q.enqueue(new Byte((byte) 1));
        q.enqueue(new Byte((byte) dir));
        q.enqueue(new Byte((byte) step));
        q.enqueue(new Boolean(followCamera));
        q.enqueue(new Boolean(ignoreActors));
    }

    public static void queueWalkCommand(byte targetX, byte targetY, byte speed, boolean followCamera, Queue q) {
        q.enqueue(new Byte((byte) 72));
        q.enqueue(new Byte(targetX));
        q.enqueue(new Byte(targetY));
        q.enqueue(new Byte(speed));
        q.enqueue(new Boolean(followCamera));
    }

    public static void queueWalkPath(byte direction, byte length, byte speed, boolean followCamera, Queue q) {
        q.enqueue(new Byte((byte) 73));
        q.enqueue(new Byte(direction));
        q.enqueue(new Byte(length));
        q.enqueue(new Byte(speed));
        q.enqueue(new Boolean(followCamera));
    }

    public static void queueAnimationCommand(String name, byte count, Queue q) {
        q.enqueue(new Byte((byte) 80));
        q.enqueue(name);
        q.enqueue(new Byte(count));
    }

    /**
     * Scales half the view width less 5 by the fraction of health left, using integers; a view 176
     * wide at 50 of 100 hp gives 83 * 100 * 50 / 100 / 100 = 41.
     */
    public final void updateMoveRange() {
        moveRange = (GameWorld.viewWidth >> 1) - 5;
        moveRange = moveRange * 100 * hp / maxHp;
        moveRange /= 100;
    }

    /**
     * Sets up a slide of count tiles at size pixels per advanceMove call, and does nothing when
     * the first tile is blocked.
     */
    protected final void startMove(int direction, int count, int size, boolean followCamera, boolean skill) {
        if (!GameWorld.canMove(tileX, tileY, direction, skill))
            return;
        moveDir = direction;
        stepping = true;
        moving = followCamera;
        stepTarget = count;
        stepCount = 0;
        stepSize = size;
        skillMove = skill;
        // Sizes of 6 or more take the screen offset fresh from the current scroll; smaller sizes
        // keep the offset tracked by single steps.
        if (size >= 6) {
            startScreenX = pixelX - (GameWorld.scrollX + GameWorld.viewOffsetX);
            startScreenY = pixelY - (GameWorld.scrollY + GameWorld.viewOffsetY);
        } else {
            startScreenX = screenX;
            startScreenY = screenY;
        }
    }

    /**
     * Mirrors updateMovement but for slides: each call moves stepSize pixels, claims the next tile
     * on the first call of a tile, and scrolls only while the unit is at or past the view anchor
     * in the travel direction.
     */
    protected final void advanceMove() {
        stepTicks += stepSize;
        if (moveDir == 0) {
            pixelY -= stepSize;
            if (stepTicks == stepSize)
                GameWorld.moveUnit(this, tileX, tileY - 1);
            if (moving) {
                int newCamY = GameWorld.scrollY - stepSize;
                if (GameWorld.canScrollY(newCamY) && startScreenY <= 0) {
                    GameWorld.scrollTo(GameWorld.scrollX, newCamY);
                } else {
                    startScreenY -= stepSize;
                }
            }
        } else if (moveDir == 1) {
            pixelY += stepSize;
            if (stepTicks == stepSize)
                GameWorld.moveUnit(this, tileX, tileY + 1);
            if (moving) {
                int newCamY = GameWorld.scrollY + stepSize;
                if (GameWorld.canScrollY(newCamY) && startScreenY >= 0) {
                    GameWorld.scrollTo(GameWorld.scrollX, newCamY);
                } else {
                    startScreenY += stepSize;
                }
            }
        } else if (moveDir == 2) {
            pixelX -= stepSize;
            if (stepTicks == stepSize)
                GameWorld.moveUnit(this, tileX - 1, tileY);
            if (moving) {
                int newCamX = GameWorld.scrollX - stepSize;
                if (GameWorld.canScrollX(newCamX) && startScreenX <= 0) {
                    GameWorld.scrollTo(newCamX, GameWorld.scrollY);
                } else {
                    startScreenX -= stepSize;
                }
            }
        } else if (moveDir == 3) {
            pixelX += stepSize;
            if (stepTicks == stepSize)
                GameWorld.moveUnit(this, tileX + 1, tileY);
            if (moving) {
                int newCamX = GameWorld.scrollX + stepSize;
                if (GameWorld.canScrollX(newCamX) && startScreenX >= 0) {
                    GameWorld.scrollTo(newCamX, GameWorld.scrollY);
                } else {
                    startScreenX += stepSize;
                }
            }
        }
        // One tile is 24 pixels, so a size of 8 takes 3 calls per tile; the slide ends when the
        // count is reached or the next tile is blocked.
        if (stepTicks >= 24) {
            stepTicks = 0;
            stepCount++;
            if (!GameWorld.canMove(tileX, tileY, moveDir, skillMove) || stepCount == stepTarget) {
                moving = false;
                stepping = false;
                skillMove = false;
                stepCount = 0;
                stepTicks = 0;
                if (id == 0)
                    GameWorld.centerCameraOn(this);
            }
        }
    }

    /**
     * Sets the recoil state 12 and, when knockback is set, pushes the unit
     * back 3 tiles away from the direction it was hit from.
     */
    private void startRecoil(int direction, boolean knockback) {
        // Ignored while already recoiling, in states 64 or 16, or during a slide, so hits cannot
        // stack a second push; a killing hit still fells a guarding unit.
        if (state == 12 || state == 64 || state == 16 && hp > 0 || stepping)
            return;
        // The unit with id 0 cannot be pushed into recoil while stunned.
        if (id == 0 && stunned)
            return;
        state = 12;
        currentPose = poses[direction + 12];
        frame = 0;
        // A recoil that cuts into a step keeps the facing held at that moment, but only when none
        // is saved yet.
        if (moveTicks != 0 && !hasSavedPose) {
            hasSavedPose = true;
            savedPose = facing;
        }
        // The push goes opposite to the hit direction with skill-style passability, at 8 pixels
        // per call for 3 tiles, so 9 advanceMove calls; the camera follows only for id 0.
        if (knockback && GameWorld.canMove(tileX, tileY, GameWorld.reverseDirection(direction), true)) {
            facing = direction;
            stepping = true;
            moving = (id == 0);
            stepTarget = 3;
            stepCount = 0;
            moveDir = GameWorld.reverseDirection(direction);
            stepSize = 8;
        } else {
            facing = direction;
        }
    }

    /**
     * Enters state 16, which startRecoil ignores while hp stays above 0.
     */
    protected final void startGuard() {
        state = 16;
        currentPose = poses[facing + 16];
        frame = 0;
    }

    /**
     * Type 0 shows value as a number; types 1 and 2 carry no text and draw as the miss and upLevel
     * images.
     */
    protected final void addFloatText(byte type, int value) {
        ItemTag tag = null;
        switch (type) {
            case 0:
                tag = new ItemTag((byte) 0, (new StringBuffer()).append("").append(value).toString());
                break;
            case 1:
                tag = new ItemTag((byte) 1, null);
                break;
            case 2:
                tag = new ItemTag((byte) 2, null);
                break;
            default:
                break;
        }
        floatTexts.addElement(tag);
    }

    // Passes the hit down the chain first; returns true when the hit lands on this unit.
    protected boolean receiveAttack(Unit attacker, int direction, Skill effect, boolean knockback) {
        if (leader != null) {
            // The chained unit's result is ignored; only this unit's outcome is returned.
            leader.receiveAttack(attacker, direction, effect, knockback);
        }
        if (!stunned && !stepping && state != 64 && state != 12 && this.kind != 7 && state != 6 && attacker != this) {
            int attackerAgility;
            // Attacker agility counts five times: attacker agility 10 against defender agility 50
            // gives 50 * 100 / (50 + 50) = 50, and a roll of 0 to 99 above 50 misses.
            int hitChance = (attackerAgility = attacker.getAgility() * 5) * 100 / (attackerAgility + getAgility());
            if (Math.abs(GameWorld.random.nextInt() % 100) > hitChance) {
                addFloatText((byte) 1, 0);
                return false;
            }
            boolean stuns = false;
            int damage = attacker.getAttack();
            if (effect != null) {
                // attackBonus is a percentage: attack 40 with attackBonus 150 gives 40 * 150 *
                // 1000 / 100 / 1000 = 60.
                damage = damage * effect.attackBonus * 1000 / 100 / 1000;
                if (effect.tier == 1) {
                    stuns = true;
                }
            }
            short critBonus = 0;
            ItemData charm;
            // Slot 5 equipment supplies both the crit range here and the damage reduction below,
            // and only for kind 0.
            if (this.kind == 0 && (charm = GameWorld.getEquipped(5)) != null) {
                critBonus = charm.critBonus;
            }
            byte critRoll = 0;
            if (critBonus != 0) {
                critRoll = (byte) Math.abs(GameWorld.random.nextInt() % critBonus);
            }
            int baseDamage;
            int finalDamage;
            // The crit roll adds 0 to critBonus - 1 percent; then up to a fifth of that value,
            // plus or minus, is added and defense taken off. Base 60 with defense 20 gives 60 +
            // (-11 to 11) - 20, so 29 to 51.
            if ((finalDamage = (baseDamage = damage * (critRoll + 100) * 1000 / 100 / 1000) + GameWorld.random.nextInt() % baseDamage / 5 - getDefense()) > 0) {
                short reduction = 0;
                ItemData guard;
                if (this.kind == 0 && (guard = GameWorld.getEquipped(5)) != null) {
                    reduction = (short) guard.damageReduction;
                }
                byte reductionRoll = 0;
                if (reduction != 0) {
                    reductionRoll = (byte) Math.abs(GameWorld.random.nextInt() % reduction);
                }
                // A positive result is cut by a random 0 to reduction - 1 percent.
                finalDamage = finalDamage * (100 - reductionRoll) * 1000 / 100 / 1000;
            }
            // Every landed hit deals at least 1 damage.
            if (finalDamage <= 0) {
                finalDamage = 1;
            }
            addFloatText((byte) 0, finalDamage);
            hp -= finalDamage;
            if (hp <= 0) {
                hp = 0;
                if (id != 0) {
                    GameWorld.awardExperience(this);
                }
            }
            // A kill plays recoil without a push, a knockback hit plays recoil with a push, and
            // any other hit shows the hit pose and may start a stun.
            if (this.kind < 5) {
                if (hp == 0) {
                    hitting = false;
                    stunTime = 0;
                    startRecoil(direction, false);
                } else if (knockback) {
                    stunTime = 0;
                    startRecoil(direction, true);
                } else {
                    currentPose = poses[8 + facing];
                    frame = 0;
                    hitting = true;
                    if (stuns) {
                        stunTime = (int) effect.castTimeMs;
                        hitTimestamp = System.currentTimeMillis();
                    }
                }
            }
            if (id == 0) {
                // Energy grows by gainRate percent of the damage, at least 1: 30 damage at the
                // base rate 20 gives 30 * 20 * 100 / 100 / 100 = 6. It is skipped while a dialog
                // is open.
                if (!GameWorld.dialogOpen && energy < maxHp) {
                    byte gainRate = 20;
                    ItemData amulet;
                    if ((amulet = GameWorld.getEquipped(4)) != null) {
                        gainRate = (byte) (20 + (byte) amulet.energyBonus);
                    }
                    int gain;
                    if ((gain = finalDamage * gainRate * 100 / 100 / 100) <= 0) {
                        gain = 1;
                    }
                    energy += gain;
                    if (energy >= maxHp) {
                        energy = maxHp;
                    }
                }
                GameWorld.updateHpBar();
                GameWorld.updateSpBar();
                GameWorld.setPendingTarget(attacker, true);
            } else {
                // Units other than id 0 shrink their move range as hp falls.
                updateMoveRange();
            }
            return true;
        }
        return false;
    }

    /**
     * A pending stun wins over idle; a unit in the middle of a step keeps state 1 so the step can
     * finish.
     */
    protected final void startIdle() {
        hitting = false;
        if (stunTime != 0) {
            state = 20;
            currentPose = poses[facing + 20];
            frame = 0;
        } else {
            if (state != 1) {
                state = 0;
                currentPose = poses[facing];
            }
        }
    }

    /**
     * Ignored while a step is running; a negative offset walks forward in direction while showing
     * the reverse direction's walk pose.
     */
    protected final void startStep(int offset, int direction) {
        if (state == 1)
            return;
        facing = direction;
        if (offset < 0) {
            mirrored = true;
            offset = -offset;
        }
        moveAmount = offset;
        if (mirrored) {
            int reverseDir = GameWorld.reverseDirection(direction);
            currentPose = poses[reverseDir + 4];
        } else {
            currentPose = poses[direction + 4];
        }
        state = 1;
        idle = false;
    }

    /**
     * Called once per tick while state is 1; the tile is claimed on the first call, and the camera
     * scrolls only while the unit sits at or past the view anchor in the travel direction and
     * scrolling is allowed.
     */
    protected final void updateMovement() {
        moveTicks += moveAmount;
        if (facing == 0) {
            pixelY -= moveAmount;
            if (moveTicks == moveAmount)
                GameWorld.moveUnit(this, tileX, tileY - 1);
            if (moving) {
                int newCamY = GameWorld.scrollY - moveAmount;
                if (GameWorld.canScrollY(newCamY) && screenY <= 0) {
                    GameWorld.scrollTo(GameWorld.scrollX, newCamY);
                } else {
                    screenY -= moveAmount;
                }
            }
        } else if (facing == 1) {
            pixelY += moveAmount;
            if (moveTicks == moveAmount)
                GameWorld.moveUnit(this, tileX, tileY + 1);
            if (moving) {
                int newCamY = GameWorld.scrollY + moveAmount;
                if (GameWorld.canScrollY(newCamY) && screenY >= 0) {
                    GameWorld.scrollTo(GameWorld.scrollX, newCamY);
                } else {
                    screenY += moveAmount;
                }
            }
        } else if (facing == 2) {
            pixelX -= moveAmount;
            if (moveTicks == moveAmount)
                GameWorld.moveUnit(this, tileX - 1, tileY);
            if (moving) {
                int newCamX = GameWorld.scrollX - moveAmount;
                if (GameWorld.canScrollX(newCamX) && screenX <= 0) {
                    GameWorld.scrollTo(newCamX, GameWorld.scrollY);
                } else {
                    screenX -= moveAmount;
                }
            }
        } else if (facing == 3) {
            pixelX += moveAmount;
            if (moveTicks == moveAmount)
                GameWorld.moveUnit(this, tileX + 1, tileY);
            if (moving) {
                int newCamX = GameWorld.scrollX + moveAmount;
                if (GameWorld.canScrollX(newCamX) && screenX >= 0) {
                    GameWorld.scrollTo(newCamX, GameWorld.scrollY);
                } else {
                    screenX += moveAmount;
                }
            }
        }
        // Frames do not advance in the hit pose, which keeps it still while the unit keeps moving.
        if (!hitting) {
            advanceFrame();
            if (frame >= currentPose.animationCount)
                frame = 0;
        }
        // Finishing 24 pixels returns the unit to state 0 and clears camera following and the
        // mirrored pose.
        if (moveTicks >= 24) {
            state = 0;
            moveTicks = 0;
            if (moving)
                moving = false;
            if (mirrored)
                mirrored = false;
        }
    }

    /**
     * Shares lastTickTime with advanceFrameSlow and does not wrap; callers reset frame against
     * animationCount.
     */
    protected final void advanceFrame() {
        long now = System.currentTimeMillis();
        if (now - lastTickTime >= 70L) {
            lastTickTime = now;
            frame++;
        }
    }

    protected final void advanceFrameSlow() {
        long now = System.currentTimeMillis();
        if (now - lastTickTime >= 400L) {
            lastTickTime = now;
            frame = ++frame == currentPose.animationCount ? 0 : frame;
        }
    }

    /**
     * Returns the tile in front of the facing direction as {x, y}, or {-1, -1} at the map edge;
     * facing 2 at tileX 0 gives {-1, -1}.
     */
    public final byte[] getAdjacentTiles() {
        byte[] adjacent = new byte[2];
        if (facing == 0) {
            adjacent[0] = (byte) tileX;
            if (tileY != 0) {
                adjacent[1] = (byte) (tileY - 1);
            } else {
                adjacent[0] = -1;
                adjacent[1] = -1;
            }
        } else if (facing == 1) {
            adjacent[0] = (byte) tileX;
            if (tileY != GameWorld.mapHeight - 1) {
                adjacent[1] = (byte) (tileY + 1);
            } else {
                adjacent[0] = -1;
                adjacent[1] = -1;
            }
        } else if (facing == 2) {
            adjacent[1] = (byte) tileY;
            if (tileX != 0) {
                adjacent[0] = (byte) (tileX - 1);
            } else {
                adjacent[0] = -1;
                adjacent[1] = -1;
            }
        } else {
            adjacent[1] = (byte) tileY;
            if (tileX != GameWorld.mapWidth - 1) {
                adjacent[0] = (byte) (tileX + 1);
            } else {
                adjacent[0] = -1;
                adjacent[1] = -1;
            }
        }
        return adjacent;
    }

    /**
     * Reads entries 1 to 5 as attack, defense, max hp, max mp and agility gains, and entry 0 is
     * unused here; above level 60 nothing changes. hp and mp then refill to the equipment-adjusted
     * maximums.
     */
    final void applyStatBonus(short[] bonus) {
        if (level <= 60) {
            attack = (short) (attack + bonus[1]);
            defense = (short) (defense + bonus[2]);
            maxHp = (short) (maxHp + bonus[3]);
            maxMp = (short) (maxMp + bonus[4]);
            agility = (short) (agility + bonus[5]);
            hp = getMaxHp();
            mp = getMaxMp();
        }
    }

    /**
     * Level 5 needs (50 + 11) * 5 = 305; from level 55, where (550 + 11) * 55 = 30855, the cap of
     * 30000 applies.
     */
    final int getExpRequired() {
        int required = (10 * level + 11) * level;
        if (required > 30000)
            required = 30000;
        return required;
    }

    /**
     * Tests this frame's rectangle centre against the other unit's 24-pixel tile box; the +12 on
     * both sides cancels, leaving distance below half size plus 12 on each axis.
     */
    final boolean isCollidingWith(Unit unit) {
        int centerX = pixelX + (this.currentPose.getRectLeft(this.frame) + this.currentPose.getRectRight(this.frame) >> 1);
        if (Math.abs(centerX + 12 - (unit.pixelX + 12)) >= currentPose.getHalfWidth(frame) + 12)
            return false;
        int centerY = pixelY + (this.currentPose.getRectTop(this.frame) + this.currentPose.getRectBottom(this.frame) >> 1);
        if (Math.abs(centerY + 12 - (unit.pixelY + 12)) >= currentPose.getHalfHeight(frame) + 12)
            return false;
        return true;
    }

    final void gainHp(int amount) {
        int oldHp = hp;
        // The text shows the gain after clamping: hp 90 of 100 plus 30 shows "+10".
        hp = (short) (hp + amount);
        if (hp > getMaxHp())
            hp = getMaxHp();
        ItemTag tag = new ItemTag((byte) 3, (new StringBuffer()).append("+").append(hp - oldHp).toString());
        floatTexts.addElement(tag);
    }

    final void gainMp(int amount) {
        int oldMp = mp;
        mp = (short) (mp + amount);
        if (mp > getMaxMp())
            mp = getMaxMp();
        ItemTag tag = new ItemTag((byte) 4, (new StringBuffer()).append("+").append(mp - oldMp).toString());
        floatTexts.addElement(tag);
    }

    /**
     * Each stat getter adds a value from the item in one equipment slot, only for kind 0: slot 2
     * here, 3 for mp, 0 for attack, 1 for defense and 7 for agility.
     */
    final short getMaxHp() {
        short actualMaxHp = maxHp;
        if (kind == 0) {
            ItemData armor = GameWorld.getEquipped(2);
            if (armor != null)
                actualMaxHp = (short) (actualMaxHp + armor.getMinDamage());
        }
        return actualMaxHp;
    }

    final short getMaxMp() {
        short actualMaxMp = maxMp;
        if (kind == 0) {
            ItemData orb = GameWorld.getEquipped(3);
            if (orb != null)
                actualMaxMp = (short) (actualMaxMp + orb.getMaxDamage());
        }
        return actualMaxMp;
    }

    final short getAttack() {
        short actualAttack = attack;
        if (kind == 0) {
            ItemData weapon = GameWorld.getEquipped(0);
            if (weapon != null)
                actualAttack = (short) (actualAttack + weapon.getHpBonus());
        }
        return actualAttack;
    }

    final short getDefense() {
        short actualDefense = defense;
        if (kind == 0) {
            ItemData armor = GameWorld.getEquipped(1);
            if (armor != null)
                actualDefense = (short) (actualDefense + armor.getRangeValue());
        }
        return actualDefense;
    }

    private short getAgility() {
        short actualAgility = agility;
        if (kind == 0) {
            ItemData accessory = GameWorld.getEquipped(7);
            if (accessory != null)
                actualAgility = (short) (actualAgility + accessory.getPrice());
        }
        return actualAgility;
    }

    /**
     * Direction values above 1 draw the bubble below the unit; drawBubble clears it after duration
     * milliseconds.
     */
    public final void showBubble(byte direction, PagedText text, long duration) {
        bubble = text;
        bubbleStart = System.currentTimeMillis();
        bubbleDuration = duration;
        bubblePosition = direction;
    }

    /**
     * Walks to the tail of the chain so the new unit is appended last.
     */
    public final void addFollower(Unit follower) {
        if (leader != null) {
            leader.addFollower(follower);
            return;
        }
        leader = follower;
    }

    /**
     * Returns the chain with target unlinked; when head is target, its successor becomes the new
     * head.
     */
    public final Unit removeFromChain(Unit head, Unit target) {
        if (head != target) {
            head.leader = removeFromChain(head.leader, target);
            return head;
        }
        return target.leader;
    }

    public void draw(Graphics g) {
        if (visible) {
            int x = pixelX - GameWorld.scrollX;
            // The 24-pixel shift places the sprite relative to the tile's bottom edge.
            int y = pixelY - GameWorld.scrollY + 24;
            currentPose.paintAnimation(frame, x, y, g);
            if (!floatTexts.isEmpty())
                for (int i = 0; i < floatTexts.size(); i++) {
                    ItemTag item = (ItemTag) floatTexts.elementAt(i);
                    int itemY = y - item.value - 24;
                    switch (item.type) {
                        case 0:
                            GameWorld.drawNumberString(item.text, MapLoader.num0Image, x, itemY, MapLoader.numWidth, MapLoader.numHeight, Graphics.TOP | Graphics.HCENTER, g);
                            break;
                        case 1:
                            g.drawImage(MapLoader.missImage, x, itemY, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 2:
                            g.drawImage(MapLoader.upLevelImage, x, itemY, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 3:
                            GameCanvas.drawText(item.text, x, itemY, 16711680, 0, Graphics.TOP | Graphics.HCENTER, g);
                            break;
                        case 4:
                            GameCanvas.drawText(item.text, x, itemY, 65280, 0, Graphics.TOP | Graphics.HCENTER, g);
                            break;
                    }
                    // Each draw lifts a text 2 pixels, and after 24 draws it is removed; i is
                    // stepped back so the next entry is not skipped.
                    item.value += 2;
                    if (item.value >= 48) {
                        floatTexts.removeElementAt(i);
                        i--;
                    }
                }
        }
        // Chained units draw after this one, so they paint over it.
        if (leader != null)
            leader.draw(g);
    }

    /**
     * Returns true when no bubble is showing or it has just expired; false while it is still
     * shown.
     */
    public final boolean drawBubble(Graphics g) {
        if (bubble == null)
            return true;
        int drawX = pixelX - GameWorld.scrollX - (bubble.getWidth() >> 1);
        int offsetY = 24;
        int drawY = pixelY - GameWorld.scrollY - 24 - bubble.getHeight();
        if (bubblePosition > 1) {
            offsetY = -12;
            drawY = pixelY - GameWorld.scrollY + 24;
        }
        int arrowOffset = 0;
        // Positions 1 and 3 move the arrow 12 pixels right, toward the tile centre.
        if (bubblePosition == 1 || bubblePosition == 3)
            arrowOffset = 12;
        bubble.setArrow(pixelX - GameWorld.scrollX + arrowOffset, pixelY - GameWorld.scrollY - offsetY, bubblePosition);
        bubble.setPosition(drawX, drawY);
        bubble.paintSelf(g);
        // Resets the clip to the whole canvas after the bubble painted.
        g.setClip(0, 0, ((Displayable) GameCanvas.canvas).getWidth(), ((Displayable) GameCanvas.canvas).getHeight());
        if (System.currentTimeMillis() - bubbleStart >= bubbleDuration) {
            bubble = null;
            return true;
        }
        return false;
    }
}
