/*
 * Builds a background node from a grid of image tiles named fileName_c<col>_r<row>.<ext>. Each
 * tile is loaded as a sprite, scaled, and placed in one quadrant around the node's origin so the
 * tiles meet at the centre. The constructor calls logHeap before loading every tile, and it sets
 * the node's content size from the last tile's bounding box. The one-argument make uses a 2x2 grid
 * of jpg tiles.
 */
package com.calvanix.outlawsniper.scenes;

import android.os.Debug;

import com.calvanix.outlawsniper.MLog;

import java.text.DecimalFormat;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class CompositeBackground extends CCNode {

    private final static String TAG = "CompositeBackground";

    public static CompositeBackground make(String fileName) {
        return new CompositeBackground(fileName, 2,2, "jpg");
    }

    public static CompositeBackground make(String fileName, int numRows, int numCols, String ext) {
        return new CompositeBackground(fileName, numRows, numCols, ext);
    }

    /**
     * Logs native heap and Java runtime memory in megabytes, dividing bytes by 1048576 and showing
     * two decimal places. It then logs a heap figure picked from the VM's maximum heap in
     * kilobytes.
     */
    public static void logHeap() {
        Double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize())/Double.valueOf((1048576));
        Double available = Double.valueOf(Debug.getNativeHeapSize())/1048576.0;
        Double free = Double.valueOf(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        MLog.d("gettings", "debug. =================================");
        MLog.d("gettings", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        MLog.d("gettings", "debug.memory: allocated: " + df.format(Double.valueOf(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(Double.valueOf(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(Double.valueOf(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
        // maxMemory is converted to kilobytes. Only 16384 and 24576 are matched; any other value
        // is logged, and mMaxNativeHeap keeps its 16384 default.
        long mMaxVmHeap = Runtime.getRuntime().maxMemory() / 1024;
        long mMaxNativeHeap = 16384;
        if (mMaxVmHeap == 16384) {
            mMaxNativeHeap = 16384;
        } else if (mMaxVmHeap == 24576) {
            mMaxNativeHeap = 24576;
        } else {
            MLog.d("gettings", "Unrecognized VM heap size = " + mMaxVmHeap);
        }
        MLog.d("gettings", "VM heap size = " + mMaxNativeHeap);
        long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
        long freeSpace =  mMaxNativeHeap - (allocNativeHeap);
        MLog.d("gettings", "Free space " + freeSpace);
        MLog.d("gettings", "free mem =" + Runtime.getRuntime().freeMemory());
        MLog.d("gettings", "total memory =" + Runtime.getRuntime().totalMemory());
    }

    public CompositeBackground(String fileName, int numRows, int numCols, String ext) {
        super();
        MLog.d("SceneTime", "CompositeBackground 1");
        CCDirector.sharedDirector().winSize();
        float sectionWidth = 0;
        float sectionHeight = 0;

        // Grids larger than 2x2 only log an error and loading goes on. Tiles beyond the first two
        // rows or columns match none of the offset cases below, so they stay at (0, 0).
        if (numRows > 2) MLog.e(TAG, "cannot composite more than 2 rows");
        if (numCols > 2) MLog.e(TAG, "cannot composite more than 2 columns");

        for (int h = 0; h < numRows; h++) {
            for (int w = 0; w < numCols; w++) {
                logHeap();
                // Column and row numbers in the file name start at 1. For example, h = 0, w = 1
                // and ext "jpg" load fileName_c2_r1.jpg.
                CCSprite sprite =
                CCSprite.sprite(fileName + "_c" + ( w + 1 ) + "_r" +
                        ( h + 1) + "." + ext, true);
                MLog.i(TAG, "compositeBackground spriteFrameName" +
                    sprite.getTexture());
                sprite.setScaleXAsPercentPWidth(1.375f);
                sprite.setScaleYAsPercentPWidth(1.5f);

                CGSize sectionContentSize = sprite.getBoundingBox().size;
                sectionWidth = (sectionContentSize.width);
                sectionHeight = (sectionContentSize.height);

                CGSize contentSize = sprite.getBoundingBox().size;
                float widthOffset = 0;
                float heightOffset = 0;

                // Each tile is offset by half its own size so that one corner sits at the origin.
                // Second-column tiles move 1 unit left and second-row tiles move 1 unit up, so
                // neighbouring tiles overlap by a unit. For a 400x300 tile the positions are
                // top-left (-200, 150), top-right (199, 150), bottom-left (-200, -149) and
                // bottom-right (199, -149).
                if (h == 0 && w == 0) {
                    widthOffset = -1.0f * ( 0.5f * contentSize.width);
                    heightOffset = 0.5f * contentSize.height;
                }

                if (h == 0 && w == 1) {
                    widthOffset = 0.5f * contentSize.width - 1.0f;
                    heightOffset = 0.5f * contentSize.height;
                }

                if (h == 1 && w == 0) {
                    widthOffset = -1 * ( 0.5f * contentSize.width );
                    heightOffset = -1 * ( 0.5f * contentSize.height ) + 1.0f;
                }

                if (h == 1 && w == 1) {
                    widthOffset = 0.5f * contentSize.width - 1.0f;
                    heightOffset = -1 * ( 0.5f * contentSize.height ) + 1.0f;
                }

                sprite.setPosition(widthOffset, heightOffset);
                addChild(sprite);
            }
        }

        // Multiplies the last tile's scaled size by the grid dimensions. For example, 2x2 tiles of
        // 400x300 give 800x600.
        setContentSize(numCols*sectionWidth, numRows*sectionHeight);
        MLog.d("SceneTime", "CompositeBackground 2");
    }
}
