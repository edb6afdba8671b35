/*
 * Builds a map enemy from its monster record and runs it through a small state machine. The
 * constructor parses the stats, shares or loads the sprite set for its team, places the unit and
 * blocks its tile. Each onSelect call acts on the current state. In state 0 it shoots a Missile at
 * the hero when the hero is in range and the cooldown has passed. receiveAttack moves the unit to
 * state 8 (hit) or 12 (death), and onSelect plays that animation out, records the pose with
 * GameWorld and, after death, may remove the unit and spawn a dropped item.
 */
package game.screen;

import app.Sprite;

import java.util.Hashtable;

public final class CharacterSprite extends Unit {
   /**
    * Up to three drop item ids, each paired with the chance at the same index of dropChances; both
    * arrays go to GameWorld.rollDrop on death.
    */
   private short[] dropItems;
   private byte[] dropChances;
   /**
    * Time in milliseconds of the last missile fired. It starts at zero, so the first shot is not
    * held back by the cooldown.
    */
   private long lastAttackTime;

   public CharacterSprite(int unitID, int templateID, byte tx, byte ty, String faction) {
      super(unitID, templateID, (byte)5, faction);
      // The record's fields are parsed by position below; any field that is not a number makes its
      // parse call throw NumberFormatException.
      Monster.loadMonsterData();
      String[] record = Monster.getMonsterRecord(templateID);
      this.team = Byte.parseByte(record[1]);
      this.moveStep = Byte.parseByte(record[2]);
      this.hp = Short.parseShort(record[3]);
      this.mp = Short.parseShort(record[4]);
      this.attack = Short.parseShort(record[5]);
      this.defense = Short.parseShort(record[7]);
      // Max HP and MP start equal to the record values, so a new unit is at full health.
      this.maxHp = this.hp;
      this.maxMp = this.mp;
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
      Unit template;
      // reuse the sprites of an already loaded unit of the same type
      if ((template = GameWorld.findUnitByType(this.team)) != null) {
         // All units of one team then share the same registry and pose array objects.
         this.unitRegistry = template.unitRegistry;
         this.prevState = template.prevState;
         this.poses = template.poses;
      } else {
         this.poses = new Sprite[10];
         this.unitRegistry = new Hashtable();
         // Loads the sprite set named r plus the team number. For team 3 the set is r3, and poses
         // come from keys r3_0_0 to r3_0_3 (indexes 0-3), r3_1_0 to r3_1_3 (4-7), r3_2 (8) and
         // r3_3 (9).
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
      }

      this.moveTo(tx, ty);
      // Blocks the spawn tile for other units; onSelect frees it again when a dead unit's command
      // is 0.
      GameWorld.setWalkable(tx, ty, false);
      this.pathX = tx;
      this.pathY = ty;
   }

   final void showHealthPose() {
      this.setFrame(this.frameIndexForHealth());
   }

   /**
    * Maps a health index from frameIndexForHealth to a pose: 0 to 3 pick poses[0] to poses[3], and
    * 4 (no HP left) picks poses[9]. The animation frame restarts at 0.
    */
   private void setFrame(byte poseIndex) {
      if (poseIndex != 4) {
         this.currentPose = this.poses[poseIndex + 0];
      } else {
         this.currentPose = this.poses[9];
      }

      this.frame = 0;
   }

   private byte frameIndexForHealth() {
      // Thresholds compare raw HP, not a share of maxHp: hp 60 gives 1, hp 20 gives 3, and hp 0 or
      // below gives 4.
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
    * Ignores the direction and resets to the first pose.
    */
   public void onTurn(int dir) {
      this.currentPose = this.poses[0];
      this.frame = 0;
   }

   public void moveTo(int x, int y) {
      this.tileX = x;
      this.tileY = y;
      // The pixel position is the horizontal centre and the top of a 24-pixel tile: tile (2, 3)
      // gives (60, 72).
      this.pixelX = x * 24 + 12;
      this.pixelY = y * 24;
   }

   public void onSelect(int dir) {
      if (this.state == 0) {
         Unit hero = GameWorld.hero;
         // Square range check: the hero must be within sightRange tiles on both axes, and no map
         // script may be running.
         boolean inRange = !MapScript.isRunning() && hero.tileX >= this.tileX - this.sightRange && hero.tileX <= this.tileX + this.sightRange && hero.tileY >= this.tileY - this.sightRange && hero.tileY <= this.tileY + this.sightRange;
         if (inRange) {
            // Higher agility shortens the cooldown: agility 50 gives 3000 - 1000 = 2000 ms. At
            // agility 150 or more the cooldown is zero or less, so the unit fires on every call
            // that finds the hero in range.
            long cooldown = 3000L - 20 * this.agility;
            if (System.currentTimeMillis() - this.lastAttackTime >= cooldown && this.state == 0) {
               Missile missile;
               (missile = new Missile(this.pixelX, this.pixelY - 24, GameWorld.hero.pixelX, GameWorld.hero.pixelY, (byte)0, this)).speed = this.speed;
               GameWorld.addProjectile(missile);
               this.lastAttackTime = System.currentTimeMillis();
            }
         }
      } else if (this.state == 8) {
         this.advanceFrame();
         // After the last frame the unit goes back to idle, shows the pose for its remaining HP
         // and reports that pose for its tile on the current map through GameWorld.addItemKey.
         if (this.frame == this.currentPose.animationCount) {
            this.frame = 0;
            this.state = 0;
            byte pose = this.frameIndexForHealth();
            this.setFrame(pose);
            GameWorld.addItemKey((byte)GameWorld.mapId, (byte)this.tileX, (byte)this.tileY, pose);
         }
      } else if (this.state == 12) {
         this.advanceFrame();
         if (this.frame == this.currentPose.animationCount) {
            this.frame = 0;
            this.state = 64;
            // HP is 0 or below here, so this gives 4 and the unit is left showing poses[9].
            byte pose = this.frameIndexForHealth();
            this.setFrame(pose);
            GameWorld.addItemKey((byte)GameWorld.mapId, (byte)this.tileX, (byte)this.tileY, pose);
            // Command 1 or 3 removes the unit from the world, and command 0 keeps it but frees its
            // tile; any other command leaves both unchanged.
            if (this.command == 1 || this.command == 3) {
               GameWorld.removeUnit(this);
            } else if (this.command == 0) {
               GameWorld.setWalkable(this.tileX, this.tileY, true);
            }

            ItemData drop;
            // When rollDrop returns an item, a SpriteEffect showing it is placed on the unit's
            // tile.
            if ((drop = GameWorld.rollDrop(this.dropItems, this.dropChances)) != null) {
               GameWorld.addUnit(new SpriteEffect(this.tileX, this.tileY, drop));
            }
         }
      }

   }

   protected boolean receiveAttack(Unit attacker, int crit, Skill skill, boolean ignoreTeam) {
      // If the base class rejects the attack, the state and pose stay unchanged.
      if (!super.receiveAttack(attacker, crit, skill, ignoreTeam)) {
         return false;
      } else {
         // A dead unit switches to poses[8]. A surviving unit uses hit pose 4 plus its health
         // index, which is 4 to 7 because HP is above 0.
         if (this.hp <= 0) {
            this.state = 12;
            this.currentPose = this.poses[8];
            this.frame = 0;
         } else {
            this.state = 8;
            this.currentPose = this.poses[4 + this.frameIndexForHealth()];
            this.frame = 0;
         }

         return true;
      }
   }
}
