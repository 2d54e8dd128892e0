package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Backdrop
{

    private Image image;
    private int mode;
    public Tickable listener;
    private TextBlock[] frames;
    private int maxFrames;
    private int frameCounter;
    private boolean looping;

    /**
     * Any filename except the literal "null" loads an image. The page count uses
     * FrameView.rowCount rows per page.
     */
    public final void load(String text, String filename, boolean looping)
    {
        System.currentTimeMillis();
        if (!filename.equals("null"))
        {
            image = GameController.getImage(filename);
        }
        frames = GameController.renderer.createItemList(240, text, image);
        this.looping = looping;
        maxFrames = GameUtil.pageCount(frames.length, FrameView.rowCount);
        frameCounter = 0;
    }

    private void release()
    {
        frames = null;
        image = null;
        System.gc();
    }

    public void onEvent(int eventId)
    {
        switch (eventId)
        {
            // Event 19 moves on one page. Past the last page the content is dropped and listener
            // is ticked, which throws if listener is null.
            case 19:
                frameCounter++;

                if (frameCounter >= maxFrames)
                {
                    release();
                    listener.tick();
                }
                break;
            default:
                break;
        }
    }

    public void paint(Graphics g)
    {
        switch (mode)
        {
            case 0:
                paintFrame(g);
                break;
            default:
                break;
        }
    }

    private void paintFrame(Graphics g)
    {
        GameController.renderer.drawPanel(g, frames, 0, 320 - FrameView.panelHeight, 240, FrameView.panelHeight, frameCounter, image, looping);
    }
}
