/*
 * Models a usable item or skill that belongs to a Player. loadSkills reads the shared template
 * table from /res/skill.txt once, and create copies a template for one owner with its own charge
 * count. activate is called from the bound key in onKey or directly by Ai, and goes through apply.
 * apply refuses when the owner is not running or is locked, enforces either a cooldown or a charge
 * count, then applies each listed effect to the user, its fortress, the opposing panel or the
 * board. paint shows the icon with its remaining charges or a cooldown sweep, and the Combatant
 * methods give a touch area around it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Unit extends FoodItem implements Combatant {

    /**
     * apply chooses cooldown mode by charges being -1, while paint chooses it by this value being
     * nonzero; it is held in milliseconds.
     */
    private long cooldownMs;
    /**
     * Clock time of the last use in cooldown mode. 0 means never used, which lets the first use
     * through and draws the icon as fully ready.
     */
    private long lastUsedTime;
    /**
     * -1 marks a cooldown item; any other value is the number of uses left, which apply
     * decrements.
     */
    public int charges;
    /**
     * Template table filled by loadSkills; it stays null until then.
     */
    private static Unit[] SKILLS;

    public Unit(int itemId, String name, String title, Image image, int[][] effects, long cooldownMs, int maxTick) {
        this.itemId = itemId;
        this.charges = 1;
        this.name = name;
        this.title = title;
        this.effects = effects;
        this.cooldownMs = cooldownMs;
        this.image = image;
        this.maxTick = maxTick;
    }

    /**
     * 创建 Unit 的工厂方法（从预定义列表复制并附加 charges）
     */
    public static final Unit create(int itemId, int charges, Player owner) {
        // Returns null until loadSkills has filled the table, or when itemId is not listed.
        if (SKILLS == null) {
            return null;
        }

        for (int i = 0; i < SKILLS.length; i++) {
            if (SKILLS[i] == null) {
                continue;

            }
            if (SKILLS[i].itemId == itemId) {
                // The copy shares the template's image and effects array, because the constructor
                // stores the references it is given.
                Unit copy = new Unit(itemId, SKILLS[i].name, SKILLS[i].title, SKILLS[i].image, SKILLS[i].effects, SKILLS[i].cooldownMs, SKILLS[i].maxTick);
                copy.charges = charges;
                copy.setOwner(owner);
                // paint treats the image as two cells of halfWidth side by side.
                copy.height = copy.image.getHeight();
                copy.halfWidth = copy.image.getWidth() >> 1;
                return copy;

            }

        }

        return null;
    }

    /**
     * 使用道具的核心逻辑
     */
    private static final boolean apply(Player user, Unit skill, GameScene board) {
        int[] operand;
        if (!user.isRunning()) {
            return false;
        }
        if (user.isLocked()) {

            return false;
        }

        // A charge count of -1 selects cooldown mode, where only elapsed time limits use. A
        // non-player owner spends no charge while cheat mode is on.
        if (skill.charges == -1) {
            // 冷却型道具：冷却中不可使用
            if (skill.lastUsedTime != 0 && Clock.getTime() - skill.lastUsedTime < skill.cooldownMs) {
                return false;
            }
            // 标记使用时间
            skill.lastUsedTime = Clock.getTime();
        } else if (!user.isPlayer) {
            // 金手指开启时不消耗次数
            if (!GameState.cheatEnabled) {
                if (skill.charges <= 0) {
                    // 已用完
                    return false;
                }
                skill.charges -= 1;
            }

        } else {
            // Human players always spend a charge and are refused at 0.
            if (skill.charges <= 0) {

                return false;
            }
            skill.charges -= 1;
        }

        // 按效果类型应用道具效果
        if (skill.effects != null) {
            for (int i = 0; i < skill.effects.length; ++i) {
                operand = skill.effects[i];


                // Each effect row starts with a type code followed by its operands. Type 3 reads
                // two operands, type 4 none and the others one. Types 2, 3, 5 and 6 multiply
                // operands by 1000, and an unknown type is skipped.
                switch (operand[0]) {
                    case 0:
                        user.startTimedEffect(7, 500L);
                        // The operand is subtracted, so a positive value costs the user energy.
                        user.adjustEnergy(-operand[1]);
                        break;
                    case 1:
                        user.startTimedEffect(7, 2000L);
                        user.fortress.addEnergy(operand[1]);
                        break;
                    case 2:
                        user.startTimedEffect(7, 2000L);
                        // The time goes to the panel on the other side: subPanel for a human
                        // player, otherwise mainPanel, the same pairing Ai uses to pick its
                        // target.
                        if (user.isPlayer) {
                            if (board.subPanel != null) {
                                board.subPanel.extendTime(operand[1] * 1000);

                            }

                        } else if (board.mainPanel != null) {
                            board.mainPanel.extendTime(operand[1] * 1000);
                        }
                        break;
                    case 3:
                        user.addTimedEffect(operand[1], operand[2] * 1000);
                        break;
                    case 4:
                        // 清除场上的所有目标
                        user.startTimedEffect(7, 2000L);

                        board.sprites.removeAllElements();
                        break;
                    case 5:
                        user.setDelay(operand[1] * 1000);
                        break;
                    case 6:
                        user.pauseFor(operand[1] * 1000);
                        break;

                }

            }
        }
        // Reached once the use has been paid for, even when effects is null.
        return true;




    }

    // 按键图标
    private static Image keyIcon = GameUtil.loadImage("/res/key.png");

    private int keyCode;
    private int iconFrame;

    public int maxTick;

    private Player owner;

    private int halfWidth;
    private int height;




    /**
     * 绘制道具图标
     *
     * @param g       画笔
     * @param numberImage 用于绘制剩余次数的图片
     * @param owner   所属面板
     */
    public final void paint(Graphics g, Image numberImage, Player owner) {
        // A locked owner shows cell 1 with no count and no key icon.
        if (owner.isLocked()) {
            GameUtil.drawCell(g, this.image, this.screenX, this.screenY, this.halfWidth, this.height, 1, 1);
            return;
        }


        if (this.cooldownMs == 0) {
            // Cell 0 is shown while charges remain and cell 1 when they run out; a negative count
            // such as a cooldown item's -1 is printed as 0.
            GameUtil.drawCell(g, this.image, this.screenX, this.screenY, this.halfWidth, this.height, this.charges > 0 ? 0 : 1, 1);
            GameUtil.drawNumber(g, numberImage, this.charges < 0 ? 0 : this.charges, this.screenX + this.halfWidth - 15, this.screenY + this.height - numberImage.getHeight(), 11);
        } else {
            // 按冷却进度裁剪绘制图标
            int drawH = 0;
            if (this.lastUsedTime == 0) {

                drawH = this.height;
            } else {
                // Elapsed share of the cooldown, scaled to the icon height and capped below.
                // Example: height 40, a 10000 ms cooldown and 2500 ms elapsed give 10, so cell 0
                // is drawn and the second cell covers the lower 30 rows.
                drawH = (int) ((Clock.getTime() - this.lastUsedTime) * this.height / this.cooldownMs);
            }

            if (drawH > this.height) {
                drawH = this.height;
            }

            GameUtil.drawCell(g, this.image, this.screenX, this.screenY, this.halfWidth, this.height, 0, 1);
            g.setClip(this.screenX, this.screenY + drawH, this.halfWidth, this.height - drawH);
            g.drawImage(this.image, this.screenX - this.halfWidth, this.screenY, 0);
            // The clip is put back to the full 240 by 320 screen for later drawing.
            g.setClip(0, 0, 240, 320);
        }
        // keyIcon holds five frames side by side, and iconFrame picks the one for the bound key.
        GameUtil.drawCell(g, keyIcon, (this.screenX + this.halfWidth) - 10, this.screenY, keyIcon.getWidth() / 5, keyIcon.getHeight(), this.iconFrame, 1);
    }

    /**
     * 加载所有预定义道具
     */
    public static final void loadSkills() {
        // Loads only once. A count of 0 or less leaves SKILLS null, so create keeps returning
        // null.
        if (SKILLS != null) {
            return;
        }
        Config cfg;
        int count;
        if ((count = (cfg = Config.load("/res/skill.txt")).getInt("count")) <= 0) {
            return;
        }
        SKILLS = new Unit[count];
        // 每行字段：[0] 编号 [1] 名称 [2] 说明 [3] 图片名 [4] 效果列表 [5] 冷却秒数 [6] maxTick
        for (int i = 0; i < SKILLS.length; i++) {
            String[] fields;


            // Rows are looked up by their index written as a string.
            int itemId = Integer.parseInt((fields = cfg.getValues(i + ""))[0]);
            String name = fields[1];
            String title = fields[2];


            String imagePath = ("/res/" + fields[3] + ".png");

            String effectText = fields[4];

            // 效果列表以 & 分隔，每个效果的参数以 | 分隔
            int[][] effects = null;
            // The literal text null means no effects. Example: 0|5&3|2|4 becomes {{0, 5}, {3, 2,
            // 4}}.
            if (!effectText.equals("null")) {
                String[] effectParts;
                effects = new int[(effectParts = GameUtil.split(effectText, "&")).length][];
                for (int e = 0; e < effectParts.length; e++) {
                    effects[e] = GameUtil.splitInts(effectParts[e], "|");
                }
            }
            int cd = Integer.parseInt(fields[5]);

            int maxTick = Integer.parseInt(fields[6]);

            // Cooldown seconds from the file become milliseconds here.
            SKILLS[i] = new Unit(itemId, name, title, GameUtil.loadImage(imagePath), effects, cd * 1000, maxTick);


        }
    }

    // Combatant 接口实现


    public final int getTouchX() {
        return this.screenX;
    }

    /**
     * The touch area reaches 5 pixels above the icon and, with getTouchHeight, 5 below it.
     */
    public final int getTouchY() {
        return this.screenY - 5;
    }


    public final int getTouchWidth() {
        return this.halfWidth;
    }


    public final int getTouchHeight() {
        return this.height + 10;
    }

    /**
     * 按键触发道具
     *
     * @return 按键是否与道具绑定的按键相符并已触发
     */
    public final boolean onKey(int key) {
        if (this.keyCode == key) {
            // Key 19 is ignored while GameState.keysLocked is set. The key is still reported as
            // unmatched in that case.
            if (this.keyCode == 19 && GameState.keysLocked) {
                return false;
            }


            // The result of activate is ignored, so a matching key returns true even when apply
            // refused the use.
            this.activate();
            return true;
        }
        return false;
    }

    /**
     * 使用道具（也供 AI 调用）
     */
    public final boolean activate() {
        // The owner must be set first, as create does, because its scene is read here.
        return Unit.apply(this.owner, this, this.owner.scene);
    }

    /**
     * 设置道具绑定的按键
     */
    public final void setKey(int keyCode) {
        this.keyCode = keyCode;
        int i = 0;
        while (i < GameScene.skillKeys.length) {
            // iconFrame is the key's index in skillKeys. If the key is not in that table, the
            // previous frame is kept.
            if (GameScene.skillKeys[i] == keyCode) {
                this.iconFrame = i;

                return;
            }
            i++;
        }
    }

    /**
     * 设置屏幕绘制位置
     */
    public final void setScreenPosition(int x, int y) {
        this.screenX = x;
        this.screenY = y;
    }

    /**
     * 设置所属面板
     */
    public final void setOwner(Player panel) {
        this.owner = panel;

        System.gc();
    }
}
