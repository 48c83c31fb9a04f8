package com.garravo.vhangeyourvoice;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A connection to a text-to-speech engine, over android.speech.tts.TextToSpeech.
 */
public class SpeechSynthesizer {

    public interface LoaderListener {
        /**
         * The engine is up; status is the engine's init status.
         */
        void onReady(SpeechSynthesizer synthesizer, int status);

        void onDisconnected(SpeechSynthesizer synthesizer);

        /**
         * The engine failed to start; status is the engine's init status.
         */
        void onError(SpeechSynthesizer synthesizer, int status);
    }

    protected TextToSpeech tts;
    protected LoaderListener listener;

    /**
     * Connects to the engine, the default one when engine is null. The listener hears when it is
     * ready or failed.
     */
    public void connect(Context context, String engine, LoaderListener loaderListener) {
        listener = loaderListener;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS)
                    listener.onReady(SpeechSynthesizer.this, status);
                else
                    listener.onError(SpeechSynthesizer.this, status);
            }
        }, engine);
    }

    /**
     * The engine's languages, from its voices; empty when it has none.
     */
    public List<Locale> getAvailableLocales() {
        List<Locale> locales = new ArrayList<>();
        Set<Voice> voices = tts.getVoices();

        if (voices != null) {
            for (Voice voice : voices) {
                if (!locales.contains(voice.getLocale()))
                    locales.add(voice.getLocale());
            }
        }

        return locales;
    }

    public void stop() {
        tts.stop();
    }

    /**
     * Shuts the engine down; the listener hears that it is disconnected.
     */
    public void release() {
        tts.shutdown();
        listener.onDisconnected(this);
    }
}
