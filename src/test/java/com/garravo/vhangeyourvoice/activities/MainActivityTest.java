/*
 * Robolectric tests of the main screen. They draw the effect list, record a generated sine through
 * a shadowed AudioRecord, then play it under an effect until the end. They also return an effect
 * as an MP3 in select mode and check that a recycled list row drops its tint.
 */
package com.garravo.vhangeyourvoice.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.garravo.vhangeyourvoice.AppConfig;
import com.garravo.vhangeyourvoice.AppInitializer;
import com.garravo.vhangeyourvoice.Effect;
import com.garravo.vhangeyourvoice.EffectsAdapter;
import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.SineWav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsWithTheFiveEffectsAndDrawsTheScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs any work that setup posted before the view tree is measured.
        shadowOf(getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // Lays out the window at a fixed 480 × 800 and saves the drawing as a PNG under
        // target/screens for inspection.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File dir = new File("target/screens");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "main.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ListView list = (ListView) activity.findViewById(R.id.effectsList);
        assertEquals(5, list.getAdapter().getCount());
        // All five rows must fit on the 800-pixel screen, so each one gets a child view.
        assertEquals(5, list.getChildCount());
    }

    @Test
    public void recordsTheVoiceAndPlaysItUnderAnEffectUntilTheEnd() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The index persists across reads, so consecutive buffers continue one sine wave.
            int index = 0;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++)
                    audioData[offsetInShorts + i] = SineWav.sample(index++, 44100);
                return sizeInShorts;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button record = (Button) activity.findViewById(R.id.recordButton);
        ListView list = (ListView) activity.findViewById(R.id.effectsList);
        Effect effect = AppConfig.effects[1];

        // Pressing play with no recording must leave the effect stopped.
        list.getChildAt(1).findViewById(R.id.playImageButton).performClick();
        assertFalse("nothing plays before a recording", effect.isPlaying());

        record.performClick();
        assertEquals(activity.getString(R.string.stop), record.getText().toString());
        File wav = new File(AppInitializer.recordingPath);
        // The expected length is a 44-byte header plus 2 bytes per sample, assuming 44100 Hz mono
        // over the maximum record time.
        long full = 44 + 2L * 44100 * AppConfig.maxRecordSeconds;
        // The recording thread fills the file on its own; this waits up to about 5 s for the file
        // to reach full size.
        for (int i = 0; i < 500 && wav.length() < full; i++)
            Thread.sleep(10);
        // Advancing the looper by the maximum time lets the timer stop the recording and restore
        // the button label.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(AppConfig.maxRecordSeconds));
        assertEquals(activity.getString(R.string.record), record.getText().toString());
        assertEquals(full, wav.length());

        list.getChildAt(1).findViewById(R.id.playImageButton).performClick();
        assertTrue(effect.isPlaying());
        // The seek maximum is the recording's length in milliseconds.
        assertEquals(AppConfig.maxRecordSeconds * 1000, effect.getMaxValueCurrent());

        // 100 ms of looper time is enough here for the value to reach the end and the playback to
        // stop.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AppConfig.maxRecordSeconds * 1000, effect.getValue());
        assertFalse("the effect stops at the end", effect.isPlaying());
    }

    @Test
    public void selectModeReturnsTheEffectAsAnMp3() throws Exception {
        // Getting the application first sets AppInitializer.recordingPath before the WAV is
        // written there.
        RuntimeEnvironment.getApplication();
        // A 1 s recording at 22050 Hz stands as an existing recording for the screen to encode.
        SineWav.write(AppInitializer.recordingPath, 22050, 1000);
        MainActivityForResult activity = Robolectric.buildActivity(MainActivityForResult.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.effectsList);

        list.getChildAt(0).findViewById(R.id.moreImageButton).performClick();
        // Encoding runs in the background, so this polls for up to about 5 s until the activity
        // finishes.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri mp3 = shadowOf(activity).getResultIntent().getData();
        assertEquals("file", mp3.getScheme());
        try (FileInputStream in = new FileInputStream(mp3.getPath())) {
            assertEquals(0xFF, in.read());
            // 0xFF followed by the top three bits set is the MPEG frame sync that starts an MP3
            // frame.
            assertEquals(0xE0, in.read() & 0xE0);
        }
    }

    @Test
    public void aRecycledRowDropsTheTintOfTheEffectItShowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An effect built with a colour gets a colour filter on its background.
        Effect tinted = new Effect(R.string.effect_dragon, R.drawable.icon_dragon, 0xFF4CAF50);
        EffectsAdapter adapter = new EffectsAdapter(activity, Arrays.asList(tinted, AppConfig.effects[0]));
        ListView parent = new ListView(activity);

        View row = adapter.getView(0, null, parent);
        assertNotNull(((ImageView) row.findViewById(R.id.effect_background)).getColorFilter());
        // Passing the first row back as convertView for an untinted effect must clear the filter
        // the reused row still had.
        assertNull(((ImageView) adapter.getView(1, row, parent).findViewById(R.id.effect_background)).getColorFilter());
    }
}
