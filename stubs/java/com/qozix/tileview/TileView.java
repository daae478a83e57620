// Stand-in for com.qozix.tileview.TileView (TileView 1.x), which no registry serves. Written from the callers in
// de.lanribex.beacon.basis.modul.map: a pannable, zoomable map drawn from tiles (decoded by the set BitmapDecoder
// from the file pattern of the detail level that suits the current scale, over the level's downsample image),
// with marker and callout views placed at map coordinates that follow the scale, and marker taps reported to
// MarkerEventListeners.
package com.qozix.tileview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.qozix.tileview.graphics.BitmapDecoder;
import com.qozix.tileview.graphics.BitmapDecoderAssets;
import com.qozix.tileview.markers.MarkerEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileView extends ViewGroup {

    private static final int TILE_SIZE = 256;

    private static class DetailLevel {
        final float scale;
        final String pattern;
        final String downsample;

        DetailLevel(float scale, String pattern, String downsample) {
            this.scale = scale;
            this.pattern = pattern;
            this.downsample = downsample;
        }
    }

    /** Position of a marker or callout: map coordinates (at scale 1) and anchor as a fraction of the view size. */
    private static class LayoutParams extends ViewGroup.LayoutParams {
        final double x, y;
        final float anchorX, anchorY;
        final boolean callout;

        LayoutParams(double x, double y, float anchorX, float anchorY, boolean callout) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.callout = callout;
        }
    }

    private BitmapDecoder decoder = new BitmapDecoderAssets();
    private final List<DetailLevel> detailLevels = new ArrayList<>();
    private final List<MarkerEventListener> markerEventListeners = new ArrayList<>();
    private final Map<String, Bitmap> tileCache = new HashMap<>();
    private DetailLevel cachedLevel;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private int baseWidth, baseHeight;
    /** scale asked for (kept to fit it again when the view size changes) and the scale in use within the limits */
    private double requestedScale = 1d, scale = 1d, minScale = 0d, maxScale = 1d;
    private boolean scaleToFit = true;

    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private ValueAnimator slideAnimator;

    public TileView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClipChildren(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                moved = true;
                double old = scale;
                applyScale(scale * detector.getScaleFactor());
                if (old <= 0d) {
                    return true;
                }
                float f = (float) (scale / old);
                float fx = detector.getFocusX(), fy = detector.getFocusY();
                scrollTo(Math.round((getScrollX() + fx) * f - fx), Math.round((getScrollY() + fy) * f - fy));
                return true;
            }
        });
    }

    public void setDecoder(BitmapDecoder decoder) {
        this.decoder = decoder;
        tileCache.clear();
        invalidate();
    }

    /** Size of the whole map at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        applyScale(requestedScale);
    }

    /** A level whose tiles show the map at the given scale; %col% and %row% in the pattern name each tile. */
    public void addDetailLevel(float detailScale, String pattern, String downsample) {
        int i = 0;
        while (i < detailLevels.size() && detailLevels.get(i).scale < detailScale) {
            i++;
        }
        detailLevels.add(i, new DetailLevel(detailScale, pattern, downsample));
        invalidate();
    }

    /** When set, the map cannot be made smaller than the view. */
    public void setScaleToFit(boolean shouldScaleToFit) {
        scaleToFit = shouldScaleToFit;
        applyScale(requestedScale);
    }

    public void setScaleLimits(double min, double max) {
        minScale = min;
        maxScale = max;
        applyScale(requestedScale);
    }

    public void setScale(double newScale) {
        applyScale(newScale);
    }

    public double getScale() {
        return scale;
    }

    /** The map's width at the current scale. */
    public int getScaledWidth() {
        return (int) Math.round(baseWidth * scale);
    }

    public void addMarkerEventListener(MarkerEventListener listener) {
        if (!markerEventListeners.contains(listener)) {
            markerEventListeners.add(listener);
        }
    }

    public View addMarker(View view, double x, double y, float anchorX, float anchorY) {
        // markers stay below the callouts
        int index = 0;
        while (index < getChildCount() && !((LayoutParams) getChildAt(index).getLayoutParams()).callout) {
            index++;
        }
        addView(view, index, new LayoutParams(x, y, anchorX, anchorY, false));
        return view;
    }

    public void removeMarker(View view) {
        removeView(view);
    }

    public View addCallout(View view, double x, double y, float anchorX, float anchorY) {
        addView(view, new LayoutParams(x, y, anchorX, anchorY, true));
        return view;
    }

    public void removeCallout(View view) {
        removeView(view);
    }

    /** Scrolls (animated) so that the map point (at scale 1) comes to the middle of the view. */
    public void slideToAndCenter(double x, double y) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        final int fromX = getScrollX(), fromY = getScrollY();
        final int toX = clampX((int) Math.round(x * scale - getWidth() / 2d));
        final int toY = clampY((int) Math.round(y * scale - getHeight() / 2d));
        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setDuration(400);
        slideAnimator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            scrollTo(Math.round(fromX + (toX - fromX) * f), Math.round(fromY + (toY - fromY) * f));
        });
        slideAnimator.start();
    }

    private double lowestScale() {
        double low = minScale;
        if (scaleToFit && baseWidth > 0 && baseHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            low = Math.max(low, Math.max(getWidth() / (double) baseWidth, getHeight() / (double) baseHeight));
        }
        return Math.min(low, maxScale);
    }

    private void applyScale(double newScale) {
        requestedScale = newScale;
        // 0 while no view size is known to fit the map to: then nothing is drawn yet
        scale = Math.max(lowestScale(), Math.min(maxScale, newScale));
        scrollTo(getScrollX(), getScrollY());
        requestLayout();
        invalidate();
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(x, getScaledWidth() - getWidth()));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(y, (int) Math.round(baseHeight * scale) - getHeight()));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(clampX(x), clampY(y));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale(requestedScale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int left = (int) Math.round(lp.x * scale + lp.anchorX * w);
            int top = (int) Math.round(lp.y * scale + lp.anchorY * h);
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 0f, 0f, false);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    private DetailLevel levelFor(double s) {
        for (DetailLevel level : detailLevels) {
            if (level.scale >= s) {
                return level;
            }
        }
        return detailLevels.isEmpty() ? null : detailLevels.get(detailLevels.size() - 1);
    }

    private Bitmap image(String fileName) {
        if (!tileCache.containsKey(fileName)) {
            // In this stub, tiles are decoded synchronously on the UI thread while drawing, unlike
            // TileView, which renders tiles in a background task.
            tileCache.put(fileName, decoder == null ? null : decoder.decode(fileName, getContext()));
        }
        return tileCache.get(fileName);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DetailLevel level = levelFor(scale);
        if (level == null || baseWidth <= 0 || baseHeight <= 0 || scale <= 0d) {
            return;
        }
        if (level != cachedLevel) {
            // only the tiles of the level in use are kept
            tileCache.clear();
            cachedLevel = level;
        }
        if (level.downsample != null) {
            Bitmap downsample = image(level.downsample);
            if (downsample != null) {
                canvas.drawBitmap(downsample, null,
                        new Rect(0, 0, (int) Math.round(baseWidth * scale), (int) Math.round(baseHeight * scale)), paint);
            }
        }
        // size of a level pixel on screen
        float rel = (float) (scale / level.scale);
        int cols = (int) Math.ceil(baseWidth * level.scale / TILE_SIZE);
        int rows = (int) Math.ceil(baseHeight * level.scale / TILE_SIZE);
        int firstCol = Math.max(0, (int) (getScrollX() / rel / TILE_SIZE));
        int lastCol = Math.min(cols - 1, (int) ((getScrollX() + getWidth()) / rel / TILE_SIZE));
        int firstRow = Math.max(0, (int) (getScrollY() / rel / TILE_SIZE));
        int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight()) / rel / TILE_SIZE));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                Bitmap tile = image(level.pattern.replace("%col%", String.valueOf(col)).replace("%row%", String.valueOf(row)));
                if (tile != null) {
                    float left = col * TILE_SIZE * rel, top = row * TILE_SIZE * rel;
                    canvas.drawBitmap(tile, null,
                            new RectF(left, top, left + tile.getWidth() * rel, top + tile.getHeight() * rel), paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (slideAnimator != null) {
                    slideAnimator.cancel();
                }
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        scrollBy(Math.round(lastX - x), Math.round(lastY - y));
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // go on panning from the finger that stays
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return true;
            // Lifting the finger ends a pan at once in this stub, with no fling as in TileView
            // 1.x.
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    onTap(x, y);
                }
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        int cx = Math.round(x) + getScrollX(), cy = Math.round(y) + getScrollY();
        Rect hit = new Rect();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(hit);
            if (!hit.contains(cx, cy)) {
                continue;
            }
            if (((LayoutParams) child.getLayoutParams()).callout) {
                return;
            }
            for (MarkerEventListener listener : new ArrayList<>(markerEventListeners)) {
                listener.onMarkerTap(child, Math.round(x), Math.round(y));
            }
            return;
        }
        // a tap on the bare map closes the callouts
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (((LayoutParams) getChildAt(i).getLayoutParams()).callout) {
                removeViewAt(i);
            }
        }
    }
}
