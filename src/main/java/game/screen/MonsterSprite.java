/*
 * Builds a map monster from a monster record and drives its hit and death animations. The
 * constructor parses stats and a three-entry drop table, then shares a sprite registry and
 * ten-pose table with any loaded unit of the same team value. receiveAttack starts a hit or death
 * animation, and onSelect advances it until frame reaches the pose's animationCount. The monster
 * then settles on a pose chosen from remaining hp and records that stage with GameWorld. After
 * death it also frees its tile or leaves the world, and rolls a drop.
 */
package game.screen;

import app.Sprite;

import java.util.Hashtable;

// 地图上的怪物单位，按剩余血量切换外观
public final class MonsterSprite extends Unit {
    /**
     * The drop table holds three item and chance pairs, both read from the monster record and
     * passed to rollDrop.
     */
    private short[] dropItems;  // 掉落表（3 项），交给 rollDrop
    private byte[] dropChances;

    /**
     * Monster.loadMonsterData runs before the record is read. Stats come from fixed record
     * columns, and maxHp and maxMp start equal to the parsed values.
     */
    public MonsterSprite(int unitId, int monsterId, byte x, byte y, String name) {
        super(unitId, monsterId, (byte)6, name);
        Monster.loadMonsterData();
        String[] record = Monster.getMonsterRecord(monsterId);
        this.team = Byte.parseByte(record[1]);
        this.speed = Byte.parseByte(record[2]);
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
        this.maxHp = this.hp;
        this.maxMp = this.mp;
        // 同类型单位共享已加载的图像
        Unit loaded;
        // The registry and pose array are the same objects as the earlier unit's, since Java
        // assigns references, so every unit with this team value uses one loaded set.
        if ((loaded = GameWorld.findUnitByType(this.team)) != null) {
            this.unitRegistry = loaded.unitRegistry;
            this.poses = loaded.poses;
        } else {
            this.poses = new Sprite[10];
            this.unitRegistry = new Hashtable();
            // Poses 0 to 3 are the standing pose per health stage, 4 to 7 the hit pose per stage,
            // 8 the death pose and 9 the pose for stage 4. Team 101 loads a separate sprite for
            // each, while other teams reuse the _0 sprite for 0 to 7 and take _1 and _2 for 8 and
            // 9.
            if (this.team == 101) {
                Sprite.load(new StringBuffer().append("r").append(this.team).toString(), this.unitRegistry, true);
                this.poses[0] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_0_0").toString());
                this.poses[1] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_0_1").toString());
                this.poses[2] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_0_2").toString());
                this.poses[3] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_0_3").toString());
                this.poses[4] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_1_0").toString());
                this.poses[5] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_1_1").toString());
                this.poses[6] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_1_2").toString());
                this.poses[7] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_1_3").toString());
                this.poses[8] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_2").toString());
                this.poses[9] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_3").toString());
            } else {
                Sprite.load(new StringBuffer().append("r").append(this.team).toString(), this.unitRegistry, true);
                this.poses[0] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_0").toString());
                this.poses[1] = this.poses[0];
                this.poses[2] = this.poses[0];
                this.poses[3] = this.poses[0];
                this.poses[4] = this.poses[0];
                this.poses[5] = this.poses[0];
                this.poses[6] = this.poses[0];
                this.poses[7] = this.poses[0];
                this.poses[8] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_1").toString());
                this.poses[9] = (Sprite)this.unitRegistry.get(new StringBuffer().append("r").append(this.team).append("_2").toString());
            }
        }

        // Places the unit on its spawn tile and also records that tile in pathX and pathY.
        this.moveTo((int)x, (int)y);
        this.pathX = x;
        this.pathY = y;
    }

    /**
     * Switches to the pose for the current health stage and restarts it at frame 0.
     */
    final void showHealthPose() {
        this.selectFrame(this.stageFromHealth());
    }

    /**
     * Stages 0 to 3 index poses directly, while stage 4 maps to pose 9, past the hit and death
     * poses.
     */
    private void selectFrame(byte stage) {
        if (stage != 4) {
            this.currentPose = this.poses[stage + 0];
        } else {
            this.currentPose = this.poses[9];
        }

        this.frame = 0;
    }

    /**
     * Thresholds compare absolute hp, not a share of maxHp: hp 80 gives 0, 60 gives 1, 30 gives 2,
     * 10 gives 3, and 0 or below gives 4.
     */
    private byte stageFromHealth() {
        if (this.hp > 75) {
            return 0;
        } else if (this.hp > 50) {
            return 1;
        } else if (this.hp > 25) {
            return 2;
        } else {
            return (byte)(this.hp > 0 ? 3 : 4);
        }
    }

    /**
     * Ignores the turn number and shows pose 0 whatever the health stage.
     */
    public final void onTurn(int turn) {
        this.currentPose = this.poses[0];
    }

    /**
     * Tiles are 24 pixels: x points at the tile's horizontal centre and y at its top edge, so tile
     * (3, 2) gives (84, 48).
     */
    public final void moveTo(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = tileX * 24 + 12;
        this.pixelY = tileY * 24;
    }

    /**
     * Advances only the hit (state 8) and death (state 12) animations; any other state does
     * nothing here.
     */
    public final void onSelect(int tick) {
        if (this.state == 8) {
            // 受击动画播放完毕
            this.advanceFrame();
            // When frame equals animationCount the hit ends, and the unit returns to state 0 on
            // its health pose. The stage is passed to GameWorld.addItemKey with the map id and
            // tile narrowed to byte.
            if (this.frame == this.currentPose.animationCount) {
                this.frame = 0;
                this.state = 0;
                byte stage = this.stageFromHealth();
                this.selectFrame(stage);
                GameWorld.addItemKey((byte)GameWorld.mapId, (byte)this.tileX, (byte)this.tileY, stage);
            }
        } else if (this.state == 12) {
            // 死亡动画播放完毕
            this.advanceFrame();
            if (this.frame == this.currentPose.animationCount) {
                this.frame = 0;
                // After death the unit enters state 64; with hp at 0 or below the stage is 4,
                // which shows pose 9.
                this.state = 64;
                byte stage = this.stageFromHealth();
                this.selectFrame(stage);
                GameWorld.addItemKey((byte)GameWorld.mapId, (byte)this.tileX, (byte)this.tileY, stage);
                // Commands 1 and 3 remove the unit from the world, command 0 marks its tile
                // walkable, and any other command does neither.
                if (this.command != 1 && this.command != 3) {
                    if (this.command == 0) {
                        GameWorld.setWalkable(this.tileX, this.tileY, true);
                    }
                } else {
                    GameWorld.removeUnit(this);
                }

                ItemData drop;
                // rollDrop gets the three item and chance pairs, and a non-null result appears as
                // a SpriteEffect on the monster's tile.
                if ((drop = GameWorld.rollDrop(this.dropItems, this.dropChances)) != null) {
                    GameWorld.addUnit(new SpriteEffect(this.tileX, this.tileY, drop));
                }
            }
        }
    }

    /**
     * The pose changes only when the base class accepts the hit. Hp at 0 or below starts the death
     * pose; otherwise the hit pose for the current stage is used, at index 4 to 7 since hp is
     * positive there. Either way frame restarts at 0 and the method returns true.
     */
    protected final boolean receiveAttack(Unit attacker, int damage, Skill skill, boolean critical) {
        if (!super.receiveAttack(attacker, damage, skill, critical)) {
            return false;
        } else {
            if (this.hp <= 0) {
                this.state = 12;
                this.currentPose = this.poses[8];
                this.frame = 0;
            } else {
                this.state = 8;
                this.currentPose = this.poses[4 + this.stageFromHealth()];
                this.frame = 0;
            }

            return true;
        }
    }
}
