/*
 * Draws the view's drawable as a filled disc, center-cropped to the circle inscribed in the padded
 * content area. onDraw gets a bitmap from toBitmap, builds a scale-and-translate matrix for a
 * BitmapShader and paints a circle with it. The paint and matrix fields are reused on every draw.
 * setScaleType does nothing, so ImageView's own scale type never takes effect.
 */
package com.fenvaro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its drawable center-cropped to a circle. Scale types are ignored.
 */
public class CircleImageView extends ImageView {
    /**
     * Anti-aliasing smooths the circle's edge; the shader is replaced on every draw.
     */
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setScale replaces the whole matrix, so no translation from the previous draw carries over.
     */
    Matrix matrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored: the image is always center-cropped (xUtils sets various scale types).
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // An empty content area skips toBitmap, which could otherwise ask Bitmap.createBitmap for
        // a zero-sized bitmap, and that throws.
        Bitmap bitmap = w <= 0 || h <= 0 ? null : toBitmap(getDrawable(), w, h);
        if (bitmap == null) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = Math.min(w, h) / 2f;
        // The larger factor makes the bitmap cover the diameter on both axes. With radius 50 and a
        // 200x100 bitmap, scale = max(0.5, 1.0) = 1.0, so the width overflows and is cut by the
        // circle.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centers the scaled bitmap on (cx, cy). Continuing the example with cx 50: x shift = 50 -
        // 200/2 = -50, so 50 px are cropped on each side.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        bitmapPaint.setShader(shader);
        // Only the disc is painted, so the circle clips the overflowing parts of the bitmap.
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
    }

    /**
     * Any drawable as a bitmap; one without an intrinsic size is drawn at the view's size.
     */
    static Bitmap toBitmap(Drawable drawable, int w, int h) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's bitmap is used directly at its own size; onDraw's matrix does the
        // fitting.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables reporting no intrinsic size (-1), such as plain colors, are rendered at the
        // view's content size.
        int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
        int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle.
        drawable.setBounds(0, 0, bw, bh);
        drawable.draw(canvas);
        return bitmap;
    }
}
