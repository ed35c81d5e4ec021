/*
 * Pans and pinch-zooms the ImageView it is attached to by rewriting that view's image matrix. A
 * first finger copies the view's current matrix and starts a drag, and a second finger switches to
 * zooming. Every move rebuilds the matrix from savedMatrix, the state at the start of the gesture,
 * so changes never add up across events. The gesture state lives in fields of the listener.
 */
package com.example.textphotocollagemakaer.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the touched ImageView's image with one finger and pinch-zooms it with two, through the
 * view's image matrix.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private int mode = NONE;
    private float startX;
    private float startY;
    private float startDistance;
    private float midX;
    private float midY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The MATRIX scale type is needed for setImageMatrix to take effect; copying the
                // current matrix first keeps the image where the old scale type showed it.
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                matrix.set(imageView.getImageMatrix());
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Two fingers closer than 10 px leave the mode unchanged, so the zoom ratio never
                // divides by a tiny distance.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    // The zoom pivots on the midpoint between the first two fingers, which stays
                    // fixed for the whole gesture.
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // Ratio of the current finger distance to the starting one: fingers 100 px
                    // apart that spread to 150 px zoom by 1.5.
                    float scale = distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the finger still down does nothing until a
                // new down.
                mode = NONE;
                break;
        }
        // The matrix is applied on every event, and returning true keeps the whole gesture coming
        // to this view.
        imageView.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
