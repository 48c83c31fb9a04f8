/*
 * Robolectric check that the piano map and the keyboard stay in step in MainActivity. The test
 * lays the window out at a fixed size and drags across the map to choose a range of keys. It reads
 * the resulting Selection back and touches the keyboard's outermost white keys. It then checks the
 * sounding notes in activity.notes and the pressed marks on the map, through down, up, a second
 * pointer and a cancel.
 */
package com.garravo.vhangeyourvoice.activities;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.garravo.vhangeyourvoice.AppInitializer;
import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.SineWav;
import com.garravo.vhangeyourvoice.views.PianoMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PianoTest {

    /**
     * Reads, by reflection, the pressed flag of the key at index in the map's keys list. It throws
     * NoSuchFieldException if either field is renamed.
     */
    private static boolean markedOnMap(PianoMapView map, int index) throws Exception {
        Field keys = PianoMapView.class.getDeclaredField("keys");
        keys.setAccessible(true);
        Object key = ((List<?>) keys.get(map)).get(index);
        Field pressed = key.getClass().getDeclaredField("pressed");
        pressed.setAccessible(true);
        return pressed.getBoolean(key);
    }

    /**
     * Sends a single-pointer event whose down time and event time are both now, with no meta
     * state.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Builds a two-pointer touchscreen event with pointer ids 0 and 1 at x0 and x1 on the same y.
     * Id 0 is the PointerProperties default.
     */
    private static void touchTwo(View view, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = x0;
        coords[1].x = x1;
        coords[0].y = coords[1].y = y;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void mapSelectionSetsTheKeyboardWhoseKeysPlayAndMarkTheirNotes() throws Exception {
        RuntimeEnvironment.getApplication();
        // A sine wave file is put at AppInitializer.recordingPath before the activity is built.
        SineWav.write(AppInitializer.recordingPath, 22050, 500);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_piano);
        View root = activity.getWindow().getDecorView();
        // Views have no size until they are measured and laid out, and every touch below depends
        // on real widths, so the window is laid out at 520 by 800 pixels by hand.
        root.measure(View.MeasureSpec.makeMeasureSpec(520, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 520, 800);
        PianoMapView map = activity.pianoMapView;

        // Dragging from x 100 to 305 near the top of the map chooses a range. The test then reads
        // the Selection instead of assuming which keys it covers.
        touch(map, MotionEvent.ACTION_DOWN, 100, 10);
        touch(map, MotionEvent.ACTION_MOVE, 305, 10);
        PianoMapView.Selection selection = map.getSelectionKeys();
        // firstWhite and lastWhite are the offsets, within the selection, of its first and last
        // keys that are not in blackIndices.
        int firstWhite = 0;
        while (selection.blackIndices.contains(firstWhite))
            firstWhite++;
        int lastWhite = selection.keyCount - 1;
        while (selection.blackIndices.contains(lastWhite))
            lastWhite--;
        // The assertions require that the key at map index i plays note 21 + i.
        int firstNote = 21 + selection.firstIndex;

        // The keyboard shows the window's 11 white keys across its width.
        float white = activity.pianoView.getWidth() / 11f;
        // Touches land 5 px above the bottom edge. The first one is at the centre of the leftmost
        // white key: for a 440 px keyboard, white is 40 and x is 20.
        float bottom = activity.pianoView.getHeight() - 5;
        touch(activity.pianoView, MotionEvent.ACTION_DOWN, white / 2, bottom);
        // keyAt(0) is the only sounding note. The map must mark the same key, at
        // selection.firstIndex + firstWhite.
        assertEquals(firstNote + firstWhite, activity.notes.keyAt(0));
        assertTrue(markedOnMap(map, selection.firstIndex + firstWhite));

        // Lifting the finger must empty notes and clear the mark on the map.
        touch(activity.pianoView, MotionEvent.ACTION_UP, white / 2, bottom);
        assertEquals(0, activity.notes.size());
        assertFalse(markedOnMap(map, selection.firstIndex + firstWhite));

        // The centre of the rightmost white key must play the selection's last white note.
        touch(activity.pianoView, MotionEvent.ACTION_DOWN, activity.pianoView.getWidth() - white / 2, bottom);
        assertEquals(firstNote + lastWhite, activity.notes.keyAt(0));

        // A second finger joins, then the system cancels the gesture: both notes stop.
        touchTwo(activity.pianoView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), activity.pianoView.getWidth() - white / 2, white / 2, bottom);
        assertEquals(2, activity.notes.size());
        touchTwo(activity.pianoView, MotionEvent.ACTION_CANCEL, activity.pianoView.getWidth() - white / 2, white / 2, bottom);
        assertEquals(0, activity.notes.size());
    }
}
