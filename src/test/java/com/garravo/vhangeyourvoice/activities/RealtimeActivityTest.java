/*
 * Drives RealtimeActivity through setup and pause. Robolectric's AudioRecord shadow reads from a
 * fake microphone that counts the shorts it hands out. After setup the test waits for the first
 * read, then checks that the activity is active and recording. After pause it checks that
 * recording stopped and the active flag cleared. It also checks that the FMOD log holds exactly
 * two entries, the second being close.
 */
package com.garravo.vhangeyourvoice.activities;

import android.Manifest;
import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealtimeActivityTest {

    @Test
    public void microphoneFeedsTheNativeSideWhileResumed() throws Exception {
        // The count is an AtomicLong because the reads happen off the test thread, which only
        // sleeps while the count rises.
        final AtomicLong samplesRead = new AtomicLong();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // A microphone delivers its samples in real time.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupted read returns zero samples instead of throwing.
                    return 0;
                }
                samplesRead.addAndGet(sizeInShorts);
                return sizeInShorts;
            }
        });
        // RECORD_AUDIO is granted before setup, so the permission is already held when the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ActivityController<RealtimeActivity> controller = Robolectric.buildActivity(RealtimeActivity.class).setup();
        RealtimeActivity activity = controller.get();
        // Polls for up to 500 times 10 ms, about five seconds, until the first read arrives.
        for (int i = 0; i < 500 && samplesRead.get() == 0; i++)
            Thread.sleep(10);
        assertTrue(samplesRead.get() > 0);
        assertTrue(activity.active);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, activity.audioRecord.getRecordingState());

        controller.pause();

        assertEquals(AudioRecord.RECORDSTATE_STOPPED, activity.audioRecord.getRecordingState());
        assertFalse(activity.active);
        // Exactly one FMOD entry must come before pause, and pause must add close as the second.
        assertEquals(2, ShadowLog.getLogsForTag("FMOD").size());
        assertEquals("close", ShadowLog.getLogsForTag("FMOD").get(1).msg);
    }
}

