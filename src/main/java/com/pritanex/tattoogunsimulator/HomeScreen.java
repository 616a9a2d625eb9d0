/*
 * Serves as the launch screen: it offers rating, sharing, camera and gallery entry points, and
 * fills a bottom strip with cross-promoted apps. Camera and gallery clicks both go through
 * checkAndRequestPermissions with request code 125 or 124. When camera and storage access are
 * already granted, it starts the camera screen or the gallery picker directly; otherwise it asks
 * the system, and onRequestPermissionsResult either resumes the same action under the same code or
 * points the user to the app's settings page. Back presses show an exit ad when AdManager has one
 * ready.
 */
package com.pritanex.tattoogunsimulator;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.CrossPromotion;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

public class HomeScreen extends Activity {

	/**
	 * Ends with an open utm_medium value, so the caller must append the medium name right after
	 * it.
	 */
	final String shareReferrerHome = "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3D";
	/**
	 * Parallel to appKeys, appLabels and the icon array built in onCreate: entry i of each
	 * describes the same promoted app, so all four must keep the same order and length (ten
	 * entries each).
	 */
	private static String[] appPackages = { "com.pritanex.fidgetspinner", "com.km.bikeframes", "com.km.crazyhairbooth",
			"com.km.carframes", "com.mah.calldetailscreen", "com.km.photowindow", "com.km.cutpaste.util",
			"com.km.faceswap", "com.km.nameart", "com.km.picturequotes" };

	private static String[] appKeys = { "fidgetspinner", "bikeframes", "crazyhair", "carframes", "callerlocation",
			"repeatphoto", "cutpaste", "faceswap", "nameart", "quotes" };

	private static String[] appLabels = { "Fidget Spinner", "Bike Frames", "Crazy Hair", "Car Frames", "Caller Location",
			"Repeat Photos", "Cut Paste Pro", "Face Swap", "Name Art", "Picture Quotes" };

	public void onClickRating(View v) {

		// The market scheme is handled by an installed store app; if none is installed,
		// startActivity throws ActivityNotFoundException and the catch opens the same listing as a
		// web page.
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it in a task of its own.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);

		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
		}

	}

	public void onClickCamera(View v) {

		// 125 selects the camera path in both checkAndRequestPermissions and
		// onRequestPermissionsResult.
		checkAndRequestPermissions(125);

	}

	public void onClickGallery(View v) {
		// 124 selects the gallery path, and the same code is reused as the gallery picker's
		// activity request code.
		checkAndRequestPermissions(124);
	}

	/**
	 * Used after a permission dialog to read the live grant state instead of the result arrays.
	 */
	private boolean hasCameraPermission() {
		return (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
	}

	private boolean hasStoragePermission() {
		return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	private void openGallery(int requestCode) {
		// Opens the library's gallery picker, titled with the select-photo string and with
		// stickers hidden; its result comes back to this activity under requestCode.
		Intent intent = new Intent().setClass(this, GalleryTabActivity.class);
		intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.msg_select_photo));
		intent.putExtra(GalleryExtras.EXTRA_SHOW_STICKERS, false);
		startActivityForResult(intent, requestCode);

	}

	/**
	 * Both actions need camera and storage together, so either one missing blocks the action until
	 * a request round trip completes. On devices below HONEYCOMB the method does nothing at all.
	 */
	private void checkAndRequestPermissions(final int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if ((android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED
					&& (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) == PackageManager.PERMISSION_GRANTED) {

				switch (requestCode) {
					case 125:
						Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
						startActivity(intent);
						break;

					case 124:
						openGallery(124);
						break;
					default:
						break;
				}

				// Runs for any request code, including unknown ones, so the fade replaces the
				// default transition of whatever was just started.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			} else {
				final View layout = findViewById(R.id.LinearLayout1);

				// The platform returns true here after an earlier denial that did not choose
				// don't-ask-again. In that case the user first sees an explanation, and the
				// request is sent only when they tap the action; the result still arrives in
				// onRequestPermissionsResult with the same code.
				if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
						|| ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)))) {
					Snackbar.make(layout, R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.done, new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									ActivityCompat.requestPermissions(HomeScreen.this,
											new String[] { Manifest.permission.CAMERA,
													Manifest.permission.WRITE_EXTERNAL_STORAGE },
											requestCode);
								}
							}).show();
				} else {
					if (((android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED)
							&& ((android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) == PackageManager.PERMISSION_GRANTED)) {

						if (((android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED)
								&& ((android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) == PackageManager.PERMISSION_GRANTED)) {

							if (((android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED)
									|| ((android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) == PackageManager.PERMISSION_GRANTED)) {

								ActivityCompat.requestPermissions(this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
							}
						} else {

							ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
									requestCode);
						}

					} else {

						// Reached on a first request or after a permanent denial; in the latter
						// case the system answers at once with a denial, and
						// onRequestPermissionsResult then offers the settings page.
						ActivityCompat.requestPermissions(this,
								new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
								requestCode);

					}

				}

			}
		}
	}

	/**
	 * Opens this app's system details screen, identified by a package-scheme URI; NEW_TASK starts
	 * the settings screen in its own task.
	 */
	public static void openAppSettings(final Activity activity) {

		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
				activity.getPackageName(), null));
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Branches on the code passed to requestPermissions and re-checks both permissions
		// directly. A partial grant, for example camera only, therefore counts as failure and
		// shows a Snackbar leading to settings instead of running the action.
		switch (requestCode) {
			case 125:
				if (hasStoragePermission() && hasCameraPermission()) {
					final Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
					startActivity(intent);
				} else {
					final View layout = findViewById(R.id.LinearLayout1);

					Snackbar.make(layout, R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									openAppSettings(HomeScreen.this);
								}
							}).show();

				}

				break;

			case 124:
				if (hasStoragePermission() && hasCameraPermission()) {

					openGallery(124);
				} else {
					final View layout = findViewById(R.id.LinearLayout1);
					Snackbar.make(layout, R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									openAppSettings(HomeScreen.this);

								}
							}).show();

				}

				break;

			default:
				break;

		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onClickShare(View v) {
		shareApp();
	}

	private void shareApp() {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		String packageName = getPackageName();

		sendIntent.setType("text/plain");
		// For package com.pritanex.tattoogunsimulator the text ends
		// "...com.pritanex.tattoogunsimulator&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare".
		// The referrer value is percent-encoded so it stays one parameter, decoding to
		// utm_source=socialsharehome&utm_medium=genericshare.
		String str = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + packageName
				+ shareReferrerHome + "genericshare";

		sendIntent.putExtra(Intent.EXTRA_TEXT, " " + str);

		// The chooser makes the user pick the target app on every share.
		startActivity(Intent.createChooser(sendIntent, getString(R.string.lbl_share_img)));

	}

	@Override
	public void onBackPressed() {

		// If AdManager has an exit ad ready, the back press shows it instead of closing; otherwise
		// the activity finishes normally.
		if (AdManager.isExitAdAvailable(this.getApplication()))
			AdManager.showExitAd(this);

		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main1);
        // Initialised with the Application before CrossPromotion and the back-press ad checks use
        // it.
        AdManager.init(this.getApplication());
        LinearLayout adViewBottom = (LinearLayout)findViewById(R.id.adViewBottom);
        

	        // Order must match appKeys, appLabels and appPackages entry for entry.
	        Integer[] appIcons = {R.drawable.fidgetspinner, R.drawable.bikeframes, R.drawable.crazyhair, 
	        		R.drawable.carframes, R.drawable.callerlocation, R.drawable.repeatphoto, 
	        		R.drawable.cutpaste, R.drawable.faceswap, R.drawable.nameart, R.drawable.quotes};

	        // Fills the bottom LinearLayout with promoted apps from the four parallel arrays; 6 is
	        // passed through as given.
	        CrossPromotion.showApps(this.getApplication(), adViewBottom, 6, appKeys, appLabels, appPackages, appIcons);

}
}
