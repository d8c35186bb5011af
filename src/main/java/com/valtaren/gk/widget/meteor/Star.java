/*
 * Pairs a ShapeDrawable with a position x and y, both 0 until set. The owner moves the star and
 * gives it its paint.
 */
package com.valtaren.gk.widget.meteor;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * A background star: a shape drawn by its owner after translating the canvas to (x, y).
 */
public class Star {

    private ShapeDrawable shape;
    private float x;
    private float y;

    public Star(ShapeDrawable shape) {
        this.shape = shape;
    }

    public ShapeDrawable getShape() {
        return shape;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * The shape is drawn with its own paint, so the given paint (colour, shader) is copied into it.
     */
    public void setPaint(Paint paint) {
        // Paint.set copies every setting, so later changes to the given paint do not reach the
        // shape.
        shape.getPaint().set(paint);
    }
}
