/*
 * Draws a storage bar for the file system holding the given path: a yellow segment for used space
 * and a green one for free space across the display width, with used and free labels in MB or GB.
 * All numbers are read from StatFs once in the constructor. The view therefore shows the figures
 * from that moment, and onDraw only paints them.
 */
package com.syvalix.appsbackup.application;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.StatFs;
import android.view.View;

import com.syvalix.appsbackup.R;

public class MemoryInfo extends View {
    private Paint paint = new Paint();
    /**
     * Pixel x where the used segment ends, scaled to the display width.
     */
    private int mUsedWidth=0;
    private int mTotalMemory;
    private int mUsedMemory;
    private int mUnusedMemory;
    private String mUsedText,mFreeText;

    public MemoryInfo(Context context, String root) {
        super(context);
        paint.setStrokeWidth(60);

        // Order matters: total and free must be set before getUsedWidth, which also fills
        // mUsedMemory for the labels below.
        mTotalMemory = TotalMemory(root);
        mUnusedMemory = FreeMemory(root);
        mUsedWidth = getUsedWidth();

        if(mUsedMemory>1024) {
            // GB text is cut to four characters, not rounded. For example, 3500 MB gives
            // 3.4179688, shown as "3.41 G", and 12000 MB gives "11.7 G". Exactly 1024 MB stays
            // "1024 M".
            float tt=mUsedMemory/1024.0F;
            String v=String.valueOf(tt);
            mUsedText = "Used: "+v.subSequence(0,Math.min(4, v.length()))+" G";
        }
        else
            mUsedText="Used: " + mUsedMemory + " M";

        if(mUnusedMemory>1024) {
            float tt=mUnusedMemory/1024.0F;
            String v=String.valueOf(tt);
            mFreeText = "Free: "+v.subSequence(0,Math.min(4, v.length()))+" G";
        }
        else
            mFreeText="Free: " + mUnusedMemory + " M";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int size=getResources().getDimensionPixelSize(R.dimen.textSize);
        final int left=getResources().getDimensionPixelSize(R.dimen.leftmargin);
        final int xcord=getResources().getDimensionPixelSize(R.dimen.xcord);
        // The display width, not this view's width, sets where the bar and the free label go.
        int w = getResources().getDisplayMetrics().widthPixels;
        final int height=getResources().getDimensionPixelSize(R.dimen.height);

        paint.setColor(Color.GREEN);
        // mUsedWidth splits the bar: yellow from 0 to mUsedWidth is used space, green from mUsedWidth
        // to the screen width is free space.
        canvas.drawLine(w, height, mUsedWidth, height, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawLine(mUsedWidth, height, 0, height, paint);

        // Display memory info
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        // With the paint's default left alignment, the free label starts leftmargin pixels from
        // the display's right edge.
        canvas.drawText(mFreeText, w-(left) ,xcord, paint);

        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        canvas.drawText(mUsedText, xcord,xcord, paint);
    }

    public int FreeMemory(String root){
        StatFs statFs = new StatFs(root);
        // Longs keep blocks times block size from overflowing int, and dividing by 1048576 floors
        // the result to whole MB. Available blocks are those apps may use, so reserved blocks
        // count as used in getUsedWidth.
        long Free = ( (long)statFs.getAvailableBlocks()* (long)statFs.getBlockSize())/1048576;
        return (int)Free;
    }

    public int TotalMemory(String root){
        StatFs statFs = new StatFs(root);
        long Total = ( (long)statFs.getBlockCount()* (long)statFs.getBlockSize())/1048576;
        return (int)Total;
    }

    public int getUsedWidth(){
        int per = 0;
        mUsedMemory = mTotalMemory - mUnusedMemory;
        // The integer percent is truncated. For example, 32000 MB total and 8000 free give 24000
        // used, which is 75 percent and 810 pixels on a 1080-pixel display. A total of zero throws
        // ArithmeticException.
        per = (mUsedMemory * 100)/mTotalMemory;
        int w = getResources().getDisplayMetrics().widthPixels;
        int c = (per*w)/100;

        return c;
    }

}
