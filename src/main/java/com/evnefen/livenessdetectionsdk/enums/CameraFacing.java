package com.evnefen.livenessdetectionsdk.enums;

/**
 * Which camera a liveness run uses; the ID is the index into the camera id list that CameraPreview
 * reads.
 */
public enum CameraFacing {
    Front(1),
    Back(0);

    private final int id;

    CameraFacing(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
