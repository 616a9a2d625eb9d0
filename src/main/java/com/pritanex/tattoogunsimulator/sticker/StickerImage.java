/*
 * Keeps one image sticker's place and selection state, and answers hit tests for its body and its
 * delete icon. StickerView moves it, selects it and draws it. The icon is centred on the top-right
 * corner, so half of it lies outside the bitmap, and callers must test the icon before the body.
 */
package com.pritanex.tattoogunsimulator.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An image sticker at a place on the sticker view. When selected it is framed in its highlight
 * colour and shows its delete icon centred on its top-right corner.
 */
public class StickerImage {

    private final Bitmap bitmap;
    /**
     * Drawn as an outline only. Until setHighlightColor is called it keeps the Paint's default
     * colour.
     */
    private final Paint highlightPaint = new Paint();
    /**
     * May stay null. The sticker can then still be selected and framed, but it shows no icon and
     * never reports a delete hit.
     */
    private Bitmap deleteIcon;
    private boolean selected;
    private float left;
    private float top;

    public StickerImage(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        highlightPaint.setStyle(Paint.Style.STROKE);
        // Scales the frame with screen density: at density 3 it is 6 pixels wide.
        highlightPaint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
    }

    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDeleteIcon(Bitmap deleteIcon) {
        this.deleteIcon = deleteIcon;
    }

    public void setPosition(float left, float top) {
        this.left = left;
        this.top = top;
    }

    public void moveBy(float dx, float dy) {
        left += dx;
        top += dy;
    }

    public boolean contains(float x, float y) {
        // The bounds are half-open. For left 100 and width 200, x = 100 hits but x = 300 does not.
        return x >= left && x < left + bitmap.getWidth() && y >= top && y < top + bitmap.getHeight();
    }

    /**
     * True when the sticker is selected and the point lies on its delete icon.
     */
    public boolean isOnDeleteIcon(float x, float y) {
        if (!selected || deleteIcon == null) {
            return false;
        }
        // Example: left 100, top 50, bitmap width 200 and a 40x40 icon give an icon at 280..320 by
        // 30..70, reaching 20 pixels above and to the right of the sticker.
        float iconLeft = left + bitmap.getWidth() - deleteIcon.getWidth() / 2f;
        float iconTop = top - deleteIcon.getHeight() / 2f;
        return x >= iconLeft && x < iconLeft + deleteIcon.getWidth() && y >= iconTop
                && y < iconTop + deleteIcon.getHeight();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, left, top, null);
        if (selected) {
            canvas.drawRect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight(), highlightPaint);
            if (deleteIcon != null) {
                canvas.drawBitmap(deleteIcon, left + bitmap.getWidth() - deleteIcon.getWidth() / 2f,
                        top - deleteIcon.getHeight() / 2f, null);
            }
        }
    }
}
