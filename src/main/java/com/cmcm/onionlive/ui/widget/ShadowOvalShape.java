/*
 * Draws a circle of the given diameter at the centre of the support view, with a radial-gradient
 * shadow ring behind it. The constructor stores shadowPadding in support.borderWidth, and draw
 * reads it back to size the ring.
 */
package com.cmcm.onionlive.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

class ShadowOvalShape extends OvalShape {

    final CircleImageViewSupport support;

    public ShadowOvalShape(CircleImageViewSupport support, int shadowPadding,int diameter) {
        super();
        this.support = support;
        support.borderWidth = shadowPadding;

        this.diameter = diameter;
        // The gradient is centred at half the diameter, and its radius is the border width. It
        // fades from translucent black to transparent, so diameter 100 and padding 10 give centre
        // (50,50) and radius 10.
        gradient =
                new RadialGradient(this.diameter / 2, this.diameter / 2, support.borderWidth,
                        new int[] { 0x3D000000, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
        shadowPaint.setShader(gradient);
    }

    /**
     * Field initializers run before the constructor body even though they are declared below it,
     * so shadowPaint exists when the constructor sets its shader.
     */
    private int diameter;
    private Paint shadowPaint = new Paint();
    private RadialGradient gradient;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        final int viewWidth = support.getWidth();
        final int viewHeight = support.getHeight();
        // The shadow circle is drawn first, with radius diameter/2 plus borderWidth (50+10=60 for
        // the example). The content circle drawn next covers all but the outer ring.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, diameter / 2 + support.borderWidth, shadowPaint);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, diameter / 2, paint);
    }
}
