/*
 * Static Chinese text for the game's screens: menu labels, option lists, play tips, history notes
 * and the credits text. Apart from version, every member is package-visible. The class's static
 * initialization reads the application version from the running MIDlet, so GameCanvas.canvas must
 * be set before any member of Strings is first touched.
 */
package game.screen;

import app.GameCanvas;

public final class Strings {

    /**
     * 版本
     */
    private static String version = "v1.0.0";

    static {
        // Static initializers run in textual order, so this read happens before credits is built,
        // and credits shows the MIDlet-Version property rather than the default. If
        // GameCanvas.canvas is still null here, class initialization fails with a
        // NullPointerException.
        version = GameCanvas.canvas.midlet
                .getAppProperty("MIDlet-Version");
    }

    static String author = "赵云";

    /**
     * 主菜单子项文字
     */
    static final String[] mainMenuItems = {
        "新的故事", "旧的回忆", "游戏设置", "帮助", "关于", "退出游戏", "更多游戏"
    };

    /**
     * 游戏提示文字
     */
    static final String[] tipTexts = {
        "如果发生内存不足的情况，请关闭音乐，可获得更多的空闲内存",
        "人物的最高等级为60级",
        "有伏兵的地区在被多次清缴之后会不再出伏兵",
        "重新读取进度或进入地图会使已杀灭的怪物原地复活",
        "多余的任务物品可以拿到补给点回收换钱",
        "耐心练级，不要着急，这样可以节约付费",
        "在物品栏里将食品设为'*'、'#'快捷键,方便使用",
        "刚使用过的绝技，要冷却几秒后才能再用",
        "怒气满后按'0'键爆气，持续10秒",
        "爆气状态下所有攻击效果加倍"
    };

    /**
     * 速度选项文字
     */
    static final String[] speedNames = {
        "普通", "中速", "快速"
    };

    /**
     * 游戏主选项文字
     */
    static final String[] categoryNames = {
        "属性", "物品", "技能", "系统"
    };
    /**
     * 游戏主选项下属的设定子菜单文字
     */
    static final String[] settingNames = {
        "保存游戏", "加载存档", "声音设置", "移动速度", "返回主菜单"
    };

    /**
     * Item category labels for food, equipment, quest items and gems, four in all.
     */
    static final String[] itemTypes = {
        "食物", "装备", "任务物品", "宝石"
    };

    /**
     * Three choices: view details, upgrade, and view the next level's details.
     */
    static final String[] detailOptions = {
        "查看详细信息", "升级", "查看下一级信息"
    };

    /**
     * Two entries, buy then sell.
     */
    static final String[] tradeOptions = {
        "买", "卖"
    };

    /**
     * Buy choices for 1, 5 and 10 units, in that order.
     */
    static final String[] buyCounts = {
        "购买1个", "购买5个", "购买10个"
    };

    /**
     * Sell choices for 1, 5 and 10 units plus a fourth entry for selling everything, so this array
     * is one longer than buyCounts.
     */
    static final String[] sellCounts = {
        "卖出1个", "卖出5个", "卖出10个", "卖出全部"
    };

    /**
     * Seventeen entries. The first sixteen begin with a heading line ended by \n, followed by the
     * note text. The last one is a closing note without that heading.
     */
    static final String[] storyTexts = {
        "真实历史：\n赵云和小乔没有任何关系，甚至没说过话也没见过面。战场上是没有浪漫的",
        "真实历史：\n小乔从来没离开过东吴。正史文档里只说小乔是周瑜之妻，她是个没名的女孩",
        "真实历史：\n赵云从来没想过要开小饭馆，小乔年轻时就嫁给了周瑜，三十岁就开始守寡",
        "真实历史：\n孟获这名字是否存在？学术界有争议。他的生卒时间也无法考证了",
        "真实历史：\n如果历史上存在孟获的话，那抓住他的人应该是魏延，且只抓了一次",
        "真实历史：\n铜雀台在邺都，而不是许昌。曹操死在刘备前面，从来没想过要抢小乔",
        "真实历史：\n赵云受过良好教育，在衙门当过差。张飞是书画家。关羽出生在文人世家",
        "真实历史：\n根本没有五虎上将的概念。但赵云有永昌亭侯这个封爵，死后也有加封",
        "真实历史：\n蜀汉五名大将排名顺序为：关张马黄赵，赵云排最后......",
        "真实历史：\n赵云年轻的时候在常山郡的衙门里当差，类似公安大队长，是个人缘很好的人",
        "真实历史：\n赵云年轻时，被衙门里的部下们推举为头领，支持地方官公孙瓒对抗袁绍",
        "真实历史：\n火烧联营的时候，刘备没带赵云。刘备败后，赵云率军去永安接应",
        "真实历史：\n赵云是在成都病死的，算是善终。死了三十二年后才被追封顺平侯。",
        "真实历史：\n赵云是吴蜀联盟的坚定拥护者，但绝对不是因为小乔......",
        "真实历史：\n长坂坡一战，赵云真的是一个人独自救出了刘备的儿子--襁褓中的刘禅",
        "真实历史：\n长坂坡一战，刘备不但死了一个甘夫人，而且两个女儿都被曹纯活捉了",
        "游戏不是历史，要了解三国历史，推荐看陈寿著的《三国志》及裴松之的注"
    };

    /**
     * Built once during class initialization as one string split into lines by \n. The " \n" entry
     * adds a near-blank spacer line before the staff list.
     */
    static final String credits =
            new StringBuffer()
                    .append("三国战神\n")
                    .append("版本 ").append(version).append("\n")
                    .append("晨光工作室制作\n")
                    .append("www.game-studio.example\n")
                    .append("客服邮箱：\n")
                    .append("support@game-studio.example\n")
                    .append("玩家交流QQ群：\n")
                    .append("12345678\n")
                    .append(" \n")
                    .append("游戏策划：\n")
                    .append("        星 辰\n")
                    .append("游戏引擎：\n")
                    .append("        清 风 明 月\n")
                    .append("场景设计：\n")
                    .append("        远 山\n")
                    .append("人物动画：\n")
                    .append("        蓝 色 画 笔\n")
                    .append("特别鸣谢：\n")
                    .append("        所有对本游戏开发提供帮助和建议的朋友、")
                    .append("热心的晨光玩家的大力支持与期待！")
                    .toString();

}
