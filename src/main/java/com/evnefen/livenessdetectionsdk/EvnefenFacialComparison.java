/*
 * Compares two face bitmaps. getInstance keeps one shared instance and stores the caller's context
 * in a static field. setListener registers the result callback, and startFacialComparison
 * validates the license as an Identity SDK and then hands both images to a FaceCompareTask. The
 * listener, model and context are all static, so every caller shares them, and the listener must
 * be set before a license check can fail.
 */
package com.evnefen.livenessdetectionsdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.evnefen.licensing.EvnefenLicensing;
import com.evnefen.licensing.EvnefenLicensingInterface;
import com.evnefen.licensing.enums.SDKType;
import com.evnefen.livenessdetectionsdk.handlers.FaceCompareTask;
import com.evnefen.livenessdetectionsdk.models.FaceCompareModel;

public class EvnefenFacialComparison extends ContextWrapper {

    public static EvnefenFacialComparison instance;
    public static EvnefenFacialComparisonInterface listener;
    public static FaceCompareModel model;
    public static Context context;

    public EvnefenFacialComparison(Context base) {
        super(base);
    }

    /**
     * Replaces the static context on every call, even when the instance already exists. The
     * instance itself keeps the base context of the first call, and getApplicationContext in the
     * task comes from that base context.
     */
    public static EvnefenFacialComparison getInstance(Context ctx) {
        context = ctx;
        if (instance == null) {
            instance = new EvnefenFacialComparison(ctx);
        }
        return instance;
    }


    public FaceCompareModel getModel() {
        return model;
    }

    public void setListener(EvnefenFacialComparisonInterface l) {
        listener = l;
    }

    public void startFacialComparison(String license, Context ctx, Bitmap image1, Bitmap image2) {
        // The license check uses the static context set by the latest getInstance call, not ctx.
        // Rejection and failure are reported through this class's listener.
        EvnefenLicensing.getInstance(context).validateLicense(license, SDKType.Identity, new EvnefenLicensingInterface() {
            @Override
            public void onLicenseVerified(Boolean isVerified, String message) {
                if (isVerified) {
                    // The task gets the application context and the same license. Both bitmaps go
                    // to it as one array, with image1 first.
                    FaceCompareTask task = new FaceCompareTask(getApplicationContext(), license);
                    task.execute(new Bitmap[] {image1, image2});
                } else {
                    listener.onFailure(message);
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

}
