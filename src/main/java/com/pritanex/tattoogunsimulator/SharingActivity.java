/*
 * Shows a finished image and lets the user share it, either through a generic chooser or straight
 * to one of five social apps whose buttons appear only when that app is installed. onCreate reads
 * the image URI and a came-from-camera flag from the launching Intent, decodes a half-screen-sized
 * bitmap for the preview, and calls updateShareButtons to hide the rows of missing apps; onResume
 * repeats that check. Each targeted share builds an ACTION_SEND Intent carrying the image stream
 * and a referral link whose utm_medium names the target, then pins it to the first matching
 * package. Leaving through back, up or close may show an interstitial, and returns to the camera
 * screen when the flag is set.
 */
package com.pritanex.tattoogunsimulator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import com.pritanex.tattoogunsimulator.util.BitmapUtil;
import com.dexati.adclient.AdManager;

public class SharingActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private ImageView drawingView;
	/**
	 * Decoded preview bitmap; shareImage, shareToFacebook, shareToInstagram and shareToSnapchat
	 * export this scaled copy rather than the original file.
	 */
	Bitmap image;
	private Bitmap scratchBitmap;
	private Bitmap previewBitmap;
	/**
	 * Percent-encoded referrer prefix ending in an open utm_medium value; each share method
	 * appends its medium name (genericshare, facebook, twitter, instagram, whatsapp or snapchat)
	 * right after it.
	 */
	final String shareReferrer = "&referrer=utm_source%3Dsocialshare%26utm_medium%3D";
	/**
	 * URI string from the launching Intent's imageUrl extra; onCreate decodes it for the preview,
	 * while shareToTwitter and shareToWhatsapp send it unchanged.
	 */
	private String imageUrl;
	private Point screenSize;
	/**
	 * Set from the isCameraActivity extra; when true, leaving this screen starts CameraActivity
	 * again.
	 */
	private boolean cameFromCamera;

	private FloatingActionButton facebookButton, instagramButton, twitterButton, whatsappButton, snapchatButton;
	private LinearLayout facebookLayout, instagramLayout, twitterLayout, whatsappLayout, snapchatLayout;

	/**
	 * In order to determine the screen dimension of the device as it
	 * work on all the API levels.
	 *
	 * @param display
	 *            is the display object.
	 * @return the screen dimension as a {@code Point} object.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point computeScreenSize(final Display display) {
		final Point screenSize = new Point();
		// Display.getSize is absent on old API levels, where calling it raises NoSuchMethodError;
		// the catch then falls back to the deprecated width and height getters.
		try {
			display.getSize(screenSize);
		} catch (final NoSuchMethodError ignore) {
			screenSize.x = display.getWidth();
			screenSize.y = display.getHeight();
		}
		return screenSize;
	}

	private Bitmap getImageBitmap() {
		return image;
	}

	private void exitSharing() {
		// Shows an interstitial only when AdManager reports one ready; navigation continues either
		// way.
		if (AdManager.isInterstitialAvailable(this.getApplication())) {
			AdManager.showInterstitial();
		}

		// When this screen was opened from the camera, the camera screen is started again before
		// this activity finishes.
		if (cameFromCamera) {
			startActivity(new Intent(this, CameraActivity.class));

			finish();

		}
		finish();
	}

	private void shareImage() {

		Bitmap bitmap = getImageBitmap();

		// insertImage saves the bitmap into the shared image store with the title TattooGun and
		// returns the new entry's content URI as a string, so each share adds another copy to the
		// gallery.
		Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(
				this.getContentResolver(), bitmap, "TattooGun", null));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		String packageName = this.getPackageName();
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		// Only the last setType takes effect, so the Intent is sent as image/jpeg, with the link
		// text carried as EXTRA_TEXT.
		shareIntent.setType("text/plain");
		shareIntent.setType("image/jpeg");
		String str = getString(R.string.shared_by_dexati);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		str += " " + getString(R.string.share_link) + packageName
				+ shareReferrer + "genericshare";

		shareIntent.putExtra(Intent.EXTRA_TEXT, " " + str);

		// The chooser lists every app that accepts an image share.
		startActivity(Intent.createChooser(shareIntent,
				getString(R.string.lbl_share_img)));
	}

	/**
	 * Probes the package manager for the app's package id; NameNotFoundException means the app is
	 * absent. updateShareButtons unboxes the Boolean result.
	 */
	public Boolean isFacebookInstalled() {

		PackageManager pkManager = this.getPackageManager();
		try {
			pkManager.getPackageInfo(
					"com.facebook.katana",
					PackageManager.GET_ACTIVITIES);

			Log.v("KM", "Facebook app installed");

			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	public void shareToFacebook() {

		Bitmap bitmap = getImageBitmap();

		Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(
				this.getContentResolver(), bitmap, "TattooGun", null));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		String packageName = this.getPackageName();
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		shareIntent.setType("text/plain");
		String str = getString(R.string.shared_by_dexati);

		str += " " + getString(R.string.share_link) + packageName
				+ shareReferrer + "facebook";

		shareIntent.putExtra(Intent.EXTRA_TEXT, " " + str);

		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		PackageManager pm = getPackageManager();
		// Lists every activity that accepts this image share and pins the Intent via setPackage to
		// the first one whose package starts with the target id. If none matches, the Intent stays
		// implicit and the system resolves it or asks.
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent,
				0);
		for (final ResolveInfo app : activityList) {

			if (app.activityInfo.packageName.toLowerCase().startsWith(
					"com.facebook.katana")) {
				shareIntent.setPackage(app.activityInfo.packageName);

				break;
			}
		}

		// Started without a chooser, so a pinned Intent opens the target app directly.
		startActivity(shareIntent);
	}

	public Boolean isTwitterInstalled() {

		PackageManager pkManager = this.getPackageManager();
		try {
			pkManager.getPackageInfo(
					"com.twitter.android",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	public void shareToTwitter() {

		// Uses the URI from the launching Intent instead of inserting the scaled bitmap, so the
		// original image is shared rather than the half-screen preview.
		Uri imageUri = Uri.parse(imageUrl);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		String packageName = this.getPackageName();
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		shareIntent.setType("text/plain");
		String str = getString(R.string.shared_by_dexati);

		str += " " + getString(R.string.share_link) + packageName;

		// Unlike the other targets, the text here holds only the store link with the twitter
		// medium, without the leading label or space.
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				getString(R.string.share_link)
						+ packageName
						+ shareReferrer + "twitter");

		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent,
				0);
		for (final ResolveInfo app : activityList) {

			if (app.activityInfo.packageName.toLowerCase().startsWith(
					"com.twitter.android")) {

				shareIntent.setPackage(app.activityInfo.packageName);

				break;
			}
		}

		startActivity(shareIntent);

	}

	/**
	 * Checks whether Instagram is installed on the device.
	 *
	 * @return true, if found else false.
	 */

	public Boolean isInstagramInstalled() {

		PackageManager pkManager = this.getPackageManager();
		try {
			pkManager.getPackageInfo(
					"com.instagram.android",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	/**
	 * Shares the image on Instagram.
	 */
	public void shareToInstagram() {

		Bitmap bitmap = getImageBitmap();

		Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(
				this.getContentResolver(), bitmap, "TattooGun", null));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		String packageName = this.getPackageName();
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		shareIntent.setType("text/plain");
		String str = getString(R.string.shared_by_dexati);

		str += " " + getString(R.string.share_link) + packageName
				+ shareReferrer + "instagram";

		shareIntent.putExtra(Intent.EXTRA_TEXT, " " + str);

		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent,
				0);
		for (final ResolveInfo app : activityList) {

			if (app.activityInfo.packageName.toLowerCase().startsWith(
					"com.instagram.android")) {
				shareIntent.setPackage(app.activityInfo.packageName);

				break;
			}
		}
		startActivity(shareIntent);

	}

	@Override
	public void onBackPressed() {
		// Back follows the same exit path as the toolbar's up button.
		exitSharing();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		final WindowManager windowManager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);

		this.drawingView = (ImageView) this.findViewById(R.id.drawingView);

		// The screen size is needed before decoding: BitmapUtil is asked for half the width and
		// half the height, for example 540 by 960 on a 1080 by 1920 screen.
		screenSize = computeScreenSize(windowManager.getDefaultDisplay());

		this.toolbar = (Toolbar) this.findViewById(R.id.sticker_action_bar);

		setSupportActionBar(this.toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The title is wrapped in a font tag so the toolbar shows it in white.
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color=\"#FFFFFF\">"
						+ getString(R.string.share_label) + "</font>"));

		// imageUrl is parsed and decoded straight away, so the launching Intent has to carry it.
		imageUrl = getIntent().getStringExtra("imageUrl");
		cameFromCamera = getIntent().getBooleanExtra("isCameraActivity",
				false);

		image = BitmapUtil
				.decodeScaledBitmap(this, screenSize.x / 2, screenSize.y / 2, false,
						Uri.parse(imageUrl),
						null);

		drawingView.setImageBitmap(image);

		this.facebookButton = (FloatingActionButton) this
				.findViewById(R.id.imgView_facebook);
		this.facebookLayout = (LinearLayout) this
				.findViewById(R.id.layout_facebook);

		this.instagramButton = (FloatingActionButton) this
				.findViewById(R.id.imgView_instagram);
		this.instagramLayout = (LinearLayout) this
				.findViewById(R.id.layout_instagram);

		this.twitterButton = (FloatingActionButton) this
				.findViewById(R.id.imgView_twitter);
		this.twitterLayout = (LinearLayout) this
				.findViewById(R.id.layout_twitter);

		this.whatsappButton = (FloatingActionButton) this
				.findViewById(R.id.imgView_whatsapp);
		this.whatsappLayout = (LinearLayout) this
				.findViewById(R.id.layout_whatsapp);

		this.snapchatButton = (FloatingActionButton) this
				.findViewById(R.id.imgView_snapchat);
		this.snapchatLayout = (LinearLayout) this
				.findViewById(R.id.layout_snapchat);

		// Runs only after all five layouts have been looked up, because it sets their visibility.
		updateShareButtons();

		// An interstitial is also offered on entry whenever AdManager reports one ready.
		if (AdManager.isInterstitialAvailable(this.getApplication())) {
			AdManager.showInterstitial();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		this.getMenuInflater().inflate(R.menu.menu_sticker_activity_for_love,
				menu);
		return true;
	}

	@Override
	protected void onDestroy() {

		// Recycles each bitmap field that is set and then clears it, freeing pixel memory before
		// the activity goes away.
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}

		if (image != null) {
			image.recycle();
			image = null;
		}

		if (scratchBitmap != null) {
			scratchBitmap.recycle();
			scratchBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		// Close repeats the steps of exitSharing inline: an optional interstitial, a camera
		// restart when flagged, then finish.
		if (id == R.id.action_close) {

			if (AdManager.isInterstitialAvailable(this.getApplication())) {
				AdManager.showInterstitial();
			}

			if (cameFromCamera) {
				Intent intent = new Intent(this, CameraActivity.class);
				startActivity(intent);
			}

			finish();
		} else if (id == android.R.id.home) {

			exitSharing();
		}
		// Returns false for every item, including the handled ones.
		return false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checking on every resume updates the buttons if a target app was installed or removed
		// while this screen was in the background.
		updateShareButtons();

	}

	public void onShareClick(final View v) {
		// Dispatches on the clicked view's id; ids not listed here do nothing.
		switch (v.getId()) {
			case R.id.imgView_share:
				shareImage();
				break;
			case R.id.imgView_facebook:
				shareToFacebook();
				break;

			case R.id.imgView_instagram:
				shareToInstagram();
				break;

			case R.id.imgView_twitter:
				shareToTwitter();
				break;
			case R.id.imgView_whatsapp:
				shareToWhatsapp();
				break;

			case R.id.imgView_snapchat:
				shareToSnapchat();
				break;
			default:
				break;

		}
	}

	public Boolean isWhatsappInstalled() {

		PackageManager pkManager = this.getPackageManager();
		try {
			pkManager.getPackageInfo(
					"com.whatsapp",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	public void shareToWhatsapp() {

		// Like shareToTwitter, sends the launching Intent's URI rather than a newly inserted copy.
		Uri imageUri = Uri.parse(imageUrl);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		String packageName = this.getPackageName();
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		shareIntent.setType("text/plain");
		String str = getString(R.string.shared_by_dexati);

		str += " " + getString(R.string.share_link) + packageName
				+ shareReferrer + "whatsapp";

		shareIntent.putExtra(Intent.EXTRA_TEXT, " " + str);

		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent,
				0);
		// Same first-match pinning as shareToFacebook, matched on this target's package prefix.
		for (final ResolveInfo app : activityList) {

			if (app.activityInfo.packageName.toLowerCase().startsWith(
					"com.whatsapp")) {
				shareIntent.setPackage(app.activityInfo.packageName);

				break;
			}
		}

		startActivity(shareIntent);

	}

	public Boolean isSnapchatInstalled() {

		PackageManager pkManager = this.getPackageManager();
		try {
			pkManager.getPackageInfo(
					"com.snapchat.android",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	public void shareToSnapchat() {

		Bitmap bitmap = getImageBitmap();

		// Inserts another copy of the preview bitmap, as the other bitmap-based shares do.
		Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(
				this.getContentResolver(), bitmap, "TattooGun", null));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		String packageName = this.getPackageName();
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		shareIntent.setType("text/plain");
		String str = getString(R.string.shared_by_dexati);

		str += " " + getString(R.string.share_link) + packageName
				+ shareReferrer + "snapchat";

		shareIntent.putExtra(Intent.EXTRA_TEXT, " " + str);

		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent,
				0);
		for (final ResolveInfo app : activityList) {

			if (app.activityInfo.packageName.toLowerCase().startsWith(
					"com.snapchat.android")) {
				shareIntent.setPackage(app.activityInfo.packageName);

				break;
			}
		}
		startActivity(shareIntent);
	}

	public void updateShareButtons() {
		// Each row is VISIBLE when its app's package is found and GONE otherwise, so missing
		// targets take no space in the layout.
		if (isFacebookInstalled()) {
			this.facebookLayout.setVisibility(View.VISIBLE);

		} else {
			this.facebookLayout.setVisibility(View.GONE);
		}

		if (isInstagramInstalled()) {
			this.instagramLayout.setVisibility(View.VISIBLE);

		} else {
			this.instagramLayout.setVisibility(View.GONE);
		}

		if (isTwitterInstalled()) {
			this.twitterLayout.setVisibility(View.VISIBLE);
		} else {
			this.twitterLayout.setVisibility(View.GONE);
		}

		if (isWhatsappInstalled()) {
			this.whatsappLayout.setVisibility(View.VISIBLE);

		} else {
			this.whatsappLayout.setVisibility(View.GONE);
		}

		if (isSnapchatInstalled()) {
			this.snapchatLayout.setVisibility(View.VISIBLE);

		} else {
			this.snapchatLayout.setVisibility(View.GONE);
		}
	}
}
