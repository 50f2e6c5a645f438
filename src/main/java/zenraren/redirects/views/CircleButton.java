/*
 * Draws a filled circle, centred in the view, underneath the ImageView's own image. The circle's
 * colour comes from the circleColor attribute at inflation or from setColor afterwards. Every
 * constructor chains to the three-argument one, which reads that colour once into the shared
 * paint. setColor replaces the paint colour and invalidates, so the next onDraw repaints with it.
 */
package zenraren.redirects.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import zenraren.redirects.app.myR;

/**
 * An ImageView drawn on a filled circle in the colour of setColor or app:circleColor (default green).
 */
public class CircleButton extends ImageView {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, myR.styleable.CircleButton);
        paint.setColor(a.getColor(myR.styleable.CircleButton_circleColor, 0xFF4BCA2F));
        a.recycle();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 100x60 view gets a 30-pixel circle centred at
        // (50, 30). Drawing it before super.onDraw puts the image on top of the circle.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
