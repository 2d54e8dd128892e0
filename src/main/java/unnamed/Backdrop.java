/*
 * Shows a text, split into pages of blocks and paired with an optional image, one page at a time
 * in a panel 240 wide whose bottom edge sits at y 320. load builds the pages and returns to the
 * first, onEvent steps through them, and paint draws the current page; after the last page the
 * content is released and listener is ticked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Backdrop
{

    private Image image;
    private int mode;
    public Tickable listener;
    private TextBlock[] pages;
    private int pageCount;
    private int page;
    private boolean headOnLeft;

    public final void load(String text, String filename, boolean headOnLeft)
    {
        // The literal string "null" means no new picture: image keeps whatever it already held,
        // and that value goes to createItemList and to every drawPanel call.
        if (!filename.equals("null"))
        {
            image = GameController.getImage(filename);
        }
        pages = GameController.renderer.createItemList(240, text, image);
        this.headOnLeft = headOnLeft;
        // pageCount comes from the number of blocks and FrameView.rowCount, and onEvent compares
        // page against it, so load must run before the first key event.
        pageCount = GameUtil.pageCount(pages.length, FrameView.rowCount);
        page = 0;
    }

    private void release()
    {
        pages = null;
        image = null;
        System.gc();
    }

    public void onEvent(int key)
    {
        switch (key)
        {
            // Key 19 moves on one page. Past the last page the content is dropped and listener
            // is ticked, which throws if listener is null.
            case 19:
                page++;

                if (page >= pageCount)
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
        // mode is private and never assigned here, so it stays 0 and paint always draws the frame.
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
        GameController.renderer.drawPanel(g, pages, 0, 320 - FrameView.panelHeight, 240, FrameView.panelHeight, page, image, headOnLeft);
    }
}
