/*
 * Wraps the detection screen's views and updates the scan text, its green or red status
 * background, a tinted progress bar and a countdown. textEnabled gates text changes and
 * colorEnabled gates colour changes; both are public flags. flashSuccess, showError and
 * clearErrorColor work on the text view's ColorDrawable and compare its colour with the green and
 * red resources to decide what to change.
 */
package com.evnefen.livenessdetectionsdk.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnefen.livenessdetectionsdk.R;

public class DetectionOverlay extends ContextWrapper {

    public FrameLayout rootLayout;

    public LinearLayout brandFooter;
    public RelativeLayout detectionTextLayout;
    public TextView scanTextView;
    public TextView countdownView;
    public CutoutOverlayLayout cutoutOverlay;
    public ProgressBar progressBar;
    public boolean textEnabled = true;
    public boolean colorEnabled = true;

    public DetectionOverlay(FrameLayout root, Context context) {
        super(context);
        rootLayout = root;

        // brandFooter and detectionTextLayout are inflated without a parent and are not added to
        // rootLayout here.
        brandFooter = (LinearLayout) View.inflate(getApplicationContext(), R.layout.brand_footer_layout, null);

        detectionTextLayout = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.detection_text_layout, null);

        scanTextView = detectionTextLayout.findViewById(R.id.scanTextView);

        View.inflate(getApplicationContext(), R.layout.contour_point, null);

        // root must contain views with the ids circleOverlay and pBar; otherwise these fields are
        // null and showProgress or hideProgress throws.
        cutoutOverlay = root.findViewById(R.id.circleOverlay);

        progressBar = root.findViewById(R.id.pBar);
    }

    public void showProgress(int color) {
        // SRC_ATOP tints the spinner's drawable in the given colour while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setScanText(String text) {
        // When textEnabled is false the text is silently dropped; enableTextUpdates sets it back
        // to true.
        if (textEnabled) {
            scanTextView.setText(text);
        }
    }

    public void flashSuccess() {
        if (colorEnabled) {
            // Setting transparent first makes the background a ColorDrawable, so the instanceof
            // check below passes and green is then applied.
            scanTextView.setBackgroundColor(Color.TRANSPARENT);

            if (scanTextView.getBackground() instanceof ColorDrawable) {
                if (((ColorDrawable) scanTextView.getBackground()).getColor() != getResources().getColor(R.color.green)) {
                    scanTextView.setBackgroundColor(getResources().getColor(R.color.green));
                }
                // new Handler() needs a thread with a Looper, such as the main thread. After 2000
                // ms a green background goes transparent; a red set by showError in the meantime
                // stays.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((ColorDrawable) scanTextView.getBackground()).getColor() == getResources().getColor(R.color.green)) {
                            scanTextView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }, 2000);
            }
        }
    }

    public void showError() {
        if (colorEnabled) {
            // As in flashSuccess, the transparent reset ensures a ColorDrawable; red then stays
            // until clearErrorColor, flashSuccess or another showError call.
            scanTextView.setBackgroundColor(Color.TRANSPARENT);
            if (scanTextView.getBackground() instanceof ColorDrawable) {
                if (((ColorDrawable) scanTextView.getBackground()).getColor() != getResources().getColor(R.color.red)) {
                    scanTextView.setBackgroundColor(getResources().getColor(R.color.red));
                }
            }
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void enableTextUpdates() {
        textEnabled = true;
    }

    public void clearErrorColor() {
        if (colorEnabled) {
            if (scanTextView.getBackground() instanceof ColorDrawable) {
                // Only red is cleared; a green success background is left for flashSuccess's
                // delayed reset.
                if (((ColorDrawable) scanTextView.getBackground()).getColor() == getResources().getColor(R.color.red)) {
                    scanTextView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    public final float dpToPx(float valueInDp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: at a density of 2.0, dpToPx(16) returns 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    public void showCountdown(String countdownText) {
        // Calls must begin with "3", the only text that creates the view and adds it to
        // rootLayout; a different first call finds countdownView null and throws.
        if (countdownText.equals("3")) {
            countdownView = new TextView(this);
            countdownView.setTextSize(172);
            // Text size is in sp.
            countdownView.setTextColor(Color.WHITE);
            countdownView.setGravity(Gravity.CENTER);
            rootLayout.addView(countdownView);
        }
        countdownView.setText(countdownText);
    }
}
