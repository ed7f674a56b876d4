/*
 * Feeds every touch to a scale gesture detector and applies each pinch step to the image matrix
 * around the fingers' focus point. mScale holds the total zoom so far, and each step posts only
 * the ratio between the new clamped total and the old one.
 */
package com.welbelix.lib;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms its picture by pinching, between its fitted size and five times that.
 */
public class PinchImageView extends ImageView {

    private ScaleGestureDetector mScaleDetector;
    private float mScale = 1.0f;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running total to 1..5: at mScale 4 a factor of 1.5 gives 5, and the
                // step below scales by 5/4 = 1.25.
                float scale = Math.max(1.0f, Math.min(5.0f, mScale * detector.getScaleFactor()));
                // On the first pinch the matrix the fitted scale type computed is copied in before
                // switching to MATRIX, so the picture does not jump.
                if (getScaleType() != ScaleType.MATRIX) {
                    setImageMatrix(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = scale;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming here; taps are consumed and do not
        // reach click listeners on this view.
        return true;
    }
}
