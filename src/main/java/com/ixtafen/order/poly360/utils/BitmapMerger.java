/*
 * Composes a framed image. A new ARGB_8888 bitmap the size of bitmap1 is filled with the shader
 * PolygonChooseImageView builds for the configured setting background. bitmap1 is then drawn
 * shrunk by an inset margin, and bitmap2 is stretched across a bottom strip. If either input fails
 * ImageUtil.isOk, bitmap1 is returned unchanged.
 */
package com.ixtafen.order.poly360.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixtafen.order.poly360.ui.PolygonChooseImageView;
import com.cyvanix.framework.utils.ImageUtil;

public class BitmapMerger {
    /**
     * Shared anti-alias and bitmap-filter flags applied to every merge canvas, built once in the
     * static block.
     */
    private static PaintFlagsDrawFilter drawFilter;
    static{
        drawFilter=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    public static Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        if (!ImageUtil.isOk(bitmap1) || !ImageUtil.isOk(bitmap2) ){
            return bitmap1;
        }

        // 创建一个与第一个位图同尺寸的新位图
        Bitmap mergedBitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);
        canvas.setDrawFilter(drawFilter);

        Rect sTempRect = new Rect();
        RectF mDestRect = new RectF();
        Paint mBitmapPaint = new Paint();

        Shader bgShader = PolygonChooseImageView.createShader(AppConfigUtil.SETTING_BG_NAME.value(), mergedBitmap.getWidth(), mergedBitmap.getHeight());
        mBitmapPaint.setShader(bgShader);

        mDestRect.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        canvas.drawRect(mDestRect, mBitmapPaint);

        // The inset margin is bitmap2's height scaled to bitmap1's width, e.g. a 1000-wide bitmap1
        // with a 500x50 bitmap2 gives 100.
        float pw1 = (float) bitmap2.getHeight() * bitmap1.getWidth() / bitmap2.getWidth();

        // 绘制第一个图片
        sTempRect.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        // bitmap1 is scaled into the rectangle inset by pw1 on all four sides, so the background
        // shows around it; in the example, a 1000x1000 image fills the square from 100 to 900.
        mDestRect.set(pw1, pw1, bitmap1.getWidth() - pw1, bitmap1.getHeight() - pw1);
        canvas.drawBitmap(bitmap1, sTempRect, mDestRect, null);

        // 绘制第二个图片
        sTempRect.set(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        // The bottom strip covers the lower margin and is drawn last, so it lies over the
        // background.
        mDestRect.set(0, bitmap1.getHeight()-pw1, bitmap1.getWidth(), bitmap1.getHeight());
        canvas.drawBitmap(bitmap2, sTempRect, mDestRect, null);

        return mergedBitmap;
    }

}
