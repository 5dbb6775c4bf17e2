/*
 * Keeps one shared instance whose flashOn flag remembers the last torch state it set; each toggle
 * flips that flag instead of asking the camera. The first camera id whose characteristics report a
 * flash gets the new torch mode. If no camera has a flash, nothing changes and the flag stays as
 * it was.
 */
package com.elvarel.launcher.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class FlashManager {

    private static FlashManager instance;

    private boolean flashOn = false;

    public static FlashManager getInstance() {
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    /**
     * Turns the torch of the first camera with a flash on when it is off, and off when it is on.
     */
    public void flashLightToggle(Context context) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return;
        }
        for (String id : cameraManager.getCameraIdList()) {
            Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(hasFlash)) {
                // Only the first camera with a flash is switched. The loop returns right after it,
                // so any further flash cameras are left as they are.
                cameraManager.setTorchMode(id, !flashOn);
                flashOn = !flashOn;
                return;
            }
        }
    }
}
