/*
 * Runs HomeScreen under Robolectric and checks the promo strip, the rate and share intents, both
 * permission flows behind the camera and gallery buttons, and the back key. Camera requests use
 * code 125 and gallery requests use code 124. Both ask for the same two permissions in the same
 * order. Tests that need the snackbar run the main looper before clicking its action.
 */
package com.pritanex.tattoogunsimulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Order matters: assertArrayEquals compares this order with the activity's request.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private HomeScreen home;

    @Before
    public void startApp() {
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    private void clickSnackbarAction() {
        // Running the looper first lets the snackbar be added to the window, so its action button
        // can be found.
        shadowOf(home.getMainLooper()).idle();
        home.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    @Test
    public void stripShowsPromotedApps() {
        LinearLayout strip = home.findViewById(R.id.adViewBottom);
        assertEquals(6, strip.getChildCount());
    }

    @Test
    public void rateOpensMarketThenWebPage() {
        // Robolectric does not check activities yet, so the store link is recorded even though
        // nothing on the test device handles it.
        Screens.click(home, R.string.rate);
        assertEquals("market://details?id=com.pritanex.tattoogunsimulator",
                shadowOf(home).getNextStartedActivity().getDataString());

        // From here, starting an intent that no activity handles fails. A fake browser is
        // registered only for http views, so the second tap must fall back to the web page.
        shadowOf(home.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
        Screens.click(home, R.string.rate);
        assertEquals("http://play.google.com/store/apps/details?id=com.pritanex.tattoogunsimulator",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsChooserWithLinkAndReferrer() {
        Screens.click(home, R.string.share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is a leading space, the shared-by string, the share link and the
        // package id with a URL-encoded referrer parameter, in that order.
        assertEquals(" " + home.getString(R.string.shared_by_dexati) + " " + home.getString(R.string.share_link)
                + "com.pritanex.tattoogunsimulator&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cameraWithPermissionsOpensCameraWithFade() {
        // Permissions are granted before the tap, so the camera opens at once with no request.
        shadowOf(home.getApplication()).grantPermissions(PERMISSIONS);
        Screens.click(home, R.string.camera);
        assertEquals(CameraActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.fade_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void cameraWithoutPermissionsAsksThenOffersSettings() {
        Screens.click(home, R.string.camera);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(125, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        int[] denied = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };
        // Both permissions are denied. The snackbar action must then open this app's details page
        // in system settings.
        home.onRequestPermissionsResult(125, PERMISSIONS, denied);
        clickSnackbarAction();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pritanex.tattoogunsimulator", settings.getDataString());
    }

    @Test
    public void grantedAnswerOpensCamera() {
        Screens.click(home, R.string.camera);
        // The grant has to be recorded as well as reported, or the activity's own permission check
        // would still fail.
        shadowOf(home.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED };
        home.onRequestPermissionsResult(125, PERMISSIONS, granted);
        assertEquals(CameraActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rationaleSnackbarAsksAgain() {
        // Once a rationale is due, the gallery tap shows the snackbar instead of asking. Only its
        // action makes the request with code 124.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Screens.click(home, R.string.gallery);
        assertEquals(null, shadowOf(home).getLastRequestedPermission());
        clickSnackbarAction();
        assertEquals(124, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void galleryWithPermissionsOpensPicker() {
        shadowOf(home.getApplication()).grantPermissions(PERMISSIONS);
        Screens.click(home, R.string.gallery);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Opened for a result with the gallery code. The sticker extra defaults to true when read,
        // so the false below shows the activity set it.
        assertEquals(124, started.requestCode);
        assertEquals(GalleryTabActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Select photo", started.intent.getStringExtra(GalleryExtras.EXTRA_TITLE));
        assertFalse(started.intent.getBooleanExtra(GalleryExtras.EXTRA_SHOW_STICKERS, true));
    }

    @Test
    public void backClosesWithoutExitAd() {
        // Back finishes the screen at once, with no ad or dialog first.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
