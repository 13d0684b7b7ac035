/*
 * Robolectric shadows that let the game's surface drawing run in tests. Surface gives every
 * SurfaceView a holder whose lockCanvas returns a new bitmap canvas the size of the display.
 * unlockCanvasAndPost stores that canvas's shadow description in frame, and Paper adds every
 * string drawn on any canvas to texts before drawing it as usual. Both fields are static, so every
 * surface and canvas shares them, and a test reads the last posted frame and all texts drawn so
 * far.
 */
package com.game.mrr;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The phone's screen: a surface that hands out a canvas to draw on (Robolectric's hands out none),
 * the texts written on any canvas, and what the last frame shows.
 */
public class PhoneScreen {
    /**
     * Synchronized because every canvas writes to it. Insertion order is kept, and a string drawn
     * twice stays at its first position.
     */
    public static final Set<String> texts = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * Volatile so that a frame posted on another thread is seen by the test.
     */
    public static volatile String frame = "";

    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // A blank RGB_565 bitmap is made on every lock, so a frame shows only what was
                // drawn since that lock.
                return new Canvas(Bitmap.createBitmap(Resources.getSystem().getDisplayMetrics().widthPixels,
                        Resources.getSystem().getDisplayMetrics().heightPixels, Bitmap.Config.RGB_565));
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frame = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Implements(Canvas.class)
    public static class Paper extends ShadowLegacyCanvas {
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }
}
