/*
 * Draws the image clipped to the largest circle centred in the view.
 */
package com.velverix.zhuji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：按控件内切圆裁剪后绘制
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // Radius is half the shorter side: a 200 × 100 view gets a circle at (100, 50) with radius
        // 50.
        clipPath.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, Math.min(getWidth(), getHeight()) / 2.0f,
                Path.Direction.CW);
        // save and restore keep the clip from reaching later drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
