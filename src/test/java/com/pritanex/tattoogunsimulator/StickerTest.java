/*
 * Robolectric tests of the camera screen's sticker picker and StickerView: tabs and pager pages
 * staying in step, where a picked sticker lands, and how taps, drags, the delete icon and a long
 * press act on it. Each test starts a fresh CameraActivity. Helpers pick a sticker through the
 * picker's fragments and send raw MotionEvents to the sticker view, idling the main looper
 * wherever work is posted. Positions are worked out from the view's centre and the 64-pixel
 * placeholder size.
 */
package com.pritanex.tattoogunsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pritanex.tattoogunsimulator.fragment.AnimalFragment;
import com.pritanex.tattoogunsimulator.sticker.StickerImage;
import com.pritanex.tattoogunsimulator.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Native graphics mode, so that pixels read back from the drawn view are real colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {

    private static final int SIZE = 64; // the placeholder stickers' size

    /**
     * These fields are set again before every test; the centre is measured after setup has laid
     * the view out.
     */
    private CameraActivity activity;
    private StickerView stickerView;
    private TabLayout tabs;
    private int centreX;
    private int centreY;

    @Before
    public void openCamera() {
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        stickerView = activity.findViewById(R.id.stickerView);
        tabs = activity.findViewById(R.id.tab_layout);
        centreX = stickerView.getWidth() / 2;
        centreY = stickerView.getHeight() / 2;
    }

    /**
     * Finds a pager page by the tag FragmentPagerAdapter gives it, android:switcher:<pager
     * id>:<position>; the result is null until that page has been created.
     */
    private Fragment page(int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Taps the index'th sticker of a tab in the picker and returns the sticker it lays. */
    private StickerImage tapSticker(int tab, int index) {
        tabs.getTabAt(tab).select();
        // Lets posted work run so the selected page's fragment exists before it is looked up.
        shadowOf(activity.getMainLooper()).idle();
        // The stickers are the children of the page root's first child, so index counts within
        // that row.
        ViewGroup row = (ViewGroup) ((ViewGroup) page(tab).getView()).getChildAt(0);
        row.getChildAt(index).performClick();
        // Returns the last image, on the assumption that a new sticker is appended to the list.
        return (StickerImage) stickerView.getImages().get(stickerView.getImages().size() - 1);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event goes straight to the sticker view with no looper idle between events, so a
        // tap never waits out the long-press timeout.
        stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void answer(int button) {
        // Clicks a button of the newest dialog, then idles so that anything the click posts has
        // run before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private int pixel(int x, int y) {
        // Renders the whole view into a new bitmap on every call, so the result reflects the
        // current state.
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        stickerView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void tattooButtonTogglesPickerWithTabsInStepWithPages() {
        View picker = activity.findViewById(R.id.layout_sticker_selection_container);
        Screens.click(activity, R.string.tattoo);
        assertEquals(View.VISIBLE, picker.getVisibility());
        Screens.click(activity, R.string.tattoo);
        // The second press hides the picker as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, picker.getVisibility());

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(7, tabs.getTabCount());
        assertEquals(7, pager.getAdapter().getCount());
        tabs.getTabAt(3).select();
        // Selecting a tab moves the pager at once, but the page's fragment only appears after
        // idling.
        assertEquals(3, pager.getCurrentItem());
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(page(3) instanceof AnimalFragment);
        pager.setCurrentItem(5);
        // The link also works the other way: moving the pager selects the matching tab.
        assertEquals(5, tabs.getSelectedTabPosition());
    }

    @Test
    public void tappedStickerLandsCentredSelectedWithDeleteIcon() {
        StickerImage sticker = tapSticker(1, 1);
        assertEquals(1, stickerView.getImages().size());
        assertTrue(sticker.isSelected());
        // The top-left corner sits at (centreX-32, centreY-32), for example (128, 168) in a
        // 320x400 view; the top and left edges count as inside.
        int left = centreX - SIZE / 2;
        int top = centreY - SIZE / 2;
        assertTrue(sticker.contains(left, top));
        assertFalse(sticker.contains(left - 1, top));
        assertFalse(sticker.contains(left, top - 1));
        // The delete icon is hit at the top-right corner, one sticker width from the left edge.
        assertTrue(sticker.isOnDeleteIcon(left + SIZE, top));

        int loveTwo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.love_2).getPixel(0, 0);
        // The sticker's drawable colour shows at the view's centre.
        assertEquals(loveTwo, pixel(centreX, centreY));
        // While selected, the sticker must have an opaque 0xffff6600 pixel on its top edge, 10
        // pixels in from its left.
        assertEquals(0xffff6600, pixel(left + 10, top));
    }

    @Test
    public void touchesSelectDeselectDragAndHidePicker() {
        StickerImage first = tapSticker(0, 0);
        touch(MotionEvent.ACTION_DOWN, centreX, centreY);
        // The drag comes in two moves totalling (-80, -100), and the sticker must follow by the
        // same offset.
        touch(MotionEvent.ACTION_MOVE, centreX - 40, centreY - 50);
        touch(MotionEvent.ACTION_MOVE, centreX - 80, centreY - 100);
        touch(MotionEvent.ACTION_UP, centreX - 80, centreY - 100);
        int left = centreX - SIZE / 2 - 80;
        int top = centreY - SIZE / 2 - 100;
        assertTrue(first.contains(left, top));
        assertFalse(first.contains(left - 1, top - 1));

        // The second sticker is laid at the centre and takes the selection. The first lies 80 and
        // 100 pixels away, clear of it, since both are 64 pixels across.
        StickerImage second = tapSticker(2, 0);
        // Reopens the picker so the tap below can be seen to hide it.
        Screens.click(activity, R.string.tattoo);
        // This point is inside the moved first sticker only, so the first takes the selection from
        // the second.
        tap(left + 5, top + 5);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_sticker_selection_container).getVisibility());
        assertTrue(first.isSelected());
        assertFalse(second.isSelected());

        // A tap on empty space near the corner clears all selection.
        tap(5, 5);
        assertFalse(first.isSelected());
        assertFalse(second.isSelected());
    }

    @Test
    public void deleteIconAsksAndLongPressOffersDelete() {
        tapSticker(0, 0);
        // The top-right corner of the freshly centred sticker, where the delete icon sits.
        int iconX = centreX + SIZE / 2;
        int iconY = centreY - SIZE / 2;
        tap(iconX, iconY);
        // Negative keeps the sticker; the same tap followed by positive removes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stickerView.getImages().size());
        tap(iconX, iconY);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stickerView.getImages().size());

        tapSticker(0, 0);
        touch(MotionEvent.ACTION_DOWN, centreX, centreY);
        // Holding the touch down past twice the long-press timeout, without lifting, fires the
        // long press, which opens an options list.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The list's first item is Delete, and choosing it removes the sticker.
        assertEquals(activity.getString(R.string.delete), options.getListView().getAdapter().getItem(0));
        shadowOf(options).clickOnItem(0);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, stickerView.getImages().size());
    }
}
