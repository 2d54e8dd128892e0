/*
 * Runs a confirmation screen for a purchase sent by SMS and applies the unlock it buys. show loads
 * the text for a billing index and opens the dialog. In state 0, onKey either cancels back to the
 * menu or sends through SmsSender and enters state -2, during which onUpdate drives the sender.
 * The send result is handled in onChoice(int): failure moves to state -1, which key 18 closes,
 * while success raises the counters, applies showResult, saves and moves to state -4, where the
 * message's button closes the dialog through finish.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unlocks implements GameCallback, KeyListener {

    private int index;
    /**
     * 0 is the confirm box, -2 sending, -1 failed and -4 after a successful send; paint also has
     * text for -3.
     */
    private int state;

    public int scrollOffset = 0;
    public int pageSize = 0;
    public InputListener menu;
    private ScrollView confirmBox;

    /**
     * 初始化扩展界面
     *
     * @param game 游戏数据
     */

    public Unlocks(GameController game) {
        this.game = game;

        this.confirmBox = new ScrollView(0, 0, 240, 320);
        this.confirmBox.scrollOffset = 0;
    }

    /**
     * 处理短信发送结果
     *
     * @param type -1 表示发送失败，否则为发送成功的计费点编号
     */
    public final void onChoice(int type) {
        switch (type) {
            case -1:


                this.state = -1;
                break;

            default:
                // type indexes both counter arrays directly, so it must be valid for each.
                GameController.levelStars[type]++;

                GameController.levelScores[type]++;

                this.showResult();

                this.menu.onScroll(type);

                GameController.saveProgress();

                // -4 waits for the success message to be dismissed, which onChoice(int, byte)
                // handles.
                this.state = -4;
                break;
        }
        System.currentTimeMillis();

        GameState.setBusy(true);



    }

    /**
     * 显示发送确认界面
     *
     * @param index  计费点编号
     * @param type   用于计算滚动位置
     * @param strArr 配置内容，为 null 时从 note.txt 读取
     */
    public final void show(int index, int type, String[] strArr) {

        this.index = index;
        if (strArr == null) {
            Config cf;
            strArr = (cf = Config.load("/res/note.txt")).getValues(index + "");
        }

        this.pageSize = Settings.pageSize;
        int price = Integer.parseInt(strArr[3]);
        // Entry 4 becomes the success text only when there are more than five entries; otherwise
        // showResult uses its default message.
        if (strArr.length > 5) {
            this.successMessage = strArr[4];
        }
        this.confirmBox.setText(new String[]{strArr[1], "现在发送短信仅需两元，确认发送？"});
        this.popup = new SmsSender(this);
        this.popup.number = this.phoneNumber;
        // Settings.pageSize must be nonzero. Example: type 7 with pageSize 5 gives 2.
        this.scrollOffset = type % this.pageSize;
        GameState.setDialogOpen(true);
    }

    public final boolean onKey(int key) {
        if (this.state == 0) {

            int result;
            // -2 from the confirm box cancels and returns the index to the menu, and 0 sends; any
            // other result keeps the box open.
            if ((result = this.confirmBox.handleKey(key)) == -2) {
                this.finish();

                this.menu.onConfirm(this.index);
            } else if (result == 0) {
                this.popup.send(this.index);
                this.state = -2;
            }



        } else if (this.state == -1 && key == 18) {
            this.finish();
            this.menu.onConfirm(this.index);
        }
        // Every key is consumed while this screen is up.
        return true;
    }

    public static final boolean checkCondition(int mode) {
        // Modes match showResult's indices: 0 checks isAllDone, 1 checks isCompleted and 2 checks
        // for a positive totalScore, which index 2 sets to 3.
        switch (mode) {
            case 0:
                return GameController.isAllDone();

            case 1:
                return GameController.isCompleted();

            case 2:
                if (GameController.totalScore > 0) {
                    return true;
                }
                return false;
            default:
                return false;

        }
    }


    private void showResult() {
        switch (this.index) {
            case 0:
                GameController.enableAllDone();

                break;


            case 1:
                GameController.unlockAll();
                break;


            case 2:
                GameController.totalScore = 3;
                break;
        }
        if (this.successMessage != null) {
            GameState.showMessage(this, new String[]{this.successMessage}, (byte) 1);
        } else {
            GameState.showMessage(this, new String[]{"发送成功"}, (byte) 1);


        }
    }

    public final void onUpdate() {
        switch (this.state) {
            case -2:
                this.popup.onUpdate();

                break;


        }


    }

    private boolean canRetry(int index) {
        return false;

    }

    /**
     * Shared exit for the cancel, failure and success paths.
     */
    private final void finish() {

        GameState.setDialogOpen(false);

        this.reset();
        GameState.resetDialog();
    }

    public final boolean acceptKey(int keyBuffer) {
        return true;
    }

    public static boolean busy;

    public final void paint(Graphics g) {
        GameController.renderer.drawFrame(g, 0, 0, 240, 320);
        g.setColor(0xffffff);
        switch (this.state) {
            case -3:



                g.setColor(0);
                g.drawString("发送成功", 20, 20, 0);

                GameState.drawSoftKey(g, 4, false);
                break;
            case -2:
                g.setColor(0);


                g.drawString("发送中...", 20, 20, 0);

                break;

            case -1:
                g.setColor(0);
                g.drawString("发送失败", 20, 20, 0);

                GameState.drawSoftKey(g, 4, false);



                break;
            case 0:
                this.confirmBox.paint(g);
                GameState.drawSoftKey(g, 2, true);
                GameState.drawSoftKey(g, 4, false);
                break;

        }
    }

    public final void reset() {

        this.state = 0;
        // busy is static, so resetting any instance clears it for all of them.
        this.busy = false;



        GameState.refresh();
    }

    public final void onChoice(int choiceType, byte btn) {



        // Only state -4 reacts here. Because canRetry always returns false, the dialog closes
        // instead of going back to state 0.
        switch (this.state) {


            case -4:


                if (!this.canRetry(this.index)) {
                    this.finish();

                    return;
                }
                this.state = 0;
                this.scrollOffset = 0;
                break;
        }


    }

    private SmsSender popup;
    private String phoneNumber;
    private String successMessage;

    private GameController game;
}
