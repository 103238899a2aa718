/*
 * Draws a dimming layer over its child views with a capsule-shaped transparent hole centred on the
 * display. The overlay bitmap is built on first draw and cached, and each layout pass discards it
 * so it is rebuilt at the new size. buildOverlay reads display metrics through
 * DetectionActivity.appContext, which must already be set.
 */
package com.evnefen.livenessdetectionsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evnefen.livenessdetectionsdk.camera.DetectionActivity;

public class CutoutOverlayLayout extends FrameLayout {
    public Bitmap overlayBitmap;

    public CutoutOverlayLayout(Context context) {
        super(context);
    }

    public CutoutOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutoutOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CutoutOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void buildOverlay() {
        // createBitmap throws if the width or height is zero, so this only works once the view has
        // been laid out.
        overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlayBitmap);
        RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        // Alpha 80 of 255 gives roughly 31% black over whatever is underneath.
        p.setAlpha(80);

        overlayCanvas.drawRect(outerRectangle, p);

        // now, reconfigure paint so that when
        // we draw next, it cuts a hole
        p.setColor(Color.TRANSPARENT);
        // SRC_OUT keeps the source only where the destination is empty; with a transparent source,
        // every pixel drawn on becomes fully transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        double scaleWidth = 0.9;
        double scaleHeight = 0.2;


        WindowManager wm = (WindowManager) DetectionActivity.appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float displayCenterX = metrics.widthPixels / 2.0f;
        float displayCenterY = metrics.heightPixels / 2.0f;

        // For a 1080x1920 display: centre (540, 960), cornerRadius (int)(540*0.9)=486 and
        // halfHeight (int)(960*0.2)=192, so top=768 and bottom=1152; the hole spans x 54..1026 and
        // y 282..1638.
        float cornerRadius = (int) (displayCenterX * scaleWidth);
        float halfHeight = (int) (displayCenterY * scaleHeight);

        float top = displayCenterY - halfHeight;
        float bottom = displayCenterY + halfHeight;

        // Capsule-shaped hole: a rectangle capped by a circle at its top and bottom edges
        RectF innerRectangle = new RectF(displayCenterX - cornerRadius, top, displayCenterX + cornerRadius, bottom);
        overlayCanvas.drawRect(innerRectangle, p);
        overlayCanvas.drawCircle(displayCenterX, top, cornerRadius, p);
        overlayCanvas.drawCircle(displayCenterX, bottom, cornerRadius, p);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first, so the overlay ends up above them.
        super.dispatchDraw(canvas);
        // The overlay is cached until the next layout pass clears it
        if (overlayBitmap == null) {
            buildOverlay();
        }

        canvas.drawBitmap(overlayBitmap, 0, 0, null);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Dropping the cached bitmap makes dispatchDraw rebuild it at the new size.
        overlayBitmap = null;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
}
