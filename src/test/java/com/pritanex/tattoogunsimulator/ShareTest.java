/*
 * Robolectric tests for the photo path from camera to sharing: NV21 decoding in PhotoSaver, the
 * Done button that saves the upright preview frame with its sticker and opens SharingActivity, and
 * SharingActivity's preview, app rows, share intents and exits. Each sharing test writes a fresh
 * JPEG into a temporary folder and starts SharingActivity with that path and a from-camera flag.
 * install then makes an app known to the package manager. Colours are compared loosely with
 * assertColour, because JPEG and YUV conversion shift channels by a few units.
 */
package com.pritanex.tattoogunsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.pritanex.tattoogunsimulator.util.PhotoSaver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the colour checks on decoded and
 * saved images need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * The share rows for the five apps; each must stay GONE until its package is installed.
     */
    private static final int[] ROWS = { R.id.layout_facebook, R.id.layout_instagram, R.id.layout_twitter,
            R.id.layout_whatsapp, R.id.layout_snapchat };

    /**
     * Gives each test its own directory for the photos it writes, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Passes when red, green and blue each differ by at most 11; alpha is ignored. For example,
     * 0xff0000 against 0xf50a03 passes with differences of 10, 10 and 3, while 0xf30000 fails on
     * red.
     */
    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /**
     * Writes a blank 400x300 JPEG and returns its path; the half-width preview test checks against
     * this 4:3 shape.
     */
    private String savedPhoto() throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * setup drives the activity through create, start and resume, so its views and action bar are
     * ready when this returns.
     */
    private ActivityController<SharingActivity> sharing(boolean fromCamera) throws Exception {
        Intent intent = new Intent().putExtra("imageUrl", savedPhoto()).putExtra("isCameraActivity", fromCamera);
        return Robolectric.buildActivity(SharingActivity.class, intent).setup();
    }

    /**
     * Makes the package known to the package manager and gives it a .Share activity that accepts
     * ACTION_SEND of any image type. The DEFAULT category is needed because implicit intents only
     * resolve to activities that declare it.
     */
    private static void install(SharingActivity activity, String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void decodeYuvGivesArgbOfNv21() {
        // three 2x2 blocks, red, green and blue in BT.601: Y rows, then V and U of each block
        byte[] nv21 = { 81, 81, (byte) 145, (byte) 145, 41, 41, 81, 81, (byte) 145, (byte) 145, 41, 41,
                (byte) 240, 90, 34, 54, 110, (byte) 240 };
        // A 6x2 image gives 12 outputs. Both pixel rows hold the same six colours, so each row is
        // checked against expected via i % 6.
        int[] argb = new int[12];
        PhotoSaver.decodeYuv(argb, nv21, 6, 2);
        int[] expected = { Color.RED, Color.RED, Color.GREEN, Color.GREEN, Color.BLUE, Color.BLUE };
        for (int i = 0; i < 12; i++) {
            assertColour(expected[i % 6], argb[i]);
            // Every decoded pixel must also be fully opaque.
            assertEquals(0xff, Color.alpha(argb[i]));
        }
    }

    @Test
    public void doneWithoutStickerShowsToast() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Screens.click(activity, R.string.done);
        assertEquals(activity.getString(R.string.please_add_some_sticker), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneSavesUprightFrameWithStickerAndOpensSharing() {
        // Clears cameras left by earlier tests, so the only camera is the back one at index 0,
        // mounted at 90 degrees.
        ShadowCamera.clearCameraInfo();
        CameraActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraActivity activity = CameraActivityTest.startCamera();
        // a 640x480 landscape frame, its left half dark and its right half light
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The buffer size is width*height*3/2: a full luma plane, then half as much interleaved
        // chroma. 128 is neutral chroma, so only luma sets each pixel's colour.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            // 16 and 235 are the BT.601 black and white luma levels. The chroma bytes after
            // 640*480 keep their 128.
            Arrays.fill(frame, y * 640, y * 640 + 320, (byte) 16);
            Arrays.fill(frame, y * 640 + 320, y * 640 + 640, (byte) 235);
        }
        // Reads the activity's private camera so it can be fed one preview frame, the frame Done
        // will save.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        // A sticker is needed here, or Done would only show a toast.
        activity.onFlowerStickerSelected(0);
        // Runs AsyncTask work inline on the calling thread. This must be set before the click so
        // the save runs inside it; the idle that follows runs whatever the task posts to the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Screens.click(activity, R.string.done);
        shadowOf(activity.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCameraActivity", false));
        // The camera screen closes itself once it hands over to sharing.
        assertTrue(activity.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("imageUrl"));
        View stickers = activity.findViewById(R.id.stickerView);
        // The saved image is as wide as the sticker overlay.
        assertEquals(stickers.getWidth(), saved.getWidth());
        // turned upright: the frame's left half is now the top half of the preview
        int previewHeight = activity.findViewById(R.id.camerapreview).getHeight();
        // Both ends of a row a quarter of the way down are dark, so the dark half spans the full
        // width: the frame was turned, not just scaled. Sampling 20 pixels in keeps clear of the
        // edges.
        assertColour(Color.BLACK, saved.getPixel(20, previewHeight / 4));
        assertColour(Color.BLACK, saved.getPixel(saved.getWidth() - 20, previewHeight / 4));
        assertColour(Color.WHITE, saved.getPixel(20, previewHeight * 3 / 4));
        // The drawable's corner pixel is taken as the sticker's colour and is checked at the
        // overlay's centre, where a fresh sticker is laid.
        int flower = BitmapFactory.decodeResource(activity.getResources(), R.drawable.flower_1).getPixel(0, 0);
        assertColour(flower, saved.getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2));
    }

    @Test
    public void showsHalfScreenImageTitleAndInstalledAppsOnly() throws Exception {
        ActivityController<SharingActivity> controller = sharing(true);
        SharingActivity activity = controller.get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.drawingView)).getDrawable())
                .getBitmap();
        // The preview is half the display's width and keeps the photo's 4:3 shape; on a
        // 320-pixel-wide display that is 160x120.
        int halfWidth = activity.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(halfWidth, shown.getWidth());
        assertEquals(halfWidth * 3 / 4, shown.getHeight());
        ActionBar bar = activity.getSupportActionBar();
        // The action bar must read Share and show the up arrow.
        assertEquals("Share", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // No app is installed yet, so every row starts hidden.
        for (int row : ROWS) {
            assertEquals(View.GONE, activity.findViewById(row).getVisibility());
        }

        install(activity, "com.whatsapp");
        // The new package only shows after a pause and resume, so the rows are checked again on
        // resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_whatsapp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_snapchat).getVisibility());
    }

    @Test
    public void shareSendsChooserWithMediaStoreCopy() throws Exception {
        SharingActivity activity = sharing(true).get();
        activity.findViewById(R.id.imgView_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A plain share wraps the send intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The image goes out as a content Uri, not as the raw file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // %3D is a URL-encoded '=', so the text ends with a link whose encoded query names the
        // medium.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("utm_medium%3Dgenericshare"));
    }

    @Test
    public void shareToAppPinsItsPackage() throws Exception {
        SharingActivity activity = sharing(true).get();
        install(activity, "com.facebook.katana");
        install(activity, "com.twitter.android");
        // getNextStartedActivity removes the intent it returns, so the later call sees only
        // Twitter's intent.
        activity.findViewById(R.id.imgView_facebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertNotNull(facebook.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith("utm_medium%3Dfacebook"));

        activity.findViewById(R.id.imgView_twitter).performClick();
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals("image/jpeg", twitter.getType());
        // Twitter gets the original path parsed as a Uri, not the content Uri sent through the
        // chooser.
        assertEquals(Uri.parse(activity.getIntent().getStringExtra("imageUrl")),
                twitter.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void closeUpAndBackReturnToCameraOnlyWhenFromCamera() throws Exception {
        // Close, home-as-up and back each get their own activity, because each action finishes the
        // activity it acts on.
        SharingActivity closed = sharing(true).get();
        shadowOf(closed).clickMenuItem(R.id.action_close);
        SharingActivity up = sharing(true).get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        SharingActivity back = sharing(true).get();
        back.onBackPressed();
        for (SharingActivity activity : new SharingActivity[] { closed, up, back }) {
            assertEquals(CameraActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }

        // When opened from the gallery, closing only finishes the activity and starts nothing.
        SharingActivity fromGallery = sharing(false).get();
        shadowOf(fromGallery).clickMenuItem(R.id.action_close);
        assertEquals(null, shadowOf(fromGallery).getNextStartedActivity());
        assertTrue(fromGallery.isFinishing());
    }
}
