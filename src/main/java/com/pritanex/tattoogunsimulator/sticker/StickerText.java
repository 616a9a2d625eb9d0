/*
 * Draws a fixed line of text at a set position with a given Paint. StickerView draws it but never
 * hit-tests or moves it. The Paint is kept as the same object, so later changes to it show on the
 * next draw.
 */
package com.pritanex.tattoogunsimulator.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A line of text laid over the picture, its baseline starting at x, y.
 */
public class StickerText {

    private final String text;
    private final float x;
    private final float y;
    private final Paint paint;

    public StickerText(String text, float x, float y, Paint paint) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.paint = paint;
    }

    public void draw(Canvas canvas) {
        canvas.drawText(text, x, y, paint);
    }
}
