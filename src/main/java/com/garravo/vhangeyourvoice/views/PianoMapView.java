/*
 * Draws an 88-key piano strip and lets a drag choose a window eleven white keys wide, which it
 * outlines and shades around. onSizeChanged computes key bounds from the view size. onDraw then
 * paints white keys, black keys over them, and the window. onTouchEvent turns a touch x into a
 * white-key ordinal, moves windowStart so that key sits sixth in the window, and reports the
 * result of getSelectionKeys to the listener. windowStart counts white keys only, while
 * setKeyPressed and Selection.firstIndex use indices into all 88 keys.
 */
package com.garravo.vhangeyourvoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.utils.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class PianoMapView extends View {
    /**
     * Ordinal of the first white key in the window, counted among white keys only; touches keep it
     * in 0..41, because 52 white keys minus 11 leaves 41.
     */
    protected int windowStart = 19;
    protected float contentWidth, contentHeight;
    protected ArrayList<Key> keys = new ArrayList<>();
    protected SelectionListener selectionListener;
    /**
     * Key indices 0..87 that are drawn black; the 36 entries leave 52 white keys, and the
     * constructor, layout and selection all rely on this list.
     */
    public static final Integer[] blackKeys = {
            1, 4, 6, 9, 11, 13,
            16, 18, 21, 23, 25,
            28, 30, 33, 35, 37,
            40, 42, 45, 47, 49,
            52, 54, 57, 59, 61,
            64, 66, 69, 71, 73,
            76, 78, 81, 83, 85};
    protected Paint outlinePaint, whiteKeyPaint, blackKeyPaint, selectionPaint, pressedWhitePaint, pressedBlackPaint, shadePaint;

    public PianoMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Keys are added in keyboard order, so list position equals key index; type 0 marks black
        // and 1 marks white.
        for (int i = 0; i < 88; i++) {
            keys.add(new Key(Arrays.asList(blackKeys).contains(i) ? 0 : 1, new RectF()));
        }

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xff000000);
        outlinePaint.setStrokeWidth(DialogHelper.dpToPx(2f, context));

        whiteKeyPaint = new Paint();
        whiteKeyPaint.setAntiAlias(true);
        whiteKeyPaint.setStyle(Paint.Style.FILL);
        whiteKeyPaint.setColor(0xffffffff);

        blackKeyPaint = new Paint();
        blackKeyPaint.setAntiAlias(true);
        blackKeyPaint.setStyle(Paint.Style.FILL);
        blackKeyPaint.setColor(0xff000000);

        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorEffectBg));
        selectionPaint.setStrokeWidth(DialogHelper.dpToPx(2f, context));

        pressedWhitePaint = new Paint();
        pressedWhitePaint.setAntiAlias(true);
        pressedWhitePaint.setStyle(Paint.Style.FILL);
        pressedWhitePaint.setColor(0xffbbdefb);

        pressedBlackPaint = new Paint();
        pressedBlackPaint.setAntiAlias(true);
        pressedBlackPaint.setStyle(Paint.Style.FILL);
        pressedBlackPaint.setColor(0xff2196f3);

        shadePaint = new Paint();
        shadePaint.setAntiAlias(true);
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(0x44000000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xpad = (float) (getPaddingLeft() + getPaddingRight());
        float ypad = (float) (getPaddingTop() + getPaddingBottom());
        contentWidth = w - xpad;
        contentHeight = h - ypad;

        if ((contentWidth <= 0) || (contentHeight <= 0)) {
            return;
        }

        int whiteCount = 88 - blackKeys.length;

        // With 520 px of content, each white key is 10 px wide, and a black key is about 5.7 px
        // wide and reaches down 1/1.75 of the height.
        float whiteKeyWidth = contentWidth / (float) whiteCount;
        float whiteKeyHeight = contentHeight;

        float blackKeyWidth = whiteKeyWidth / 1.75f;
        float blackKeyHeight = whiteKeyHeight / 1.75f;

        float left = getPaddingLeft();

        int len = keys.size();

        // left is the right edge of the last white key placed, so each black key is centred on the
        // seam between its two white neighbours and does not advance left.
        for (int i = 0; i < len; i++) {
            keys.get(i).bounds.top = getPaddingTop();
            if (keys.get(i).keyType == 1) { // white key
                keys.get(i).bounds.bottom = getPaddingTop() + whiteKeyHeight;
                keys.get(i).bounds.left = left;
                keys.get(i).bounds.right = keys.get(i).bounds.left + whiteKeyWidth;
                left += whiteKeyWidth;
            } else {
                keys.get(i).bounds.bottom = getPaddingTop() + blackKeyHeight;
                keys.get(i).bounds.left = left - 0.5f * blackKeyWidth;
                keys.get(i).bounds.right = keys.get(i).bounds.left + blackKeyWidth;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((contentWidth <= 0) || (contentHeight <= 0)) {
            return;
        }

        // selectionFirst ends up as the white key whose white ordinal equals windowStart; it stays
        // null if windowStart is past the last white key.
        Key selectionFirst = null;
        int len = keys.size();
        RectF bounds;

        int count = 0;
        for (int i = 0; i < len; i++) {
            if (keys.get(i).keyType == 1) {
                if (count == windowStart) {
                    selectionFirst = keys.get(i);
                }

                bounds = keys.get(i).bounds;
                canvas.drawRect(bounds, keys.get(i).pressed ? pressedWhitePaint : whiteKeyPaint);
                canvas.drawRect(bounds, outlinePaint);

                count++;
            }
        }

        // Black keys go in a second pass so they paint over the white keys they straddle.
        for (int i = 0; i < len; i++) {
            if (keys.get(i).keyType == 0) {
                bounds = keys.get(i).bounds;
                canvas.drawRect(bounds, keys.get(i).pressed ? pressedBlackPaint : blackKeyPaint);
                canvas.drawRect(bounds, outlinePaint);
            }
        }

        // The window spans eleven white-key widths from the left edge of its first white key. The
        // translucent shade covers everything from the first key's left edge up to the window and
        // from the window's end to the last key's right edge, at full white-key height.
        if (selectionFirst != null) {
            float whiteWidth = selectionFirst.bounds.right - selectionFirst.bounds.left;
            canvas.drawRect(
                    selectionFirst.bounds.left,
                    selectionFirst.bounds.top,
                    selectionFirst.bounds.left + (11f * whiteWidth),
                    selectionFirst.bounds.bottom,
                    selectionPaint
            );

            canvas.drawRect(
                    keys.get(0).bounds.left,
                    keys.get(0).bounds.top,
                    selectionFirst.bounds.left,
                    selectionFirst.bounds.bottom,
                    shadePaint
            );

            canvas.drawRect(
                    selectionFirst.bounds.left + (11f * whiteWidth),
                    selectionFirst.bounds.top,
                    keys.get(keys.size() - 1).bounds.right,
                    selectionFirst.bounds.bottom,
                    shadePaint
            );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int whiteCount = 88 - blackKeys.length;
                // Subtracting 5 places the touched white key sixth of the eleven; a touch on white
                // key 3 gives -2, clamped to 0, and one on white key 50 gives 45, clamped to 41.
                windowStart = keyIndexAt(event.getX()) - 5;
                if (windowStart < 0) windowStart = 0;
                if (windowStart > whiteCount - 11) windowStart = whiteCount - 11;
                invalidate();
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(getSelectionKeys());
                }
                break;
            }
        }

        // Returning true for every action keeps this view receiving the rest of the gesture, so
        // MOVE events keep dragging the window.
        return true;
    }

    /**
     * Maps x to a white-key ordinal 0..51 by its share of the content width, ignoring black keys;
     * with 520 px content and no left padding, x = 105 gives 105 / 520 * 52 = 10.5, truncated to
     * 10. Points left of the content, or a zero width, give 0, and points at or past the right
     * edge give 51.
     */
    protected int keyIndexAt(float x) {
        int whiteCount = 88 - blackKeys.length;
        if (contentWidth == 0 || x <= getPaddingLeft()) {
            return 0;
        }

        if (x - getPaddingLeft() >= contentWidth) {
            return whiteCount - 1;
        }

        int index = (int) (((x - getPaddingLeft()) / contentWidth) * whiteCount);
        if (index == whiteCount) index--;
        return index;
    }

    /**
     * Result of getSelectionKeys: firstIndex is where the window starts among all 88 keys, or -1
     * if it never starts; keyCount is how many keys of either colour it spans; blackIndices holds
     * the positions of its black keys counted from firstIndex.
     */
    public static class Selection {
        public ArrayList<Integer> blackIndices = new ArrayList<>();
        public int firstIndex = -1, keyCount = 0;
    }

    /**
     * Registers the listener that onTouchEvent calls with a fresh Selection after every down or
     * move.
     */
    public void setOnTouchEvent(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * keyIndex is an index among all 88 keys, not a white ordinal; a redraw is requested only when
     * the flag actually changes.
     */
    public void setKeyPressed(int keyIndex, boolean pressed) {
        if (keys.get(keyIndex).pressed != pressed) {
            keys.get(keyIndex).pressed = pressed;
            invalidate();
        }
    }

    /**
     * whiteIndex counts the white keys before the current one, so the window opens at the first
     * key reached after windowStart white keys have passed. That key can be the black key on the
     * left edge of the window's first white key: windowStart 1 gives firstIndex 1, a black key,
     * and blackIndices starts with 0.
     */
    public Selection getSelectionKeys() {
        final Selection selection = new Selection();

        int whiteIndex = 0;
        int visibleIndex = 0;
        int whiteCount = 0;
        for (int i = 0; i < keys.size(); i++) {
            if (whiteIndex >= windowStart) {
                if (selection.firstIndex == -1) selection.firstIndex = i;
                if (keys.get(i).keyType == 1) {
                    whiteCount++;
                } else if (keys.get(i).keyType == 0) {
                    selection.blackIndices.add(visibleIndex);
                }
                visibleIndex++;
            }
            if (keys.get(i).keyType == 1) {
                whiteIndex++;
            }
            // The walk ends on the eleventh white key in the window, and a black key right after
            // it, overlapping that key's right half, is added too. For windowStart 0 this stops at
            // key 17, takes black key 18, and returns keyCount 19 with blackIndices 1, 4, 6, 9,
            // 11, 13, 16, 18.
            if (whiteCount == 11) {
                if (i < keys.size() - 1 && keys.get(i + 1).keyType == 0) {
                    selection.blackIndices.add(visibleIndex++);
                }
                break;
            }
        }

        selection.keyCount = visibleIndex;
        return selection;
    }

    public static interface SelectionListener {
        void onSelectionChanged(Selection selection);
    }

    /**
     * Per-key state: keyType 1 is white and 0 is black, bounds is rewritten on each size change,
     * and pressed switches the fill to the pressed colour for that key colour.
     */
    private static class Key {
        protected int keyType;
        protected RectF bounds;
        protected boolean pressed;

        public Key(int keyType, RectF bounds) {
            this.keyType = keyType;
            this.bounds = bounds;
            this.pressed = false;
        }
    }
}
