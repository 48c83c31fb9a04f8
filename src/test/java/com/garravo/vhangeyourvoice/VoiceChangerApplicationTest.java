/*
 * Robolectric tests of the application's start-up: its paths, its first started service and the
 * recording-frequency preference under "recfr". The last test checks that the FMOD init and
 * release calls are counted.
 */
package com.garravo.vhangeyourvoice;

import android.content.Intent;
import android.media.AudioRecord;

import com.garravo.vhangeyourvoice.services.DeleteTempFilesService;
import com.garravo.vhangeyourvoice.utils.IntPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceChangerApplicationTest {

    @Test
    public void startSetsThePathsAndStartsTheCleanUp() {
        // Getting the application runs its start-up, which creates the directories and queues the
        // cleanup service checked below.
        VoiceChangerApplication app = (VoiceChangerApplication) RuntimeEnvironment.getApplication();

        assertTrue(new File(AppInitializer.imagePath).getParentFile().isDirectory());
        assertTrue(new File(AppInitializer.soundsPath).isDirectory());
        assertNotNull(app.getAnalytics());
        assertNotNull(LocaleLabels.getReferralCode(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DeleteTempFilesService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recordingFrequencyIsProbedOnceThenReadFromThePreferences() {
        VoiceChangerApplication app = (VoiceChangerApplication) RuntimeEnvironment.getApplication();

        // The first call probes the device and stores the result, so later calls read the
        // preference.
        assertEquals(44100, VoiceChangerApplication.getRecordingFrequency(app));
        assertEquals(44100, IntPreferences.get(app, "recfr", -1));

        // A saved value replaces the probed one.
        VoiceChangerApplication.saveRecordingFrequency(app, 11025);
        assertEquals(11025, VoiceChangerApplication.getRecordingFrequency(app));
    }

    /**
     * Every buffer-size query returns ERROR_BAD_VALUE, so no sample rate looks supported.
     */
    @Implements(AudioRecord.class)
    public static class ShadowAudioRecordWithoutMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @Test
    @Config(shadows = ShadowAudioRecordWithoutMicrophone.class)
    public void recordingFrequencyFallbackIsNotStored() {
        VoiceChangerApplication app = (VoiceChangerApplication) RuntimeEnvironment.getApplication();

        // The fallback of 44100 is returned but not stored, so a later call probes again.
        assertEquals(44100, VoiceChangerApplication.getRecordingFrequency(app));
        assertEquals(-1, IntPreferences.get(app, "recfr", -1));
    }

    @Test
    public void fmodIsInitialisedByTheFirstUserAndClosedByTheLast() {
        VoiceChangerApplication app = (VoiceChangerApplication) RuntimeEnvironment.getApplication();

        // Two inits and one release leave a single FMOD log entry: only the first init logs, and
        // the first release does nothing visible.
        app.initFmod();
        app.initFmod();
        app.releaseFmod();
        assertEquals(1, ShadowLog.getLogsForTag("FMOD").size());

        app.releaseFmod();
        // The last release adds the "close" entry.
        assertEquals(2, ShadowLog.getLogsForTag("FMOD").size());
        assertEquals("close", ShadowLog.getLogsForTag("FMOD").get(1).msg);
    }
}
