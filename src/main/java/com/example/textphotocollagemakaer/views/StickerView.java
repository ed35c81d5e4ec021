/*
 * Draws one movable sticker bitmap and turns touches into changes of its matrix. setBitmap stores
 * the bitmap and clears placed. place() then centres it the first time the view has a size,
 * whether that happens in onSizeChanged, onDraw or onTouchEvent. corners() maps the bitmap's
 * corners through the matrix, and the frame, the handle hit tests and centre() all work from those
 * points, so the handles follow any rotation. Gestures report to an OperationListener, and
 * setInEdit decides whether the handles can be hit at all.
 */
package com.example.textphotocollagemakaer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the photo. It fills its parent and draws its bitmap under its own matrix,
 * centred at first. It takes touches only on its bitmap, so others reach the views below: a drag
 * moves the bitmap, the corner handle at the bottom right scales and rotates it, and the handle at
 * the top left deletes it. Frame and handles show only while in edit.
 */
public class StickerView extends View {

    /**
     * Callbacks to the sticker's owner; onDelete carries no sticker argument, unlike the other
     * two.
     */
    public interface OperationListener {
        void onBringToFront(StickerView stickerView);

        void onDelete();

        void onSelect(StickerView stickerView);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ROTATE_SCALE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * The matrix at the start of the current gesture; each move rebuilds matrix from it, so
     * changes never add up across move events.
     */
    private final Matrix savedMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rotatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch radius and drawn radius of both handles: 14 dp, which is 28 px at density 2.
     */
    private final float handleRadius;
    private OperationListener operationListener;
    private boolean inEdit;
    /**
     * Whether place() has run for the current bitmap. setBitmap clears it, so a new bitmap is
     * re-centred and loses the old transform.
     */
    private boolean placed;
    private int mode = NONE;
    private float startX;
    private float startY;
    private float startDistance;
    /**
     * The finger's angle in degrees, seen from the sticker's centre, at the moment the rotate
     * handle was grabbed.
     */
    private float startAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 14 * context.getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        deletePaint.setColor(Color.RED);
        rotatePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Centres the bitmap in the view, scaled down to fit when it is larger. */
    private void place() {
        // Waits until there is both a bitmap and a non-zero size; once placed, later size changes
        // leave the matrix alone.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The bitmap is scaled to at most 80% of each view side and never enlarged. A 2000x500
        // bitmap in a 1000x800 view gets min(0.4, 1.28, 1) = 0.4, becomes 800x200, and is moved by
        // (100, 300) to centre it.
        float scale = Math.min(1f, Math.min(0.8f * getWidth() / bitmap.getWidth(), 0.8f * getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** The bitmap's corners on screen: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        // c[0],c[1] is where the delete handle sits and c[4],c[5] is where the rotate handle sits.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 4; i++) {
                // Joins each corner to the next, wrapping from the fourth corner back to the
                // first.
                int j = (i + 1) % 4;
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, rotatePaint);
        }
    }

    private boolean near(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the hit test is exact under rotation; a
        // matrix scaled to zero cannot be inverted, and then no touch counts as on the bitmap.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private float[] centre() {
        float[] c = corners();
        // Midpoint of the top-left to bottom-right diagonal, which is the bitmap's centre under
        // any scale or rotation.
        return new float[]{(c[0] + c[4]) / 2, (c[1] + c[5]) / 2};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Placement also runs here, because a touch may arrive before the first draw.
        place();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle wins over everything else and is checked before savedMatrix is
                // taken; the event is consumed so the tap does not fall through to views below.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                savedMatrix.set(matrix);
                // The rotate handle is checked before the bitmap test because part of its circle
                // lies outside the bitmap.
                if (inEdit && near(x, y, c[4], c[5])) {
                    float[] centre = centre();
                    // The finger's distance and angle from the centre at grab time; later moves
                    // are compared against them.
                    startDistance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
                    mode = ROTATE_SCALE;
                } else if (onBitmap(x, y)) {
                    startX = x;
                    startY = y;
                    mode = DRAG;
                    if (operationListener != null) {
                        // The sticker is brought to the front first, then selected.
                        operationListener.onBringToFront(this);
                        operationListener.onSelect(this);
                    }
                } else {
                    // Returning false on the down lets this gesture go to the views below, and
                    // this view then gets none of its later events.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(x - startX, y - startY);
                } else if (mode == ROTATE_SCALE && startDistance > 0) {
                    matrix.set(savedMatrix);
                    float[] centre = centre();
                    // Scale is the ratio of finger distances and rotation is the change of angle,
                    // both about a centre that neither operation moves. Going from 100 px at 0
                    // degrees to 150 px at 90 degrees gives scale 1.5 and a 90 degree turn.
                    float scale = (float) Math.hypot(x - centre[0], y - centre[1]) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    matrix.postRotate(angle - startAngle, centre[0], centre[1]);
                }
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports whether a gesture was active, then ends it.
                boolean handled = mode != NONE;
                mode = NONE;
                return handled;
        }
        // Other actions, such as a second finger going down, are claimed only while a gesture is
        // in progress.
        return mode != NONE;
    }
}
