/*
 * Streams microphone audio through native realtime processing while the activity is resumed. On
 * resume it initializes fmod and calls cBegin with 5 ms frames. If that returns false, a thread
 * reads 16-bit mono PCM from an AudioRecord into cUpdate; otherwise pollTask calls cUpdate with no
 * samples on the UI handler. On pause it stops whichever path ran, releases the recorder, calls
 * cEnd and releases fmod.
 */
package com.garravo.vhangeyourvoice.activities;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.WindowManager;

import com.garravo.vhangeyourvoice.AppConfig;
import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.VoiceChangerApplication;
import com.garravo.vhangeyourvoice.activities.base.BaseActivity;

public class RealtimeActivity extends BaseActivity {

    // Librerías nativas

    static {
        System.loadLibrary("fmod");
        System.loadLibrary("fmod_realtime");
    }

    // Controls

    protected Toolbar toolbar;

    /**
     * Recreated in every onResume and released in onPause; its recording state also tells onPause
     * which path ran.
     */
    protected AudioRecord audioRecord;

    protected Handler uiHandler;

    // Datos

    protected boolean active = false;

    protected short[] audioBuffer;
    protected int sampleRate = 48000;
    /**
     * Held around each read and cUpdate on the capture thread and around release in onPause, so
     * the recorder is never released mid-read.
     */
    protected final Object bufferLock = new Object();

    protected AudioManager audioManager;

    protected Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            long start = System.currentTimeMillis();

            processAudio(null, 0);

            if(active) {
                // Keeps a 5 ms period: a pass taking 2 ms waits 3 ms, while one taking 7 ms gives
                // max(0, -2) = 0 and reposts at once.
                int diff = Math.max(0, 5 - (int)(System.currentTimeMillis() - start));
                uiHandler.postDelayed(this, diff);
            }
        }
    };

    // Api

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_realtime);

        // Debug en el nativo

        cSetDebug(AppConfig.debug);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Pantalla permanentemente encendida

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Audio

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        uiHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sized in shorts from getMinBufferSize, and that same length is passed as the recorder's
        // buffer size.
        audioBuffer = new short[AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)];

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBuffer.length);

        if(AppConfig.debug) {
            Log.v("VOICE_CHANGER", "AudioRecord created. Buffer = " + audioBuffer.length);
        }

        // Iniciamos fmod

        ((VoiceChangerApplication)getApplication()).initFmod();

        // Si el procesamiento no se inicia, capturamos el audio con AudioRecord

        if(!startProcessing(sampleRate, 1, false)) {
            audioRecord.startRecording();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Ends once onPause stops the recorder.
                    while(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        synchronized(bufferLock) {
                            int read = audioRecord.read(audioBuffer, 0, audioBuffer.length);

                            processAudio(audioBuffer, read);
                        }
                    }
                }
            }).start();
        } else {
            // Actualizamos el procesamiento periódicamente

            pollTask.run();
        }
    }

    @Override
    protected void onPause() {
        // A recorder still stopped here means the polling path ran, so only its callbacks are
        // removed; otherwise stopping the recorder ends the capture loop.
        if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            uiHandler.removeCallbacks(pollTask);
        } else {
            audioRecord.stop();
        }

        synchronized(bufferLock) {
            audioRecord.release();
        }

        // Paramos el procesamiento de realtime

        stopProcessing();

        // Finalizamos Fmod

         ((VoiceChangerApplication)getApplication()).releaseFmod();

        super.onPause();
    }

    // JNI

    private boolean startProcessing(int sampleRate, int channelCount, boolean recording) {
        if(!active) {
            active = true;
            // active is set before cBegin and stays true even if it returns false, which is what
            // lets the AudioRecord fallback still reach cUpdate.
            return cBegin(5, sampleRate, channelCount, (recording) ? 1 : 0);
        }

        return true;
    }

    private void processAudio(short[] buffer, int length) {
        if(active) {
            cUpdate(buffer, length);
        }
    }

    private void stopProcessing() {
        // Clearing active first also stops pollTask from reposting and makes further cUpdate calls
        // no-ops.
        if(active) {
            active = false;
            cEnd();
        }
    }

    private native boolean cBegin(int frameSizeMS, int sampleRate, int channelCount, int recording);
    private native void cEnd();
    private native void cUpdate(short[] buffer, int length);
    private native void cSetDebug(boolean debugState);
}
