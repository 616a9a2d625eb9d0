/*
 * Lays stickers over the camera preview and handles touch on them. images is the draw order: later
 * entries are painted on top, and a touch goes to the last image sticker under it. On a down event
 * the view reports the touch, then either a delete request or the selected sticker, which may be
 * null. Move events drag that sticker by the change since the last event. Every event also goes to
 * a GestureDetector, whose long press asks for options on the touched sticker. Changes to
 * selection and highlight are left to the listener.
 */
package com.pritanex.tattoogunsimulator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pritanex.tattoogunsimulator.sticker.StickerImage;
import com.pritanex.tattoogunsimulator.sticker.StickerText;
import com.pritanex.tattoogunsimulator.sticker.touch.TouchPoint;

import java.util.ArrayList;

/**
 * Holds the stickers laid over the camera preview, draws them in list order and reports touches
 * on them to its StickerViewListener. A drag moves the touched sticker.
 */
public class StickerView extends View {

    public interface StickerViewListener {
        void onViewTouched();

        void onStickerDeleteRequested(Object sticker, TouchPoint point);

        void onStickerOptionsRequested(Object sticker, TouchPoint point, boolean showDefaultDialog);

        void onStickerSelected(Object sticker, TouchPoint point);
    }

    /**
     * Each entry must be a StickerImage or a StickerText. onDraw casts every other entry to
     * StickerText.
     */
    private final ArrayList<Object> images = new ArrayList<Object>();
    private final GestureDetector gestureDetector;
    private StickerViewListener listener;
    /**
     * Set only on a down event, and null when the touch missed every image sticker. Move and
     * long-press handling act on it until the next down event.
     */
    private StickerImage touchedSticker;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                if (touchedSticker != null && listener != null) {
                    listener.onStickerOptionsRequested(touchedSticker, new TouchPoint(event.getX(), event.getY()),
                            true);
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy. Changes made through it show on the next redraw.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    /**
     * Adds to the top of the draw order but does not redraw. The caller must invalidate or wait
     * for the next redraw.
     */
    public void addImage(Object image) {
        images.add(image);
    }

    public void removeImage(Object image) {
        images.remove(image);
        invalidate();
    }

    public void deleteImage(StickerImage image) {
        removeImage(image);
    }

    /**
     * Places the sticker added last with its top-left corner at topLeft, when placeLast is set.
     */
    public void placeImages(Context context, boolean placeLast, int[] topLeft) {
        // The context is unused. Only the newest entry is moved, and only if it is an image
        // sticker. Text and empty lists are left alone.
        if (placeLast && !images.isEmpty() && images.get(images.size() - 1) instanceof StickerImage) {
            ((StickerImage) images.get(images.size() - 1)).setPosition(topLeft[0], topLeft[1]);
        }
    }

    public void setStickerViewListener(StickerViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Object image : images) {
            if (image instanceof StickerImage) {
                ((StickerImage) image).draw(canvas);
            } else {
                ((StickerText) image).draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
            // Cleared first, so a down event on empty space leaves nothing to drag.
            touchedSticker = null;
            if (listener != null) {
                listener.onViewTouched();
            }
            // The topmost sticker, drawn last, takes the touch.
            for (int i = images.size() - 1; i >= 0 && touchedSticker == null; i--) {
                if (images.get(i) instanceof StickerImage) {
                    StickerImage sticker = (StickerImage) images.get(i);
                    // The icon is tested before the body because it sticks out past the sticker's
                    // edges. A lower sticker's icon counts only while no higher sticker has
                    // claimed the point.
                    if (sticker.isOnDeleteIcon(x, y)) {
                        if (listener != null) {
                            listener.onStickerDeleteRequested(sticker, new TouchPoint(x, y));
                        }
                        // Returns before the gesture detector sees the event, so a press on a
                        // delete icon never turns into a long-press options request.
                        return true;
                    }
                    if (sticker.contains(x, y)) {
                        touchedSticker = sticker;
                    }
                }
            }
            if (listener != null) {
                // Called even when touchedSticker is null, so the listener can clear the current
                // selection.
                listener.onStickerSelected(touchedSticker, new TouchPoint(x, y));
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && touchedSticker != null) {
            // Uses the change since the previous event. Example: a down event at 100,100 and a
            // move to 110,95 shift the sticker by 10,-5.
            touchedSticker.moveBy(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            invalidate();
        }
        // Gets every event, including moves, so it can time long presses and cancel them once the
        // finger moves.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
