/*
 * Runs CameraActivity under Robolectric on a fake device with a back camera at 90 degrees and a
 * front camera at 270 degrees, reset before each test. The tests cover preview size and placement,
 * switching cameras with the choice remembered, a switch that fails to open a camera, zoom limits
 * and the back key. Tests read the private camera field by name, so renaming it breaks them.
 */
package com.pritanex.tattoogunsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Registers fake camera info with the shadow camera. id is the index the activity opens.
     */
    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A camera screen as the app builds it, its surface created and laid out as the system does. */
    static CameraActivity startCamera() {
        // Two surface callbacks are called directly with the view's laid-out size. The main looper
        // is then run, so work the activity posted has finished before the test checks anything.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.camerapreview);
        activity.surfaceCreated(preview.getHolder());
        activity.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void twoCameras() {
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    @Test
    public void previewTakesLargestSizeScaledToWidthAndCentred() {
        CameraActivity activity = startCamera();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview must be 640x480 for the height and margin checks below to hold.
        assertEquals(640, size.width);
        assertEquals(480, size.height);

        SurfaceView preview = activity.findViewById(R.id.camerapreview);
        View parent = (View) preview.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        // With the camera turned 90 degrees, the preview's long side runs down the screen. For a
        // parent 480 wide, the height is 480 * 640 / 480 = 640.
        assertEquals(parent.getWidth() * 640 / 480, params.height);
        // This centres the preview vertically. In an 800-high parent, a 640 preview gets a top
        // margin of 400 - 320 = 80.
        assertEquals(parent.getHeight() / 2 - params.height / 2, params.topMargin);
    }

    @Test
    public void switchShownOnlyWithTwoCamerasAndRemembered() {
        CameraActivity activity = startCamera();
        // The first start has no saved choice, so it opens camera 0, the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        View switchButton = activity.findViewById(R.id.button_camera_switch);
        assertEquals(View.VISIBLE, switchButton.getVisibility());
        switchButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // A fresh start opens camera 1 again, so the switch was saved and read back.
        startCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Only one camera is left, so a new screen must hide the switch control.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.button_camera_switch).getVisibility());
    }

    /** A device whose second camera is held by another app. */
    @Implements(Camera.class)
    public static class SecondCameraBusy extends ShadowCamera {
        /**
         * Refuses camera 1 with a runtime exception, as opening a camera that is already in use
         * does. Camera 0 opens normally.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId == 1) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    @Config(shadows = SecondCameraBusy.class)
    public void failedSwitchDropsReleasedCameraAndZoomIgnoresIt() {
        CameraActivity activity = startCamera();
        activity.findViewById(R.id.button_camera_switch).performClick();
        // After the failed switch the old camera is released, and the field must not keep it.
        assertNull(ReflectionHelpers.getField(activity, "camera"));
        // Passes only if zooming with no camera throws nothing. The view argument is not needed.
        activity.onZoomIn(null);
        activity.onZoomOut(null);
    }

    @Test
    public void zoomStaysWithinZeroAndMax() {
        CameraActivity activity = startCamera();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Parameters params = camera.getParameters();
        params.set("zoom-supported", "true");
        // Declares zoom support with a maximum of 2, so three steps up and three steps down each
        // go past an end. The checks prove both ends are clamped.
        params.set("max-zoom", 2);
        params.setZoom(0);
        for (int i = 0; i < 3; i++) {
            activity.onZoomIn(null);
        }
        assertEquals(2, camera.getParameters().getZoom());
        for (int i = 0; i < 3; i++) {
            activity.onZoomOut(null);
        }
        assertEquals(0, camera.getParameters().getZoom());
    }

    @Test
    public void backLeaves() {
        CameraActivity activity = startCamera();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
