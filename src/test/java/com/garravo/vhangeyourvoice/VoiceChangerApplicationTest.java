package com.garravo.vhangeyourvoice;

import android.content.Intent;

import com.garravo.vhangeyourvoice.services.DeleteTempFilesService;
import com.garravo.vhangeyourvoice.utils.IntPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

        assertEquals(44100, VoiceChangerApplication.getRecordingFrequency(app));
        assertEquals(44100, IntPreferences.get(app, "recfr", -1));

        VoiceChangerApplication.saveRecordingFrequency(app, 11025);
        assertEquals(11025, VoiceChangerApplication.getRecordingFrequency(app));
    }

    @Test
    public void fmodIsInitialisedByTheFirstUserAndClosedByTheLast() {
        VoiceChangerApplication app = (VoiceChangerApplication) RuntimeEnvironment.getApplication();

        app.initFmod();
        app.initFmod();
        app.releaseFmod();
        assertEquals(1, ShadowLog.getLogsForTag("FMOD").size());

        app.releaseFmod();
        assertEquals(2, ShadowLog.getLogsForTag("FMOD").size());
        assertEquals("close", ShadowLog.getLogsForTag("FMOD").get(1).msg);
    }
}
