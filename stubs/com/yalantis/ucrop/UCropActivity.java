// Stand-in for the uCrop library's crop screen: it shows the picture, a finger dragged across it
// marks a free-shaped frame, and 完成 writes the picture cut to that frame (the whole picture when
// none was marked) to the output Uri and returns RESULT_OK with that Uri; back cancels.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The free-style flag that UCrop.withOptions puts in the intent is never read in this
        // stub, so a frame of any shape is taken, whereas uCrop holds the frame to a fixed aspect
        // ratio unless free-style cropping is enabled.
        final Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        final Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setText("完成");
        layout.addView(doneButton);
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(input);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
        }
        final CropView cropView = new CropView(this, bitmap);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OutputStream out = getContentResolver().openOutputStream(output);
                    // Format and quality are fixed at JPEG 95 in this stub, whereas uCrop takes
                    // them from its options.
                    cropView.croppedBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                    setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
                } catch (Exception e) {
                    // A failed save ends with RESULT_CANCELED in this stub; uCrop reports failures
                    // with UCrop.RESULT_ERROR and puts the error in the result intent.
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    /**
     * Draws the picture fitted to the view and the frame that a finger drags over it.
     */
    public static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF shown = new RectF();
        private RectF frame;
        private float startX, startY;
        private final Paint paint = new Paint();

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            if (bitmap != null) {
                float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
                shown.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, shown, null);
            if (frame != null) {
                canvas.drawRect(frame, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            } else {
                frame = new RectF(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                        Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                invalidate();
            }
            return true;
        }

        /**
         * The picture's pixels under the frame, or the whole picture when no frame was marked.
         */
        Bitmap croppedBitmap() {
            if (frame == null || frame.isEmpty() || !frame.intersect(shown)) {
                return bitmap;
            }
            float scale = bitmap.getWidth() / shown.width();
            int left = Math.round((frame.left - shown.left) * scale);
            int top = Math.round((frame.top - shown.top) * scale);
            int right = Math.round((frame.right - shown.left) * scale);
            int bottom = Math.round((frame.bottom - shown.top) * scale);
            return Bitmap.createBitmap(bitmap, left, top, Math.max(1, Math.min(right, bitmap.getWidth()) - left),
                    Math.max(1, Math.min(bottom, bitmap.getHeight()) - top));
        }
    }
}
