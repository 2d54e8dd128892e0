/*
 * Runs the start-up screens on a 240 by 320 display: a sound prompt over the game logo, then a
 * timed logo animation, after which it closes its music and calls GameState.setState(1). Three
 * flags, blackScreen, showingAsk and animating, choose what render draws and what update does.
 * onKeyEvent answers the prompt by setting GameState.soundOn and then either starts the music or
 * goes straight to the animation. update advances one table row per call and sleeps for that row's
 * delay, so the animation's timing comes from blocking the caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScene implements Scene {

    public Image logo;
    public Image tileImage;
    public Image background;
    /**
     * Indexed by the image numbers stored in animationFrames.
     */
    private Image[] logos;
    private Image specialLogoA = null;
    private Image specialLogoB = null;
    public Image soundAskImage;
    /**
     * One timer used three ways: it counts the black-screen wait, it is stamped when music starts,
     * and it measures the hold after the last frame. A value of 0 means the wait has not started.
     */
    private long lastTime;
    public boolean animating;
    public boolean blackScreen = false;
    public boolean showingAsk = true;
    /**
     * This is also the minimum gap update keeps between frames. It is static, so all instances
     * share it.
     */
    public static int frameDelay = 40;
    private AudioPlayer music;
    /**
     * 0 means no frame has been timed yet.
     */
    public long lastFrameTime = 0;
    /**
     * The row of animationFrames drawn next. It is static, and once the end is reached it stays on
     * the last row.
     */
    public static int frameIndex = 0;
    public int[] columnX = {35, 88, 140}; //规定了每一个logo的位置，第一列计算的是除了那个两个字的长度
    /**
     * These y offsets are added to 100 in drawFrames. Rows that walk offsets[0] to offsets[5] and
     * then hold offsets[6] move an image from y 116 up to 97 and let it settle at 102.
     */
    public int[] offsets = {16, 14, 5, 1, -3, -2, 2};
    /**
     * For image 5 these values are selectors, not heights: drawFrames matches the row's offset
     * against each entry to choose what to draw, so the four values must stay distinct.
     */
    public int[] rowOffsets;
    public int[][] animationFrames;

    public final void render(Graphics graphics) {
        // Every state resets the clip to the full screen before drawing.
        graphics.setClip(0, 0, 240, 320);
        if (this.blackScreen) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // Centers the logo: a 100-pixel-wide logo gets x = (240 - 100) / 2 = 70.
            graphics.drawImage(this.logo, (240 - this.logo.getWidth()) / 2, (320 - this.logo.getHeight()) / 2, 0);
            return;
        }
        if (this.showingAsk) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(this.logo, (240 - this.logo.getWidth()) / 2, (320 - this.logo.getHeight()) / 2, 0);
            // The prompt image is aligned to the bottom edge.
            graphics.drawImage(this.soundAskImage, 0, 320 - this.soundAskImage.getHeight(), 0);
            return;
        }
        if (this.animating) {
            this.drawFrames(graphics);
            return;
        }
        // Reached once the animation has ended and none of the flags is set.
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
    }

    /**
     * Drops images that drawFrames reads, so the animation must not be drawn after this call.
     * logo, tileImage and soundAskImage are kept.
     */
    public final void release() {
        this.specialLogoA = null;
        this.specialLogoB = null;
        this.background = null;
        this.logos = null;
    }

    /**
     * All loads share one try block, so a failing file leaves its field and every later field
     * null, and the method still returns true. onKeyEvent and the end of the animation call music,
     * so they need at least the player to have been created.
     */
    public final boolean loadAssets(int stage) {
        this.lastTime = System.currentTimeMillis();
        try {
            this.music = new AudioPlayer("/bin/s.mp3", "audio/mpeg", 1);
            this.soundAskImage = Image.createImage("/bin/soundAsk.png");
            this.logo = Image.createImage("/bin/gameLogo.png");
            this.background = Image.createImage("/bin/bg.png");
            this.tileImage = Image.createImage("/bin/bg1.png");
            int i = 0;
            this.logos = new Image[6];
            while (i < 6) {
                this.logos[i] = Image.createImage("/bin/logo" + i + ".png");
                ++i;
            }
            this.specialLogoA = Image.createImage("/bin/logo51.png");
            this.specialLogoB = Image.createImage("/bin/logo52.png");
        } catch (Exception exception) {
            System.out.println("there is a error when init");
            exception.printStackTrace();
        }
        System.gc();
        return true;
    }

    public SplashScene() {
        // rowOffsets must be set before the table below, because the table copies values out of
        // offsets and rowOffsets. Changing either array later does not change the table. offsets
        // is already filled, since field initializers run before the constructor body.
        this.rowOffsets = new int[]{18, 15, -2, 0};
        // each row: image index and y offset for each of the three columns, then the delay in ms
        this.animationFrames = new int[][]{
            {2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500},
            {2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], SplashScene.frameDelay},
            {2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], SplashScene.frameDelay},
            {2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], SplashScene.frameDelay, 2},
            {-1, this.rowOffsets[0], -1, this.rowOffsets[0], -1, this.rowOffsets[0], SplashScene.frameDelay},
            {-1, this.rowOffsets[0], 5, this.rowOffsets[0], -1, this.rowOffsets[0], SplashScene.frameDelay},
            {-1, this.rowOffsets[0], 5, this.rowOffsets[1], -1, this.rowOffsets[0], SplashScene.frameDelay},
            {-1, this.rowOffsets[0], 5, this.rowOffsets[2], -1, this.rowOffsets[0], SplashScene.frameDelay},
            {-1, this.rowOffsets[0], 5, this.rowOffsets[3], -1, this.rowOffsets[0], SplashScene.frameDelay},
            {-1, this.rowOffsets[0], 5, this.rowOffsets[0], -1, this.rowOffsets[0], SplashScene.frameDelay},
            {-1, this.rowOffsets[0], 5, this.rowOffsets[1], 5, this.rowOffsets[0], SplashScene.frameDelay, 1},
            {-1, this.rowOffsets[0], 5, this.rowOffsets[2], 5, this.rowOffsets[1], SplashScene.frameDelay},
            {5, this.rowOffsets[0], 5, this.rowOffsets[3], 5, this.rowOffsets[2], SplashScene.frameDelay},
            {5, this.rowOffsets[1], 5, this.rowOffsets[0], 5, this.rowOffsets[3], SplashScene.frameDelay},
            {5, this.rowOffsets[2], 5, this.rowOffsets[1], 5, this.rowOffsets[0], SplashScene.frameDelay},
            {5, this.rowOffsets[3], 5, this.rowOffsets[2], 5, this.rowOffsets[1], SplashScene.frameDelay},
            {5, this.rowOffsets[0], 5, this.rowOffsets[3], 5, this.rowOffsets[2], SplashScene.frameDelay},
            {5, this.rowOffsets[1], 5, this.rowOffsets[0], 5, this.rowOffsets[3], SplashScene.frameDelay},
            {5, this.rowOffsets[2], 2, this.offsets[0], 5, this.rowOffsets[0], SplashScene.frameDelay},
            {5, this.rowOffsets[3], 2, this.offsets[1], 5, this.rowOffsets[1], SplashScene.frameDelay},
            {5, this.rowOffsets[0], 2, this.offsets[2], 5, this.rowOffsets[2], SplashScene.frameDelay},
            {5, this.rowOffsets[1], 2, this.offsets[3], 5, this.rowOffsets[3], SplashScene.frameDelay},
            {5, this.rowOffsets[2], 2, this.offsets[4], 5, this.rowOffsets[0], SplashScene.frameDelay},
            {5, this.rowOffsets[3], 2, this.offsets[5], 5, this.rowOffsets[1], SplashScene.frameDelay},
            {3, this.offsets[0], 2, this.offsets[6], 5, this.rowOffsets[2], SplashScene.frameDelay},
            {3, this.offsets[1], 2, this.offsets[6], 5, this.rowOffsets[3], SplashScene.frameDelay},
            {3, this.offsets[2], 2, this.offsets[6], 5, this.rowOffsets[0], SplashScene.frameDelay},
            {3, this.offsets[3], 2, this.offsets[6], 5, this.rowOffsets[1], SplashScene.frameDelay},
            {3, this.offsets[4], 2, this.offsets[6], 5, this.rowOffsets[2], SplashScene.frameDelay},
            {3, this.offsets[5], 2, this.offsets[6], 5, this.rowOffsets[3], SplashScene.frameDelay},
            {4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], SplashScene.frameDelay},
            {4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], SplashScene.frameDelay},
            {4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], SplashScene.frameDelay},
            {4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000}
        };

        // Loading at construction lets render draw the logo and the prompt straight away.
        this.loadAssets(0);
    }

    public final boolean onKeyEvent(int keyCode) {
        // With key code 17, the music starts here, and the next update sees showingAsk with
        // soundOn and starts the animation.
        if (keyCode == 17) {
            GameState.soundOn = true;
            this.music.play();
            this.lastTime = System.currentTimeMillis();
        } else if (keyCode == 18) {
            GameState.soundOn = false;
            this.animating = true;
            this.showingAsk = false;
            this.lastTime = 0L;
        }
        // Returns true for every key, including keys that do nothing here.
        return true;
    }

    public final void drawFrames(Graphics graphics) {
        graphics.translate(0, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x1B1B1B);
        graphics.fillRect(0, 0, 240, 320); //填充背景为深灰色
        // Draws 240 / width + 1 tiles so the last one covers any remainder: a 50-pixel tile is
        // drawn 5 times and reaches x 250.
        for (int i = 0; i < 240 / this.tileImage.getWidth() + 1; ++i) {
            graphics.drawImage(this.tileImage, i * this.tileImage.getWidth(), 30, 0);
        }
        // Later coordinates are shifted by (32, 30): logos[2] in column 0 with offset 16 lands
        // centered at (35 + 32, 116 + 30) = (67, 146).
        graphics.translate(32, 30);
        graphics.drawImage(this.background, 0, 0, 0);
        for (int i = 0; i < 3; ++i) {
            // An image number of -1 leaves the column empty.
            if (this.animationFrames[frameIndex][i * 2] == -1) continue;
            int x = this.columnX[i];
            // Images 3 and 4 are drawn at the x of column 0 and column 2 respectively, whatever
            // column they sit in.
            if (this.animationFrames[frameIndex][i * 2] == 3) {
                x = this.columnX[0];
            } else if (this.animationFrames[frameIndex][i * 2] == 4) {
                x = this.columnX[2];
            }
            // For image 5, the y offset chooses one of four looks. rowOffsets[0] draws
            // specialLogoA top-centered at y 73, rowOffsets[1] draws logos[5] centered at 100,
            // rowOffsets[2] draws specialLogoB at 72, and rowOffsets[3] draws nothing. The table's
            // rows cycle a column through them in that order.
            if (this.animationFrames[frameIndex][i * 2] == 5) {
                // In columns 1 and 2 the special logos are shifted 1 pixel left.
                int[] xAdjust = new int[]{0, -1, -1};
                if (this.animationFrames[frameIndex][i * 2 + 1] == this.rowOffsets[0]) {
                    graphics.drawImage(this.specialLogoA, x + xAdjust[i], 73, 17);
                    continue;
                }
                if (this.animationFrames[frameIndex][i * 2 + 1] == this.rowOffsets[1]) {
                    graphics.drawImage(this.logos[this.animationFrames[frameIndex][i * 2]], x, 100, 3);
                    continue;
                }
                if (this.animationFrames[frameIndex][i * 2 + 1] != this.rowOffsets[2]) continue;
                graphics.drawImage(this.specialLogoB, x + xAdjust[i], 72, 17);
                continue;
            }
            // Anchor 3 centers the image both ways on the given point.
            graphics.drawImage(this.logos[this.animationFrames[frameIndex][i * 2]], x, 100 + this.animationFrames[frameIndex][i * 2 + 1], 3);
        }
    }

    public final void update() {
        // This branch handles the sound-on key: the animation starts on the first update after it.
        if (this.showingAsk && GameState.soundOn) {
            this.animating = true;
            this.showingAsk = false;
            this.lastTime = 0L;
        } else {
            if (this.blackScreen) {
                // After 2000 ms on the black screen, the sound prompt is shown.
                if (System.currentTimeMillis() - this.lastTime >= 2000L) {
                    this.blackScreen = false;
                    this.showingAsk = true;
                    this.lastTime = 0L;
                }
                return;
            }
            if (this.animating) {
                try {
                    // Blocks for the current row's delay before advancing, so the first row lasts
                    // 500 ms and each pass on the last row lasts 1000 ms.
                    Thread.sleep(this.animationFrames[frameIndex][6]);
                    ++frameIndex;
                    long timeElapsed;
                    // The first frame only stamps the time.
                    if (this.lastFrameTime == 0) {
                        this.lastFrameTime = System.currentTimeMillis();
                    } else if ((timeElapsed = System.currentTimeMillis() - this.lastFrameTime) < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - timeElapsed);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }
                    this.lastFrameTime = System.currentTimeMillis();

                    // Holds the last frame; the first pass after the end only stamps lastTime, and
                    // the scene ends more than 2000 ms later. lastTime must be 0 here for that
                    // wait, which the start of the animation ensures.
                    if (frameIndex >= this.animationFrames.length) {
                        frameIndex = this.animationFrames.length - 1;
                        if (this.lastTime == 0) {
                            this.lastTime = System.currentTimeMillis();
                        } else if (System.currentTimeMillis() - this.lastTime > 2000L) {
                            // Closing and nulling music means this branch must run only once;
                            // clearing animating stops update from reaching it again.
                            this.animating = false;
                            this.music.close();
                            this.music = null;
                            GameState.setState(1);
                        }
                    }
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }
    }
}
