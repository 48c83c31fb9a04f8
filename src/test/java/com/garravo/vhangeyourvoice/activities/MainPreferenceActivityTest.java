/*
 * Robolectric checks of the settings screen's text-to-speech language list. The first test
 * registers two shadow voices and builds the activity. It then fires the engine's init callback by
 * hand and polls until the list is filled. The second test passes an intent extra that drops the
 * preference, then checks that no TextToSpeech engine was created at all.
 */
package com.garravo.vhangeyourvoice.activities;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.garravo.vhangeyourvoice.widgets.preferences.AsyncLoadListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPreferenceActivityTest {

    @Test
    public void languageListHoldsTheSystemEntryAndTheEngineLanguages() throws Exception {
        ShadowTextToSpeech.addVoice(new Voice("en-us", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        ShadowTextToSpeech.addVoice(new Voice("fr-fr", Locale.FRANCE, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        AsyncLoadListPreference preference = (AsyncLoadListPreference) activity.findPreference("tts_lang");
        // Until the engine reports init, the list is neither loaded nor selectable.
        assertFalse(preference.isLoaded());
        assertFalse(preference.isEnabled());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The result may arrive from another thread, so each pass sleeps and then runs pending
        // main-looper tasks. 500 passes of 10 ms cap the wait at about five seconds.
        for (int i = 0; i < 500 && !preference.isLoaded(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }

        assertTrue(preference.isLoaded());
        String[] values = new String[3];
        for (int i = 0; i < 3; i++)
            values[i] = preference.getEntryValues()[i].toString();
        // Entry 0 must stay the fixed system entry. Only entries 1 and 2 are sorted, because the
        // order in which the engine lists its voices is not asserted.
        java.util.Arrays.sort(values, 1, 3);
        assertArrayEquals(new String[]{"system", "en_US", "fr_FR"}, values);
        // The engine used to look up the languages must be shut down once the list is loaded.
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void languageIsHiddenWhenTheCallerSaysSo() {
        Intent intent = new Intent().putExtra("MainPreferenceActivity.extra.showTtsLanguage", false);
        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class, intent).setup().get();

        assertNull(activity.findPreference("tts_lang"));
        // Hiding the preference also means no TextToSpeech instance is made.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
