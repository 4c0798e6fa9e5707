// Stand-in for MagicIndicator (not served by any registry here): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is exactly lineWidth wide. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineWidth;
    private float lineHeight;
    private View title;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /** MODE_EXACTLY is the only mode. */
    public void setMode(int mode) {
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setColors(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onTitleSelected(View title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (title == null) {
            return;
        }
        // Title sits in a row at the indicator's own left edge, so add the row's offset.
        View row = (View) title.getParent();
        float centerX = (row != null ? row.getLeft() : 0) + title.getLeft() + title.getWidth() / 2f;
        float bottom = getHeight();
        canvas.drawRect(centerX - lineWidth / 2f, bottom - lineHeight, centerX + lineWidth / 2f, bottom, paint);
    }
}
