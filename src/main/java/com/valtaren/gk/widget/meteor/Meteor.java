/*
 * Holds one meteor's moving state for an owner that draws it. x and y change through setters each
 * frame; the steps, the direction code and the turned bitmap are fixed after construction.
 */
package com.valtaren.gk.widget.meteor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One meteor: its position, its step per frame (dx, dy) and the direction code that tells the
 * owner when it has left the screen (0 right-down, 1 left-down, 2 right-up, 3 left-up). The
 * bitmap is turned by angle once here, so the tail points away from the way it flies (210 for a
 * meteor moving right and down).
 */
public class Meteor implements Cloneable {

    private int x;
    private int y;
    private int direction;
    private int dx;
    private int dy;
    private Bitmap bitmap;

    public Meteor(int x, int y, int direction, int dx, int dy, int angle, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.dx = dx;
        this.dy = dy;
        Matrix matrix = new Matrix();
        // The angle is in degrees. createBitmap sizes the result to the bounds of the turned
        // picture, so at an angle such as 210 the bitmap is larger than its source.
        matrix.postRotate(angle);
        // Filtering is switched on (true) to smooth the turned edges.
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A shallow copy: the copy moves on its own but shares the turned bitmap.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // This cannot throw, because the class implements Cloneable.
        return super.clone();
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    public int getDirection() {
        return direction;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
