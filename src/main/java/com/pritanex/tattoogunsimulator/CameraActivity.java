package com.pritanex.tattoogunsimulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritanex.tattoogunsimulator.data.StickerResources;
import com.pritanex.tattoogunsimulator.fragment.AnimalFragment;
import com.pritanex.tattoogunsimulator.fragment.ArtFragment;
import com.pritanex.tattoogunsimulator.fragment.BirdFragment;
import com.pritanex.tattoogunsimulator.fragment.FlowerFragment;
import com.pritanex.tattoogunsimulator.fragment.LoveFragment;
import com.pritanex.tattoogunsimulator.fragment.ReligionFragment;
import com.pritanex.tattoogunsimulator.fragment.ScaryFragment;
import com.pritanex.tattoogunsimulator.fragment.StickerPagerAdapter;
import com.pritanex.tattoogunsimulator.sticker.StickerImage;
import com.pritanex.tattoogunsimulator.sticker.StickerText;
import com.pritanex.tattoogunsimulator.sticker.touch.TouchPoint;
import com.pritanex.tattoogunsimulator.util.AdManager;
import com.pritanex.tattoogunsimulator.util.AppSettings;
import com.pritanex.tattoogunsimulator.util.CameraPrefs;
import com.pritanex.tattoogunsimulator.util.ImageProcessTask;
import com.pritanex.tattoogunsimulator.util.PhotoSaver;
import com.pritanex.tattoogunsimulator.view.StickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This screen shows the live camera preview and lets the user place stickers from seven category
 * tabs. It composes the last frame with the stickers and hands the result to ImageProcessTask,
 * then opens the sharing screen.
 */
public class CameraActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback,
        LoveFragment.Listener,
        ArtFragment.Listener, FlowerFragment.Listener, BirdFragment.Listener, ReligionFragment.Listener,
        AnimalFragment.Listener,
        ScaryFragment.Listener, ImageProcessTask.ProcessListener {

    private Camera camera; // Camera object
    private SurfaceView surfaceView; // camera preview UI
    private SurfaceHolder surfaceHolder; // holder of the preview surface
    /**
     * This value also serves as the camera id passed to Camera.open and getCameraInfo.
     */
    private int cameraFacing = 0; // 1 if front camera. 0 if back.
    private Size previewSize;
    /**
     * This holds one ARGB int per preview pixel, and its length always equals the preview width
     * times height.
     */
    private int[] previewPixels;
    private int screenWidth;
    private int screenHeight;
    private Camera.Parameters params; // used for zooming
    private StickerView stickerView;
    private FrameLayout stickerContainer; // deals with showing the different stickers user can choose
    private LinearLayout getStartedLayout;
    private TabLayout tabLayout;
    private ScaleAnimation scaleAnimation;
    private ImageView previewImage; // imageview that shows the composed image
    private RelativeLayout previewLayout; // layout for the composed image
    private RelativeLayout mainLayout; // parent ViewGroup that holds whole layout
    private Bitmap previewBitmap;
    private byte[] previewData;
    /**
     * This holds either a StickerImage or null. Null means no sticker is highlighted.
     */
    private Object selectedSticker;
    /**
     * Set by setCameraDisplayOrientation and reused by composePreview to rotate front-camera
     * frames.
     */
    private int displayOrientation;

    /* (non-Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar of the Activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar of Android
        setContentView(R.layout.activity_camera);
        AdManager.start(this); // add any ads if necessary
        initViews();
        if (com.dexati.adclient.AdManager.isInterstitialAvailable(getApplication())) com.dexati.adclient.AdManager.showInterstitial();
    }

    /**
     * Setup initial values, Camera, the views that are available from the controllers and the Preview UI
     */
    private void initViews() {
        // cameraFacing is read from the saved preference before setupCamera, so surfaceCreated
        // opens the camera chosen last time.
        if (CameraPrefs.isFrontCamera(this)) { // true if front cam
            cameraFacing = 1;
        } else { // using back cam
            cameraFacing = 0;
        }
        setupCamera();
        // the camera switch button is only enabled if the device has more than one camera
        if(Camera.getNumberOfCameras() > 1){
            findViewById(R.id.button_camera_switch).setVisibility(View.VISIBLE);
        }
        // the "Get Started" screen stays hidden
        getStartedLayout = (LinearLayout) findViewById(R.id.layout_getstarted);
        getStartedLayout.setVisibility(View.INVISIBLE);
        stickerContainer = (FrameLayout) findViewById(R.id.layout_sticker_selection_container);
        previewImage = (ImageView) findViewById(R.id.imageview_preview);
        previewLayout = (RelativeLayout) findViewById(R.id.layout_preview);
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        previewImage = (ImageView) findViewById(R.id.imageview_preview);
        // setup the sticker in the UI.
        stickerView = (StickerView) findViewById(R.id.stickerView);
        stickerView.setStickerViewListener(new StickerView.StickerViewListener() {
            @Override
            public void onViewTouched() {
                // hide the sticker selection screen
                if (stickerContainer.isShown()) {
                    stickerContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStickerDeleteRequested(Object sticker, TouchPoint point) {

                // ask whether to delete the sticker
                if (sticker instanceof StickerImage) {
                    confirmDeleteSticker(sticker);
                }
            }

            @Override
            public void onStickerOptionsRequested(Object sticker, TouchPoint point, boolean showDefaultDialog) {
                if (showDefaultDialog) {
                    final String deleteString = getString(R.string.delete);
                    final String[] options = {deleteString};
                    if (sticker != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
                        builder.setTitle(R.string.choose_your_option);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Delete is the only entry in the options list, so index 0 is the
                                // only choice acted on.
                                if (which == 0) {
                                    stickerView.deleteImage((StickerImage) sticker);
                                    stickerView.invalidate();
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }

            @Override
            public void onStickerSelected(Object sticker, TouchPoint point) {
                // deselect the sticker view
                if (sticker == null) {
                    for (int i = 0; i < stickerView.getImages().size(); i++) {
                        if (stickerView.getImages().get(i) instanceof StickerImage) {
                            ((StickerImage) stickerView.getImages().get(i)).setSelected(false);
                            stickerView.invalidate();
                        }
                    }
                    selectedSticker = null;
                } else {
                    if (sticker instanceof StickerImage) {
                        selectedSticker = sticker;
                        updateStickerSelection();
                    }
                }
            }
        });
        // setup the tabs
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The tab order must match the page order of StickerPagerAdapter, because a tab's position
        // is used directly as the pager index.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.flowers));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.love));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.art));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.animal));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.bird));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.religion));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scary));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        StickerPagerAdapter adapter = new StickerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Paging updates the selected tab, and the tab listener below moves the pager, which keeps
        // the two in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Returns the largest supported preview size. The width and height are not used.
     */
    private Size chooseOptimalPreviewSize(int w, int h, Camera.Parameters parameters) {
        // get the largest width and height
        List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // This assumes the device reports at least one supported preview size. On equal areas, the
        // earlier size is kept.
        Size largestSize = supportedPreviewSizes.get(0);
        for (int i = 1; i < supportedPreviewSizes.size(); i++) {
            // This picks by pixel count, not by aspect ratio. For example, 1920x1080 (2,073,600)
            // beats 1600x1200 (1,920,000).
            int area = supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height;
            int largestArea = largestSize.width * largestSize.height;
            if (area > largestArea)
                largestSize = supportedPreviewSizes.get(i);
        }
        return largestSize;
    }

    /**
     * Sets the display orientation of the camera from the display rotation and the camera's orientation
     */
    private void setCameraDisplayOrientation(Activity activity,
                                             int cameraId, Camera camera) {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        // get the current camera info
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // get the current window rotation
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // the front camera is mirrored, so its orientation is compensated the other way
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so its sensor angle and the display rotation
            // are added and then negated. For example, orientation 270 with rotation 0 gives 270,
            // then (360 - 270) % 360 = 90. The outer % 360 turns a result of 360 back into 0.
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {  // for back cam
            // The + 360 keeps the result non-negative before the modulo. For example, orientation
            // 90 with rotation 270 gives (90 - 270 + 360) % 360 = 180.
            displayOrientation = (info.orientation
                    - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Adds the sticker at the given index of the given resource set to the centre of the sticker view.
     */
    private void addStickerFromResource(Integer stickerResIndex, int[] stickerRes) {
        // stickerResIndex indexes into the category's resource array. An index outside it throws.
        Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickerRes[stickerResIndex]);
        StickerImage stickerImage = new StickerImage(sticker, getResources());
        stickerView.addImage(stickerImage);
        stickerImage.setHighlightColor(Color.parseColor("#ff6600"));
        stickerImage.setSelected(true);
        stickerImage.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_delete_normal));
        // These are top-left coordinates that center the sticker at its decoded size. For example,
        // a 1080x1920 view and a 400x300 sticker give (340, 810).
        int[] point = {stickerView.getWidth() / 2 - sticker.getWidth() / 2,
                stickerView.getHeight() / 2 - sticker.getHeight() / 2};
        stickerView.placeImages(this, true, point);
        stickerView.invalidate();
    }

    /**
     * Prompts user whether to delete a sticker or no and performs the delete operation if user answers yes
     */
    private void confirmDeleteSticker(final Object sticker) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_delete_image);
        builder.setMessage(R.string.do_you_want_to_delete)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (sticker instanceof StickerImage) {
                            StickerImage stickerImage = (StickerImage) sticker;
                            stickerView.removeImage(stickerImage);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sets up the Preview UI
     */
    private void setupCamera() {
        // The failure flag is cleared on each setup. It is set again only if opening the camera or
        // composing the preview fails.
        AppSettings.setCameraFailed(getApplicationContext(), false); // clear the camera failure flag
        surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
        surfaceHolder = surfaceView.getHolder(); // get the holder and set this as the callback, so we can get camera data here
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // deprecated setting
        surfaceHolder.addCallback(this); // receive the surface callbacks in this activity
    }

    /**
     * Calls the startPreview() method on the camera object and handles the exception thrown by this method
     */
    private void startPreview() {
        // Any exception from startPreview is swallowed, so a failed restart leaves the preview
        // stopped without notice.
        try {
            camera.startPreview();
        } catch (Exception ex) {
        }
    }

    /**
     * Switches between the front and back camera. Must stop preview first.
     */
    private void switchCamera() {
        // switch the cameras, stop the preview and reset the camera
        if (camera != null) {
            // stop preview and release camera
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        // switch and save the camera type
        if (cameraFacing == 0) { // switch to front camera
            cameraFacing = 1;
            // The choice is saved so that initViews reopens the same camera next time.
            CameraPrefs.setFrontCamera(this, true);
        } else {
            cameraFacing = 0; // back camera
            CameraPrefs.setFrontCamera(this, false);
        }

        // Open up the camera again
        try {
            // cameraFacing is used directly as the camera id, so 0 is the first camera and 1 is
            // the second.
            camera = Camera.open(cameraFacing);
            camera.setPreviewCallback(this);
            setCameraDisplayOrientation(this, cameraFacing, camera);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
            }
            Size optimalSize = chooseOptimalPreviewSize(screenWidth, screenHeight, parameters);
            if (optimalSize != null) {
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                previewSize = parameters.getPreviewSize();
                // The pixel buffer is resized to the new camera's preview size, as it is in
                // surfaceChanged.
                previewPixels = new int[previewSize.width * previewSize.height];
                camera.setParameters(parameters);
            }
            camera.startPreview();
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zooms in to the image
     */
    private void zoomIn() {
        if (camera == null) return;
        params = camera.getParameters();
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom(); // get the max zoom of the camera
            int zoom = params.getZoom(); // get the current zoom level
            // Zoom levels run from 0 to maxZoom. A step past the top is ignored, so repeated taps
            // at the limit change nothing.
            zoom++; // increment the zoom
            if (zoom <= maxZoom) {
                if (camera != null) {
                    params.setZoom(zoom);
                    camera.setParameters(params);
                }
            }
        }
    }

    /**
     * Zooms out from the image
     */
    private void zoomOut() {
        if (camera == null) return;
        params = camera.getParameters();
        if (params.isZoomSupported()) {
            int zoom = params.getZoom();

            // A step below 0 is ignored, so zooming out stops at the widest level.
            zoom--;
            if (zoom >= 0) {
                if (camera != null) {
                    params.setZoom(zoom);
                    camera.setParameters(params);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (com.dexati.adclient.AdManager.isInterstitialAvailable(getApplication())) com.dexati.adclient.AdManager.showInterstitial();
        super.onBackPressed();
    }

    // override all the surfaceholder callbacks

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // If your preview can change or rotate, take care of those events here
        if (camera != null) { // if we managed to open the camera
            try {
                setCameraDisplayOrientation(this, cameraFacing, camera);
                camera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters = camera.getParameters();
                Size optimalSize = chooseOptimalPreviewSize(width, height, parameters);
                if (optimalSize != null) {
                    parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                    previewSize = parameters.getPreviewSize();
                    // previewPixels must always hold exactly width * height ints of the current
                    // preview size. composePreview decodes a full frame into it, so it is
                    // reallocated whenever the preview size is set.
                    previewPixels = new int[previewSize.width * previewSize.height];
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

                    int previewWidth = previewSize.width;
                    int previewHeight = previewSize.height;
                    // Preview sizes are reported in landscape while the view is laid out in
                    // portrait, so width and height are swapped whenever width is the larger one.
                    if (previewSize.width > previewSize.height) {
                        previewWidth = previewSize.height;
                        previewHeight = previewSize.width;
                    }
                    // Scale width to fit view
                    final int scaledPreviewHeight = (int) ((float) previewHeight / previewWidth * width);

                    layoutParams.height = scaledPreviewHeight;

                    // Center vertically in RelativeLayout
                    layoutParams.topMargin = (height / 2) - (layoutParams.height / 2);
                    layoutParams.bottomMargin = (height / 2) - (layoutParams.height / 2);
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = 0;

                    surfaceView.setLayoutParams(layoutParams);
                    camera.setParameters(parameters);
                    camera.startPreview();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /*
     * Callback for when the surface is created. Required to override this
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // open the camera and register for preview frames
        if (camera == null) {
            try {
                camera = Camera.open(cameraFacing);
            } catch (Exception ex) {
            }
            // If Camera.open failed above, camera is still null here. The NullPointerException
            // lands in this catch, so the failure flag is set either way.
            try {
                camera.setPreviewCallback(this);
                params = camera.getParameters(); // get the parameters
                if (params.isZoomSupported()) {
                }
            } catch (Exception ex) {
                // release camera back to phone and handle error
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                AppSettings.setCameraFailed(getApplicationContext(), true);
            }
        }
    }

    /*
 * (non-Javadoc)
 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
 */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // handle surface destruction here, release the camera
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered to
            // this activity for a released camera.
            camera.setPreviewCallback(null); // stop the preview callback
            // stop the preview and release the camera
            camera.stopPreview();
            camera.release();
            // Nulling the field lets surfaceCreated reopen the camera and makes onDestroy skip a
            // second release.
            camera = null; // set the camera object to null
        }
    }

    @Override
    protected void onDestroy() {
        // The camera may already be null here if surfaceDestroyed ran first.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AdManager.stop(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoveStickerSelected(int index) {
        addStickerFromResource(index, StickerResources.loveStickers);
    }

    @Override
    public void onArtStickerSelected(int index) {
        addStickerFromResource(index, StickerResources.artStickers);
    }

    @Override
    public void onFlowerStickerSelected(int index) {
        addStickerFromResource(index, StickerResources.flowerStickers);
    }

    @Override
    public void onBirdStickerSelected(int index) {
        addStickerFromResource(index, StickerResources.birdStickers);
    }

    @Override
    public void onReligionStickerSelected(int index) {
        addStickerFromResource(index, StickerResources.religionStickers);
    }

    @Override
    public void onAnimalStickerSelected(int index) {
        addStickerFromResource(index, StickerResources.animalStickers);
    }

    @Override
    public void onScaryStickerSelected(int index) {
        addStickerFromResource(index, StickerResources.scaryStickers);
    }

    /**
     * Mirror image for work with front camera
     */
    private Bitmap mirrorBitmap(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();
        Matrix matrix = new Matrix();
        // A scale of -1 on x flips the bitmap horizontally. createBitmap applies the matrix and
        // returns a new bitmap, leaving the original as it was.
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, false);
    }

    /**
     * Compose a bitmap picture overlaying the preview frames and stickers
     */
    private void composePreview() {
        // previewData is only the most recent frame delivered to onPreviewFrame. It stays null
        // until the first frame arrives, in which case nothing is composed and the camera stays open.
        if (previewData == null) return;
        try { // decode the last preview frame into a bitmap
            PhotoSaver.decodeYuv(previewPixels, previewData, previewSize.width, previewSize.height);
            previewBitmap = PhotoSaver.toBitmap(previewPixels, previewSize.width, previewSize.height);
            // rotate the frame to portrait orientation
            Matrix matrix = new Matrix();
            // The back camera is always turned by a fixed 90 degrees. The front camera is turned
            // by the inverse of displayOrientation. For example, a displayOrientation of 90 gives
            // a rotation of 270.
            if (cameraFacing == 0) {
                matrix.postRotate(90);
            } else {
                matrix.postRotate(360 - displayOrientation);
            }
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            //handle the exception
            if (camera != null) {
                camera.release();
                camera = null;
            }
            AppSettings.setCameraFailed(getApplicationContext(),true);
        }
        if (previewBitmap != null) {
            Bitmap finalImage = Bitmap.createBitmap(stickerView.getWidth(),
                    stickerView.getHeight(), Bitmap.Config.ARGB_8888);
            // draw all images on the bitmap
            ArrayList<Object> images = stickerView.getImages();
            Canvas canvas = new Canvas(finalImage); // canvas object to draw on
            // The front-camera frame is flipped after rotation so the saved image matches the
            // mirrored preview the user saw.
            if (cameraFacing == 1) {
                previewBitmap = mirrorBitmap(previewBitmap);
            }
            // The frame is stretched to the preview surface's size and drawn at the origin of a
            // canvas sized to the sticker view. Stickers are then placed in the sticker view's own
            // coordinates.
            previewBitmap = Bitmap.createScaledBitmap(previewBitmap, surfaceView.getWidth(), surfaceView.getHeight(), false);
            canvas.drawBitmap(previewBitmap, 0, 0, null);
            // Stickers are drawn in list order, so later entries end up on top. Any entry that is
            // not a StickerImage is treated as a StickerText.
            for (int i = 0, n = images.size(); i < n; i++) {
                if (images.get(i) instanceof StickerImage) {
                    ((StickerImage) images.get(i)).draw(canvas);
                } else {
                    ((StickerText) images.get(i)).draw(canvas);
                }
            }
            previewBitmap = finalImage;
        }
    }

    public void onClickGetStarted(View view) {
        // update the settings
        CameraPrefs.setShowGetStarted(this, false); // if user clicked ok, don't show again
        scaleAnimation.cancel();
        getStartedLayout.setVisibility(View.INVISIBLE);

        if (stickerContainer.isShown()) {
            stickerContainer.setVisibility(View.INVISIBLE);
        } else {
            stickerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onClickTattooSticker(View view) {
        if (stickerContainer.isShown()) {
            stickerContainer.setVisibility(View.INVISIBLE);
        } else {
            stickerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called if user presses ZOOM IN button. Calls the zoomIn() private method
     */
    public void onZoomIn(View view) {
        zoomIn();
    }

    /**
     * Calls the zoomOut() method private method.
     */
    public void onZoomOut(View view) {
        zoomOut();
    }

    /**
     * proceeds to the next screen
     */
    public void onDone(View view) {
        // At least one sticker is required before composing. Selection is re-applied first so the
        // highlight state is settled when stickers are drawn into the bitmap.
        if (stickerView.getImages().size() > 0) {
            updateStickerSelection();
            composePreview(); // get preview bitmap
            if (previewBitmap != null) {
                previewImage.setImageBitmap(previewBitmap);
                mainLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                processImage();
            } else {
                Toast.makeText(this, getString(R.string.unable_to_show_preview), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.please_add_some_sticker, Toast.LENGTH_SHORT).show();
        }
    }

    private void processImage() {
        new ImageProcessTask(this, previewBitmap, this).execute();
    }

    @Override
    public void onImageProcessed(File imageFile) {
        Intent intent = new Intent(CameraActivity.this, SharingActivity.class);
        intent.putExtra("imageUrl", imageFile.getPath());
        intent.putExtra("isCameraActivity", true);
        startActivity(intent);
        // This activity is finished so that going back from the sharing screen does not return to
        // this camera screen.
        finish();
    }

    PictureCallback pictureCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            long date = System.currentTimeMillis();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            String title = date + ".jpg";
            byte[] imageByteData = os.toByteArray();
            PhotoSaver.saveImage(getContentResolver(), date, PhotoSaver.DIRECTORY, title, bitmap, imageByteData,
                    PhotoSaver.getStoragePath(getApplicationContext()));

            if(CameraActivity.this.camera == null){
                try {
                    CameraActivity.this.camera = Camera.open();
                } catch(Exception ex){
                }
            }
            startPreview();
        }
    };

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only a reference to the latest frame buffer is kept. The frame is decoded later, in
        // composePreview, when the user presses done.
        previewData = data;
    }

    /**
     * Highlights the selected sticker and clears the highlight of all others
     */
    public void updateStickerSelection(){
        // Every image sticker is cleared first, so at most one sticker stays highlighted.
        if(selectedSticker != null) {
            // Deselect every sticker first before selecting the selected sticker
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerImage) {
                    ((StickerImage) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }

            // select the one that is requested by user
            if (selectedSticker instanceof StickerImage) {
                ((StickerImage) selectedSticker).setSelected(true);
                stickerView.invalidate();
            }
        } else {
            // no selected sticker, just deselect every one
            for(int i = 0; i < stickerView.getImages().size(); i++){
                if(stickerView.getImages().get(i) instanceof StickerImage){
                    ((StickerImage) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    public void onCameraSwitch(View view) {
        switchCamera();
    }
}
