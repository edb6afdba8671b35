/*
 * Skill definitions are read from the binary resource /skill.dat into a static table keyed by id.
 * loadSkills must run before getSkill, and the two info methods build the texts shown for a skill.
 */
package game.screen;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

// 技法
public class Skill {
    private short id; // index
    String name;
    private String description; // 技法描述
    short manaCost;                 // 内力消耗
    short attackBonus;              // 攻击加成
    byte tier;
    long castTimeMs;
    long cooldownMs;
    short upgradeStone;           // 升级需三军石
    short effectValue;

    private static Hashtable skillTable;

    /**
     * Fields are read in file order, and the skipped bytes must still be read to stay aligned with
     * the next record. Times are stored in seconds, so 5 becomes 5000 ms.
     */
    private Skill(DataInputStream dis) throws IOException {
        this.id = dis.readShort();
        this.name = dis.readUTF();
        this.description = dis.readUTF();
        dis.readByte();
        this.cooldownMs = dis.readShort() * 1000;
        this.manaCost = dis.readShort();
        this.attackBonus = dis.readShort();
        dis.readByte();
        this.tier = dis.readByte();
        dis.readByte();
        dis.readByte();
        this.castTimeMs = dis.readShort() * 1000;
        this.upgradeStone = dis.readShort();
        this.effectValue = dis.readShort();
    }
    
    final String getShortInfo() {
        String str;
        str = this.description + "\n";
        str += "内力消耗:" + this.manaCost;
        return str;
    }

    final String getDetailInfo() {
	String str;
	str = name + "\n";
	str += description + "\n";
	str += "内力消耗:" + manaCost + "\n";
	str += "攻击加成:" + attackBonus + "\n";
	// An upgradeStone of 0 marks the skill as not upgradable.
	if (upgradeStone == 0) {
	    str += "不能升级";
	} else {
	    str += "升级需三军石:" + upgradeStone;
	}
	return str;
    }
    
    static void loadSkills() {
    	// Reloading clears the existing table so old entries do not remain.
    	if (skillTable == null) {
                skillTable = new Hashtable();
            } else {
                skillTable.clear();
            }
        try {
            DataInputStream dis = new DataInputStream(((Object) skillTable).getClass()
                    .getResourceAsStream("/skill.dat"));
            // A count precedes the records; if reading fails partway, the skills read so far stay
            // in the table.
            short count = dis.readShort();
            for (int i = 0; i < count; i++) {
                Skill skill = new Skill(dis);
                skillTable.put(new Short(skill.id), skill);
            }
            dis.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Skill getSkill(short id) {
        // Id 0 means no skill and gives null, and so does an id that is not in the table.
        if (0 == id) {
            return null;
        } else {
            return ((Skill) skillTable.get(new Short(id)));
        }
    }

    public Skill() {
    }
}
