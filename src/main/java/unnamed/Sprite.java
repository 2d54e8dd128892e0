/*
 * Loads a packed animation (image regions, frames built from parts, and sequences of frames) and
 * plays and draws it. load fills regions, frameIndices and sequences, and setSequence and setFrame
 * choose what to show. update steps the current sequence by wall-clock delays when it is compound,
 * or by one frame each call otherwise. paintAt draws each part of the current frame from its image
 * region, combining the part's transform with the sequence's flip mode. A non-zero playMode moves
 * stepping and the size getters to a second path, with frame order from sequences[0] and delays
 * from sequences[1].
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

    /**
     * One row per sequence: length, frame count, compound flag, flip mode, then the frames;
     * compound rows take three shorts per frame (frame table index, delay, then 0), plain rows
     * one.
     */
    public short[][] sequences;
    public int frameIndexCount;
    /**
     * One row per frame: length, part count, rect count, point count, then top, bottom, left and
     * right bounds, then four shorts per part (region index, x offset, y offset, transform), four
     * per rect and two per point.
     */
    public short[][] frameIndices;
    public int sequenceCount;
    /**
     * Four shorts per region, so region r starts at r * 4; stays null when load had no image, and
     * paintAt then draws with its defaults 0, 0, 1, 1.
     */
    public short[] regions;
    /**
     * Position within the current sequence, not a frame table index; getCurrentFrameIndex turns it
     * into one.
     */
    public int frameIndex;
    public int sequenceIndex;
    public Image image;
    /**
     * Time in milliseconds of the last step of a compound sequence, valid only while timerStarted
     * is true.
     */
    public long lastTime;
    public boolean timerStarted;
    public boolean inactive;
    /**
     * When set, setSequence and previousFrame do nothing and the bound getters fall back to 0 and
     * the cell size.
     */
    public boolean invalid;
    public int offsetX;
    public int offsetY;
    public int cellWidth;
    public int cellHeight;
    /**
     * Set only after load has read the whole data; paint draws nothing until then.
     */
    public boolean loaded;
    public int drawMode;
    private byte playMode = 0;
    private int blend;
    /**
     * Overwritten with each part's combined transform in paintAt; paintCurrent passes on the last
     * value.
     */
    private int flip;
    /**
     * Position in the sequences[0] order used when playMode is not 0.
     */
    private int ratio;
    /**
     * With clipWidth 0 paintAt sets no clip.
     */
    private int clipWidth;
    private int clipHeight;
    private int frameDelay = 20;
    /**
     * Indexed [part transform][sequence flip mode] to give the transform handed to drawRegion; row
     * 0 and column 0 both return the other index unchanged.
     */
    public static final int[][] transformTable = new int[][]
    {
        {
            0, 1, 2, 3, 4, 5, 6, 7
        },
        {
            1, 0, 3, 2, 5, 4, 7, 6
        },
        {
            2, 3, 0, 1, 6, 7, 4, 5
        },
        {
            3, 2, 1, 0, 7, 6, 5, 4
        },
        {
            4, 6, 5, 7, 0, 2, 1, 3
        },
        {
            5, 7, 4, 6, 1, 3, 0, 2
        },
        {
            6, 4, 7, 5, 2, 0, 3, 1
        },
        {
            7, 5, 6, 4, 3, 1, 2, 0
        }
    };

    public Sprite(String filename, Image image)
    {
        // The image comes from the caller; a null image still loads frames and sequences but
        // leaves regions null.
        this(GameUtil.loadBytes(filename), image);
    }

    public Sprite(byte[] data, Image image)
    {
        load(data, image);
    }

    /**
     * Leaves every table empty and loaded false; load must run before stepping or drawing.
     */
    public Sprite()
    {
    }

    public Sprite(String filename, String imageName)
    {
        this(filename, GameUtil.loadImage(imageName));
    }

    /**
     * Reads the region table, the frame table and the sequence table from the packed data.
     */
    public final void load(byte[] data, Image image)
    {
        try
        {
            // No data leaves loaded false, and paint then returns at once.
            if (data == null)
            {
                return;
            }
            DataInputStream stream;
            (stream = GameUtil.openStream(data)).readInt();
            stream.readByte();
            stream.readByte();
            short regionCount = ((short) stream.readInt());
            if (image != null)
            {
                this.image = image;
                regions = new short[regionCount * 4];
                int index = 0;
                for (short i = 0; i < regionCount; i++)
                {
                    // x
                    regions[0 + index] = stream.readShort();
                    // y
                    regions[1 + index] = stream.readShort();
                    // width
                    regions[2 + index] = stream.readShort();
                    // height
                    regions[3 + index] = stream.readShort();
                    index += 4;
                }
            } else
            {
                // Region entries are still read so the frame table that follows starts at the
                // right place.
                for (short i = 0; i < regionCount; i++)
                {
                    stream.readShort();
                    stream.readShort();
                    stream.readShort();
                    stream.readShort();
                }
            }
            frameIndexCount = ((byte) stream.readInt());
            frameIndices = new short[frameIndexCount][];
            for (short i = 0; i < frameIndexCount; i++)
            {
                short partCount = (short) stream.readInt();
                short rectCount = (short) stream.readInt();
                short pointCount = (short) stream.readInt();
                // Row size is the 8 header shorts plus the entries: 2 parts, 1 rect and 1 point
                // give 8 + 8 + 4 + 2 = 22.
                short l = (short) (8 + partCount * 4 + rectCount * 4 + pointCount * 2);
                frameIndices[i] = new short[l];
                frameIndices[i][0] = l;
                frameIndices[i][1] = partCount;
                frameIndices[i][2] = rectCount;
                frameIndices[i][3] = pointCount;
                // These four values are the bounds read by getFrameTop, getFrameBottom,
                // getFrameLeft and getFrameRight.
                frameIndices[i][4] = stream.readShort();
                frameIndices[i][5] = stream.readShort();
                frameIndices[i][6] = stream.readShort();
                frameIndices[i][7] = stream.readShort();
                short index = 8;

                for (short j = 0; j < partCount; j++)
                {
                    frameIndices[i][0 + index] = stream.readShort();
                    frameIndices[i][1 + index] = stream.readShort();
                    frameIndices[i][2 + index] = stream.readShort();
                    frameIndices[i][3 + index] = stream.readShort();
                    index += 4;
                }

                for (short j = 0; j < rectCount; j++)
                {
                    frameIndices[i][0 + index] = stream.readShort();
                    frameIndices[i][1 + index] = stream.readShort();
                    frameIndices[i][2 + index] = stream.readShort();
                    frameIndices[i][3 + index] = stream.readShort();
                    index += 4;
                }

                for (short j = 0; j < pointCount; j++)
                {
                    frameIndices[i][0 + index] = stream.readShort();
                    frameIndices[i][1 + index] = stream.readShort();
                    index += 2;
                }
            }
            sequenceCount = ((byte) stream.readInt());
            sequences = new short[sequenceCount][];
            for (short i = 0; i < sequenceCount; i++)
            {
                byte frameCount = (byte) stream.readInt();
                byte compound;
                short l;
                // Compound rows reserve three shorts per frame: 5 frames take 4 + 15 = 19 shorts,
                // against 4 + 5 = 9 for a plain row.
                if ((compound = stream.readByte()) == 1)
                {
                    l = (short) (4 + frameCount * 3);
                } else
                {
                    l = (short) (4 + frameCount);
                }
                sequences[i] = new short[l];
                sequences[i][0] = l;
                sequences[i][1] = frameCount;
                sequences[i][2] = compound;
                // The flip mode that getFlipMode returns and paintAt applies to the whole frame.
                sequences[i][3] = (byte) stream.readInt();
                short index = 4;
                if (sequences[i][2] == 1)
                {
                    for (short j = 0; j < frameCount; j++)
                    {
                        sequences[i][index] = stream.readShort();
                        sequences[i][index + 1] = stream.readShort();
                        // Only two of the three slots are read per frame; the third stays 0.
                        // getCurrentFrameDelay therefore returns just the second stored value.
                        index += 3;
                    }
                } else
                {
                    for (short j = 0; j < frameCount; j++)
                    {
                        // Plain frame entries are read as shorts but kept only as their low byte.
                        sequences[i][index] = (short) (byte) stream.readShort();
                        index++;
                    }
                }
            }
            loaded = true;
            stream.close();
        } catch (Exception exception)
        {
            // Any read error leaves loaded false, with the tables filled only as far as reading
            // got.
            exception.printStackTrace();
            return;
        }
    }

    private boolean isActive()
    {
        if (!inactive)
        {
            return true;
        }
        return false;
    }

    /**
     * Ignored while playMode is not 0 or invalid is set; those cases return before the range
     * check.
     */
    public final void setSequence(int index)
    {
        if (playMode != 0)
        {
            return;
        }
        if (invalid)
        {
            return;
        }
        if (index < 0 || index >= sequenceCount)
        {
            throw new IndexOutOfBoundsException();
        }
        // Choosing the current sequence again keeps its frame and timer, so calling this every
        // paint does not restart it.
        if (index != sequenceIndex)
        {
            sequenceIndex = index;
            frameIndex = 0;
            timerStarted = false;
        }
    }

    /**
     * index counts within the current sequence; ratio is reset too, so a later step with playMode
     * not 0 resumes from the start of sequences[0].
     */
    public final void setFrame(int index)
    {
        if (index < 0 || index >= getFrameCount())
        {
            System.out.println("sequenceIndex" + index);
            throw new IndexOutOfBoundsException();
        }
        frameIndex = index;
        ratio = 0;
        timerStarted = false;
    }

    private int getFlipMode()
    {
        if (invalid)
        {
            return 0;
        } else
        {
            return sequences[sequenceIndex][3];
        }
    }

    public final void next()
    {
        // Both paths wrap: with 4 frames, frame 3 goes to 0. With playMode not 0, ratio walks
        // sequences[0] and frameIndex takes the stored value.
        if (playMode != 0 && sequences[0] != null)
        {
            ratio = (ratio + 1) % getFrameCount();
            frameIndex = sequences[0][ratio];
            timerStarted = false;
        } else
        {
            frameIndex = (frameIndex + 1) % getFrameCount();
            timerStarted = false;
        }
    }

    public final void previousFrame()
    {
        if (invalid)
        {
            return;
        }
        if (playMode != 0 && sequences[0] != null)
        {
            if (ratio == 0)
            {
                ratio = getFrameCount() - 1;
            } else
            {
                ratio--;
            }
            frameIndex = sequences[0][ratio];
            timerStarted = false;
        } else
        {
            // Stepping back from the first frame wraps to the last, e.g. 0 to 3 with 4 frames.
            if (frameIndex == 0)
            {
                frameIndex = getFrameCount() - 1;
            } else
            {
                frameIndex--;
            }
            timerStarted = false;
        }
    }

    private void advance(long time, int forward)
    {
        if (isActive() && !invalid)
        {
            if (isCompound())
            {
                // The first call only starts the timer, so the first step comes one full delay
                // later.
                if (!timerStarted)
                {
                    timerStarted = true;
                    lastTime = time;
                }
                int j = getCurrentFrameDelay();
                // Example: delay 100 and a start at 1000 give a step on the first call at 1100 or
                // later; lastTime then takes that call's time, so a late call pushes the following
                // steps back as well.
                if ((time - lastTime) >= j)
                {
                    if (forward == 0)
                    {
                        next();
                    } else
                    {
                        previousFrame();
                    }
                    lastTime = time;
                }
            } else if (forward == 0)
            {
                // Plain sequences have no delays and move one frame on every call.
                next();
            } else
            {
                previousFrame();
            }
        }
    }

    public final void update()
    {
        if (isActive() && !invalid)
        {
            // Passing System.currentTimeMillis makes compound delays milliseconds.
            advance(System.currentTimeMillis(), 0);
        }
    }

    /**
     * Returns the frame table index of frame j in sequence i, or 0 when playMode is not 0 or
     * invalid is set.
     */
    private int getSequenceFrame(int i, int j)
    {
        if (playMode != 0)
        {
            return 0;
        }
        if (invalid)
        {
            return 0;
        }
        if (isCompound())
        {
            return sequences[i][4 + j * 3];
        } else
        {
            return sequences[i][4 + j];
        }
    }

    /**
     * Returns -1 when playMode is not 0 or invalid is set; the frame-bound getters check those
     * flags first and return cell values instead.
     */
    private int getCurrentFrameIndex()
    {
        if (playMode != 0)
        {
            return -1;
        }
        if (invalid)
        {
            return -1;
        }
        if (isCompound())
        {
            return sequences[sequenceIndex][4 + frameIndex * 3];
        } else
        {
            return sequences[sequenceIndex][4 + frameIndex];
        }
    }

    public final int getFrameCount(int i)
    {
        if (playMode != 0)
        {
            return frameIndexCount;
        }
        if (invalid)
        {
            return frameIndexCount;
        } else
        {
            return sequences[i][1];
        }
    }

    public final int getFrameCount()
    {
        if (playMode != 0)
        {
            return frameIndexCount;
        }
        if (invalid)
        {
            return frameIndexCount;
        } else
        {
            return sequences[sequenceIndex][1];
        }
    }

    private boolean isCompound()
    {
        // With playMode not 0, timing depends only on whether a delay row sequences[1] exists.
        if (playMode != 0)
        {
            if (sequences[1] != null)
            {
                return true;
            } else
            {
                return false;
            }
        }
        if (sequences[sequenceIndex][2] == 1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final int getFrameDelay(int i, int j)
    {
        if (playMode != 0)
        {
            return sequences[1][j];
        }
        // Frame j's delay slot is 4 + j * 3 + 1, so j = 2 reads slots 11 and 12.
        return sequences[i][4 + j * 3 + 1] + sequences[i][4 + j * 3 + 2];
    }

    private int getCurrentFrameDelay()
    {
        if (playMode != 0)
        {
            return sequences[1][ratio];
        }
        return sequences[sequenceIndex][4 + frameIndex * 3 + 1] + sequences[sequenceIndex][4 + frameIndex * 3 + 2];
    }

    /**
     * Adds to the offset that paint uses, where setOffset replaces it.
     */
    public final void translate(int i, int j)
    {
        offsetX += i;
        offsetY += j;
    }

    public final int getCurrentSpanY()
    {
        return getFrameSpanY(sequenceIndex, frameIndex);
    }

    public final int getFrameTop()
    {
        if (playMode != 0)
        {
            return 0;
        }
        if (invalid)
        {
            return 0;
        } else
        {
            return frameIndices[getCurrentFrameIndex()][4];
        }
    }

    public final int getFrameBottom()
    {
        if (playMode != 0)
        {
            return cellHeight;
        }
        if (invalid)
        {
            return cellHeight;
        } else
        {
            return frameIndices[getCurrentFrameIndex()][5];
        }
    }

    public final int getFrameLeft()
    {
        if (playMode != 0)
        {
            return 0;
        }
        if (invalid)
        {
            return 0;
        } else
        {
            return frameIndices[getCurrentFrameIndex()][6];
        }
    }

    public final int getFrameRight()
    {
        if (playMode != 0)
        {
            return cellWidth;
        }
        if (invalid)
        {
            return cellWidth;
        } else
        {
            return frameIndices[getCurrentFrameIndex()][7];
        }
    }

    public final int getFrameSpanX()
    {
        if (playMode != 0)
        {
            return cellWidth;
        }
        if (invalid)
        {
            return cellWidth;
        } else
        {
            // Example: left -8 and right 8 give a span of 16.
            return getFrameRight() - getFrameLeft();
        }
    }

    public final int getFrameSpanY()
    {
        if (playMode != 0)
        {
            return cellHeight;
        }
        if (invalid)
        {
            return cellHeight;
        } else
        {
            return getFrameBottom() - getFrameTop();
        }
    }

    private int getFrameTop(int i, int j)
    {
        return frameIndices[getSequenceFrame(i, j)][4];
    }

    private int getFrameBottom(int i, int j)
    {
        return frameIndices[getSequenceFrame(i, j)][5];
    }

    private int getFrameLeft(int i, int j)
    {
        return frameIndices[getSequenceFrame(i, j)][6];
    }

    private int getFrameRight(int i, int j)
    {
        return frameIndices[getSequenceFrame(i, j)][7];
    }

    public final int getFrameSpanX(int i, int j)
    {
        if (playMode != 0)
        {
            return cellWidth;
        }
        if (invalid)
        {
            return cellWidth;
        } else
        {
            return getFrameRight(i, j) - getFrameLeft(i, j);
        }
    }

    public final int getFrameSpanY(int i, int j)
    {
        if (playMode != 0)
        {
            return cellHeight;
        }
        if (invalid)
        {
            return cellHeight;
        } else
        {
            return getFrameBottom(i, j) - getFrameTop(i, j);
        }
    }

    public final void paintAt(Graphics g, int x, int y)
    {
        short regionX = 0;
        short regionY = 0;
        short regionWidth = 1;
        short regionHeight = 1;
        int index = getCurrentFrameIndex();
        // Entry 1 of a frame row is its part count, so this loop draws parts only; rects and
        // points are not drawn.
        short regionCount = frameIndices[index][1];
        int offset = 8;
        int flipMode = getFlipMode();
        for (int i = 0; i < regionCount; i++)
        {
            // Part offsets are relative to (x, y), and each part brings its own transform.
            int regionIndex = frameIndices[index][0 + offset];
            int drawX = frameIndices[index][1 + offset] + x;
            int drawY = frameIndices[index][2 + offset] + y;
            flip = frameIndices[index][3 + offset];
            if (regions != null)
            {
                regionX = regions[regionIndex * 4 + 0];
                regionY = regions[regionIndex * 4 + 1];
                regionWidth = regions[regionIndex * 4 + 2];
                regionHeight = regions[regionIndex * 4 + 3];
            }
            if (flipMode != 0)
            {
                // cx and cy are the part's offsets negated. Flip mode 2 mirrors the part about x:
                // with x 100, offset 4 and width 10 it moves from 104..114 to 86..96.
                int cx = x - drawX;
                int cy = y - drawY;
                flip = transformTable[flip][flipMode];
                switch (flipMode)
                {
                    case 0 :
                    default:
                        break;

                    case 1 :
                        drawY = y - (regionHeight - cy);
                        break;

                    case 2 :
                        drawX = x - (regionWidth - cx);
                        break;

                    case 3 :
                        drawX = x - (regionWidth - cx);
                        drawY = y - (regionHeight - cy);
                        break;

                    case 4 :
                        // Modes 4 to 7 swap the roles of the x and y offsets, with width and
                        // height exchanged where they are subtracted.
                        drawX = x - cy;
                        drawY = y - cx;
                        break;

                    case 5 :
                        drawX = x - (regionHeight - cy);
                        drawY = y - cx;
                        break;

                    case 6 :
                        drawX = x - cy;
                        drawY = y - (regionWidth - cx);
                        break;

                    case 7 :
                        drawX = x - (regionHeight - cy);
                        drawY = y - (regionWidth - cx);
                        break;
                }
            }
            if (clipWidth != 0)
            {
                g.setClip(getFrameLeft(), getFrameTop(), clipWidth, clipHeight);
            }
            switch (drawMode)
            {
                case 0:
                default:
                    // The region is cut from image at the coordinates from regions, turned by
                    // flip, and anchored by its top left at (drawX, drawY).
                    g.drawRegion(image, regionX, regionY, regionWidth, regionHeight, flip, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    break;

                case 1 :
                    break;

                // In drawMode 2 the part is drawn as one cellWidth x cellHeight cell of a strip,
                // while mode 1 draws nothing.
                case 2 :
                    GameUtil.drawEffect(g, image, drawX, drawY, cellWidth, cellHeight, flip, blend, 3);
                    break;
            }
            offset += 4;
        }

    }

    public void paint(Graphics g)
    {
        if (!loaded)
        {
            return;
        }
        // playMode 0 draws the current frame at the offset, 1 draws one effect cell, and any other
        // value draws nothing.
        switch (playMode)
        {
            case 0:
                paintAt(g, offsetX, offsetY);
                break;

            case 1:
                paintCurrent(g);
                break;
        }
    }

    private void paintCurrent(Graphics g)
    {
        // Uses the flip left by the last paintAt and hands sequenceIndex and frameDelay on to
        // drawEffect.
        GameUtil.drawEffect(g, image, offsetX, offsetY, cellWidth, cellHeight, flip, sequenceIndex, frameDelay);
    }

    public void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }
}
