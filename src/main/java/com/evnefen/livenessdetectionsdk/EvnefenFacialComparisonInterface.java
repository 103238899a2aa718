package com.evnefen.livenessdetectionsdk;

import com.evnefen.livenessdetectionsdk.models.FaceCompareModel;

/**
 * Callback for a face comparison: a result model on success, or a failure message.
 */
public interface EvnefenFacialComparisonInterface {
    void onFaceCompared(FaceCompareModel model);
    void onFailure(String message);
}
