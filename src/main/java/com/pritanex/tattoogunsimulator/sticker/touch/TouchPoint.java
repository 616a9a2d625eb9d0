/*
 * Immutable pair of coordinates that StickerView passes to its listener with each sticker event.
 */
package com.pritanex.tattoogunsimulator.sticker.touch;

/**
 * The point of a touch, in the sticker view's coordinates.
 */
public class TouchPoint {

    public final float x;
    public final float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
