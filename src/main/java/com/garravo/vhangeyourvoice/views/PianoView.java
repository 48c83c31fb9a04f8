/*
 * Draws a keyboard whose size, black-key positions and MIDI numbering come from setKeys, and turns
 * multi-touch into onKeyDown and onKeyUp callbacks. onTouchEvent keeps one tracked point per
 * pointer id. After every event it clears all touched flags and marks the key under each point. It
 * then compares touched with pressed, so a key that gains a pointer fires onKeyDown and one that
 * loses its last pointer fires onKeyUp. setKeys and releaseAll also fire onKeyUp for keys still
 * pressed. Both setKeys and onSizeChanged redo the layout, and onSizeChanged also rebuilds the
 * side-shade bitmaps for pressed white keys.
 */
package com.garravo.vhangeyourvoice.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.garravo.common.pool.ObjectPool;
import com.garravo.vhangeyourvoice.utils.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class PianoView extends View {

    /**
     * Stays null until setKeys runs; positions match the indices listed in blackKeys.
     */
    protected ArrayList<Key> keys;
    protected int keyCount = 0;
    /**
     * Indices into keys, 0 to keyCount - 1, that are black; setKeys replaces it.
     */
    protected Integer[] blackKeys = new Integer[0];
    protected float contentWidth, contentHeight;
    /**
     * Latest position of each pointer still down, keyed by pointer id; entries are taken from
     * pointPool and handed back when the pointer lifts or the gesture is cancelled.
     */
    protected SparseArray<PointF> activePointers = new SparseArray<>();
    protected KeyDownListener keyDownListener;
    protected KeyUpListener keyUpListener;

    protected ObjectPool<PointF> pointPool = new ObjectPool<PointF>() {
        @Override
        public PointF create() {
            return new PointF();
        }
    };

    /**
     * Gradient strips shown at the inner left and right edges of a pressed white key; both are
     * rebuilt on every size change, and the old bitmaps are recycled.
     */
    protected Bitmap leftShade, rightShade;

    /**
     * Heights of the dark strips at the bottom of keys: unpressed white keys get 12 dp, and black
     * keys get 16 dp normally and 6 dp when pressed, so a pressed key looks pushed in.
     */
    protected float whiteShadowHeight = DialogHelper.dpToPx(12f, getContext());
    protected float blackShadowHeight = DialogHelper.dpToPx(16f, getContext());
    protected float blackPressedShadowHeight = DialogHelper.dpToPx(6f, getContext());

    protected Paint outlinePaint = new Paint();
    protected Paint whiteKeyPaint, pressedWhitePaint, whiteShadowPaint;
    protected Paint blackShadowPaint, blackKeyPaint, pressedBlackPaint;


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xpad = (float) (getPaddingLeft() + getPaddingRight());
        float ypad = (float) (getPaddingTop() + getPaddingBottom());
        contentWidth = w - xpad;
        contentHeight = h - ypad;

        if (((contentWidth <= 0) || (contentHeight <= 0))) return;

        layoutKeys();

        int whiteCount = keyCount - blackKeys.length;

        float whiteKeyWidth = contentWidth / (float) whiteCount;

        // Each shade is a sixth of a white key wide, about 8 px for 48 px keys, and as tall as the
        // content.
        float shadeWidth = (whiteKeyWidth / 6f);
        float shadeHeight = contentHeight;

        if (leftShade != null) leftShade.recycle();
        // leftShade runs from grey at its left edge to the pressed-white colour, and rightShade is
        // its mirror, so both darken toward the outer edges of the key.
        leftShade = createGradient((int) shadeWidth, (int) shadeHeight, true, 0xff999999, pressedWhitePaint.getColor());

        if (rightShade != null) rightShade.recycle();
        rightShade = createGradient((int) shadeWidth, (int) shadeHeight, true, pressedWhitePaint.getColor(), 0xff999999);
    }

    /**
     * Fills a new ARGB bitmap with a linear gradient from startColor to stopColor, running along x
     * when horizontal is true and along y otherwise.
     */
    protected Bitmap createGradient(int width, int height, boolean horizontal, int startColor, int stopColor) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint p = new Paint();
        p.setShader(new LinearGradient(0f, 0f, horizontal ? width : 0f, horizontal ? 0f : height, startColor, stopColor, Shader.TileMode.CLAMP));
        new Canvas(result).drawRect(0, 0, width, height, p);

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (((contentWidth <= 0) || (contentHeight <= 0)))
            return;

        int len = keys.size();
        RectF bounds;

        // White keys are drawn first so the black pass can paint over them.
        for (int i = 0; i < len; i++) {
            if (keys.get(i).keyType == Key.TYPE_WHITE) {
                // draw white key
                bounds = keys.get(i).bounds;
                canvas.drawRect(bounds, keys.get(i).touched ? pressedWhitePaint : whiteKeyPaint);
                // draw key slide-down shadow
                if (!keys.get(i).touched) {
                    canvas.drawRect(
                            bounds.left,
                            bounds.bottom - whiteShadowHeight,
                            bounds.right,
                            bounds.bottom,
                            whiteShadowPaint);
                } else {
                    // rightShade is offset by its own width so its right edge meets the key's
                    // right edge.
                    canvas.drawBitmap(leftShade, bounds.left, bounds.top, null);
                    canvas.drawBitmap(rightShade, bounds.right - rightShade.getWidth(), bounds.top, null);
                }
                canvas.drawRect(bounds, outlinePaint); //draw white key outline
            }
        }

        for (int i = 0; i < len; i++) {
            if (keys.get(i).keyType == Key.TYPE_BLACK) {
                // draw black key
                bounds = keys.get(i).bounds;
                canvas.drawRect(bounds, keys.get(i).touched ? pressedBlackPaint : blackKeyPaint);
                // draw key slide-down shadow
                canvas.drawRect(
                        bounds.left,
                        bounds.bottom - (keys.get(i).touched ? blackPressedShadowHeight : blackShadowHeight),
                        bounds.right,
                        bounds.bottom,
                        blackShadowPaint);
                canvas.drawRect(bounds, outlinePaint); //outline
            }
        }
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xff000000);
        outlinePaint.setStrokeWidth(DialogHelper.dpToPx(2f, context));

        whiteKeyPaint = new Paint();
        whiteKeyPaint.setAntiAlias(true);
        whiteKeyPaint.setStyle(Paint.Style.FILL);
        whiteKeyPaint.setColor(0xffffffff);

        pressedWhitePaint = new Paint();
        pressedWhitePaint.setAntiAlias(true);
        pressedWhitePaint.setStyle(Paint.Style.FILL);
        pressedWhitePaint.setColor(0xffeeeeee);

        whiteShadowPaint = new Paint();
        whiteShadowPaint.setAntiAlias(true);
        whiteShadowPaint.setColor(0xffaaaaaa);

        blackShadowPaint = new Paint();
        blackShadowPaint.setAntiAlias(true);
        blackShadowPaint.setColor(0xff000000);

        blackKeyPaint = new Paint();
        blackKeyPaint.setAntiAlias(true);
        blackKeyPaint.setStyle(Paint.Style.FILL);
        blackKeyPaint.setColor(0xff50504f);

        pressedBlackPaint = new Paint();
        pressedBlackPaint.setAntiAlias(true);
        pressedBlackPaint.setStyle(Paint.Style.FILL);
        pressedBlackPaint.setColor(0xff2d2d2d);
    }

    /**
     * Lays out keys left to right from the left padding: each white key takes contentWidth /
     * whiteCount, and each black key is 1/1.75 of that width and height, centred on the right edge
     * of the white key before it. With 7 white keys over 700 px, white keys are 100 px wide and
     * black keys about 57 px.
     */
    protected void layoutKeys() {
        int whiteCount = keyCount - blackKeys.length;

        float whiteKeyWidth = contentWidth / (float) whiteCount;
        float whiteKeyHeight = contentHeight;

        float blackKeyWidth = whiteKeyWidth / 1.75f;
        float blackKeyHeight = whiteKeyHeight / 1.75f;

        float left = getPaddingLeft();

        int len = keys.size();

        for (int i = 0; i < len; i++) {
            keys.get(i).bounds.top = getPaddingTop();
            if (keys.get(i).keyType == Key.TYPE_WHITE) { // white key
                keys.get(i).bounds.bottom = getPaddingTop() + whiteKeyHeight;
                keys.get(i).bounds.left = left;
                keys.get(i).bounds.right = keys.get(i).bounds.left + whiteKeyWidth;
                left += whiteKeyWidth;
            } else {
                keys.get(i).bounds.bottom = getPaddingTop() + blackKeyHeight;
                keys.get(i).bounds.left = left - (0.5f * blackKeyWidth);
                keys.get(i).bounds.right = keys.get(i).bounds.left + blackKeyWidth;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action index and its pointer id matter only for down and up actions; MOVE carries
        // every pointer, so that case updates each tracked point in turn.
        final int i = event.getActionIndex();
        final int id = event.getPointerId(i);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // We have a new pointer. Lets add it to the list of pointers
                PointF point = pointPool.acquire();
                point.x = event.getX(i);
                point.y = event.getY(i);
                activePointers.put(id, point);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int z = 0, size = event.getPointerCount(); z < size; z++) {
                    // Pointers that are not being tracked are ignored.
                    point = activePointers.get(event.getPointerId(z));
                    if (point != null) {
                        point.x = event.getX(z);
                        point.y = event.getY(z);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pointPool.release(activePointers.get(id));
                activePointers.remove(id);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends every live pointer, not only the one at the action index.
                releaseAll();
                break;
        }


        // touched is recomputed from scratch on each event, so a pointer that slides off a key
        // stops covering it without any separate event.
        for (int s = 0; s < keys.size(); s++) {
            keys.get(s).touched = false; // reset list of active keys
        }

        for (int s = 0; s < activePointers.size(); s++) {
            int idx = keyIndexAt(activePointers.valueAt(s));
            // keyIndexAt gives -1 when a point lies on no key, and several pointers on one key
            // still mark it once.
            if (idx >= 0) keys.get(idx).touched = true;
        }

        // A finger sliding from one key to the next yields onKeyUp for the old key and onKeyDown
        // for the new one in the same pass, in key order. A callback is skipped when its listener
        // is null, but pressed is updated regardless.
        for (int s = 0; s < keys.size(); s++) {
            if (keyDownListener != null && keys.get(s).touched && !keys.get(s).pressed) {
                keyDownListener.onKeyDown(keys.get(s).midiNote);
            } else if (keyUpListener != null && !keys.get(s).touched && keys.get(s).pressed) {
                keyUpListener.onKeyUp(keys.get(s).midiNote);
            }
            keys.get(s).pressed = keys.get(s).touched;
        }

        invalidate();
        return true;
    }

    /**
     * Returns the index of the key under the point, or -1. Key left edges never decrease along the
     * list, since a black key starts inside the white key before it, so the scan can stop at the
     * first key that begins right of x. A black key found on the way is returned at once, because
     * it lies over the white key already recorded.
     */
    protected int keyIndexAt(PointF point) {
        int lastOne = -1;
        // a black key lying over a white one takes precedence
        for (int i = 0, len = keys.size(); i < len && keys.get(i).bounds.left <= point.x; i++) {
            if (keys.get(i).bounds.contains(point.x, point.y)) {
                if (keys.get(i).keyType == Key.TYPE_BLACK) return i;
                lastOne = i;
            }
        }

        return lastOne;
    }

    /**
     * firstNote is the MIDI number of key 0, key i gets firstNote + i, and an index listed in
     * blackKeys makes that key black. Keys still pressed in the old set get onKeyUp first, since
     * their notes vanish with the old list. The new keys are laid out at once using the current
     * content size.
     */
    public void setKeys(int keyCount, Integer[] blackKeys, int firstNote) {
        this.keyCount = keyCount;
        this.blackKeys = blackKeys;
        if (keys != null) {
            for (int s = 0, size = keys.size(); s < size; s++) {
                if (keyUpListener != null && keys.get(s).pressed) keyUpListener.onKeyUp(keys.get(s).midiNote);
            }
        }
        this.keys = new ArrayList<>();
        for (int i = 0; i < this.keyCount; i++) {
            this.keys.add(new Key(firstNote + i, Arrays.asList(this.blackKeys).contains(i) ? Key.TYPE_BLACK : Key.TYPE_WHITE, new RectF()));
        }
        layoutKeys();
        invalidate();
    }

    /**
     * Drops every tracked pointer, hands its point back to the pool, sends onKeyUp for each
     * pressed key and clears both flags on every key.
     */
    public void releaseAll() {
        // Walking from the end keeps the lower indices valid while each entry is removed.
        for (int s = activePointers.size() - 1; s >= 0; s--) {
            pointPool.release(activePointers.valueAt(s));
            activePointers.remove(activePointers.keyAt(s));
        }

        for (int s = 0, size = keys.size(); s < size; s++) {
            if (keyUpListener != null && keys.get(s).pressed) keyUpListener.onKeyUp(keys.get(s).midiNote);
            keys.get(s).pressed = keys.get(s).touched = false;
        }
        invalidate();
    }

    public void setOnKeyDownListener(KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    public void setOnKeyUpListener(KeyUpListener keyUpListener) {
        this.keyUpListener = keyUpListener;
    }

    /**
     * Called with a key's MIDI number when a pointer first covers that key.
     */
    public static interface KeyDownListener {
        void onKeyDown(int midiNote);
    }

    /**
     * Called with a key's MIDI number when no pointer covers that key any longer, and from setKeys
     * and releaseAll for keys still pressed.
     */
    public static interface KeyUpListener {
        void onKeyUp(int midiNote);
    }

    /**
     * pressed is what listeners were last told; touched is what the current pointers cover.
     */
    private static class Key {
        public static final int TYPE_WHITE = 1;
        public static final int TYPE_BLACK = 0;

        protected int midiNote;
        protected int keyType;
        protected RectF bounds;
        protected boolean pressed;
        protected boolean touched;

        public Key(int midiNote, int keyType, RectF bounds) {
            this.midiNote = midiNote;
            this.keyType = keyType;
            this.bounds = bounds;
            this.pressed = false;
            this.touched = false;
        }
    }
}
