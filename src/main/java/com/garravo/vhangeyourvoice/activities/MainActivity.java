/*
 * Ties the record button, the effect rows and the piano to one recording kept in memory. A
 * recording goes from Recorder into the WAV file at AppInitializer.recordingPath, and
 * loadRecording reads it back into recording and recordingRate, which playback, piano notes and
 * export all use. Effect playback uses one static AudioTrack in track, and playingEffect is
 * updated by progressTask every 100 ms. Each piano key gets its own track, kept in notes under its
 * MIDI note. Timers and callbacks run on the main thread through handler. Export encodes the file
 * to MP3 on a background task and then shares or returns it.
 */
package com.garravo.vhangeyourvoice.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.garravo.android.common.permissions.PermissionManager;
import com.garravo.vhangeyourvoice.AboutDialog;
import com.garravo.vhangeyourvoice.AnalyticsHelper;
import com.garravo.vhangeyourvoice.AppConfig;
import com.garravo.vhangeyourvoice.AppInitializer;
import com.garravo.vhangeyourvoice.ChangelogProvider;
import com.garravo.vhangeyourvoice.Effect;
import com.garravo.vhangeyourvoice.EffectsAdapter;
import com.garravo.vhangeyourvoice.LameMp3Encoder;
import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.Recorder;
import com.garravo.vhangeyourvoice.StoreLinks;
import com.garravo.vhangeyourvoice.VoiceChangerApplication;
import com.garravo.vhangeyourvoice.activities.base.BaseActivity;
import com.garravo.vhangeyourvoice.ads.AdSlot;
import com.garravo.vhangeyourvoice.ads.AdsManager;
import com.garravo.vhangeyourvoice.ads.NativeExpressWrapperAdapter;
import com.garravo.vhangeyourvoice.utils.Changelog;
import com.garravo.vhangeyourvoice.utils.DialogHelper;
import com.garravo.vhangeyourvoice.views.PianoMapView;
import com.garravo.vhangeyourvoice.views.PianoView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The main screen: records the voice, lists the effects that play and share it, and hosts the
 * piano, the ads and the menu. The effect sound is FMOD's work, which is not part of this build:
 * every effect plays the recording as it is, through AudioTrack.
 */
public class MainActivity extends BaseActivity {

    /**
     * Request codes tell onRequestPermissionsResult whether to resume recording or open the
     * realtime screen after the grant.
     */
    protected static final int REQUEST_RECORD_PERMISSION = 1;
    protected static final int REQUEST_REALTIME_PERMISSION = 2;
    protected static final int REQUEST_INVITE = 3;
    /**
     * Must match the header size Recorder writes, so that the samples are read from the right
     * offset.
     */
    protected static final int WAV_HEADER_BYTES = 44;
    protected static final int PROGRESS_INTERVAL_MS = 100;

    protected Button recordButton;
    protected ListView effectsList;
    protected EffectsAdapter effectsAdapter;
    protected NativeExpressWrapperAdapter<EffectsAdapter> wrapperAdapter;
    protected View pianoPanel;
    protected PianoMapView pianoMapView;
    protected PianoView pianoView;
    protected AdsManager adsManager;
    protected Handler handler = new Handler();

    /**
     * Non-null only while a recording is running; the record button and onPause use this to decide
     * whether to stop.
     */
    protected Recorder recorder;
    /**
     * The recording's 16-bit mono PCM samples, or null when there is none yet.
     */
    protected byte[] recording;
    /**
     * Read from bytes 24 to 27 of the WAV header; all frame and millisecond conversions divide or
     * multiply by it.
     */
    protected int recordingRate;
    protected AudioTrack track;
    protected Effect playingEffect;
    /**
     * One track per key held down, keyed by MIDI note, so releasing a key stops only its own
     * sound.
     */
    protected SparseArray<AudioTrack> notes = new SparseArray<>();
    /**
     * Limits the record-first toast to once per screen, however many keys are pressed without a
     * recording.
     */
    protected boolean recordFirstShown = false;

    /**
     * Posted for the maximum length when recording starts, so the button and file are finished
     * even if the user never presses stop.
     */
    protected Runnable stopRecordingTask = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    /**
     * Refreshes the playing effect's position until the end of the sound, then stops it.
     */
    protected Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playingEffect == null)
                return;

            // With mono 16-bit audio, one frame is one 2-byte sample, so recording.length / 2 is
            // the total frame count the head is compared with.
            int frames = track.getPlaybackHeadPosition();
            // Capped at the effect's maximum so that rounding cannot push the slider past its end.
            playingEffect.setValue(Math.min(playingEffect.getMaxValueCurrent(), framesToMs(frames)));
            effectsAdapter.notifyDataSetChanged();

            if (frames >= recording.length / 2)
                stopPlaying();
            else
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        recordButton = (Button) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles: a running recorder is stopped; otherwise recording
                // starts once the permission is granted, or later from the permission result.
                if (recorder != null)
                    stopRecording();
                else if (checkRecordPermission(REQUEST_RECORD_PERMISSION))
                    startRecording();
            }
        });

        effectsAdapter = new EffectsAdapter(this, Arrays.asList(AppConfig.effects));
        // MainActivityForResult is this screen started by another app to pick a sound.
        effectsAdapter.setSelectMode(this instanceof MainActivityForResult);
        effectsAdapter.setPlayListener(new EffectsAdapter.OnEffectActionListener() {
            @Override
            public void onEffectAction(Effect effect) {
                play(effect);
            }
        });
        effectsAdapter.setStopListener(new EffectsAdapter.OnEffectActionListener() {
            @Override
            public void onEffectAction(Effect effect) {
                stopPlaying();
            }
        });
        effectsAdapter.setProgressListener(new EffectsAdapter.OnEffectSeekListener() {
            @Override
            public void onEffectProgress(Effect effect) {
                // Seeks only the effect that is playing, converting milliseconds to frames: 1500
                // ms at 44100 Hz is frame 66150. The long cast keeps value times rate from
                // overflowing an int.
                if (effect == playingEffect) {
                    // The head is moved while paused, then playback resumes from the new frame.
                    track.pause();
                    track.setPlaybackHeadPosition((int) ((long) effect.getValue() * recordingRate / 1000));
                    track.play();
                }
            }
        });
        effectsAdapter.setMoreListener(new EffectsAdapter.OnEffectActionListener() {
            @Override
            public void onEffectAction(final Effect effect) {
                // Export needs the samples' length and rate, so nothing is exported before a
                // recording exists.
                if (recording == null) {
                    Toast.makeText(MainActivity.this, R.string.record_first, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The interstitial runs first and the export follows in its callback.
                adsManager.showInterstitialThen(new Runnable() {
                    @Override
                    public void run() {
                        exportSound(effect);
                    }
                });
            }
        });

        effectsList = (ListView) findViewById(R.id.effectsList);
        wrapperAdapter = new NativeExpressWrapperAdapter<>(this, effectsAdapter);
        effectsList.setAdapter(wrapperAdapter);

        adsManager = new AdsManager();
        adsManager.setActivityId(this);
        adsManager.setBannerHolder(new AdSlot(R.layout.ad_banner, (ViewGroup) findViewById(R.id.adContainer), findViewById(R.id.adLoadingView)));

        pianoPanel = findViewById(R.id.pianoPanel);
        pianoMapView = (PianoMapView) findViewById(R.id.pianoMapView);
        pianoView = (PianoView) findViewById(R.id.pianoView);
        // Changing the visible range on the map re-lays the piano's keys.
        pianoMapView.setOnTouchEvent(new PianoMapView.SelectionListener() {
            @Override
            public void onSelectionChanged(PianoMapView.Selection selection) {
                setPianoKeys(selection);
            }
        });
        pianoView.setOnKeyDownListener(new PianoView.KeyDownListener() {
            @Override
            public void onKeyDown(int midiNote) {
                playNote(midiNote);
            }
        });
        pianoView.setOnKeyUpListener(new PianoView.KeyUpListener() {
            @Override
            public void onKeyUp(int midiNote) {
                stopNote(midiNote);
            }
        });
        // Lays out the piano for the map's current selection before any change arrives.
        setPianoKeys(pianoMapView.getSelectionKeys());

        // Picks up a recording left by an earlier run, so effects can play without recording
        // again.
        loadRecording();

        Changelog.show(this, new ChangelogProvider());
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends a running recording (finishing its file), any effect playback
        // and every held piano note.
        adsManager.onPause();
        if (recorder != null)
            stopRecording();
        stopPlaying();
        pianoView.releaseAll();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adsManager.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adsManager.onConfigurationChanged(newConfig);
        // The wrapper adapter gets the list view so that it can lay out its ads again for the new
        // configuration.
        wrapperAdapter.onConfigurationChanged(newConfig, effectsList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_piano:
                // Hiding the piano releases all keys first, so no note keeps sounding behind the
                // hidden panel.
                if (pianoPanel.getVisibility() == View.VISIBLE) {
                    pianoView.releaseAll();
                    pianoPanel.setVisibility(View.GONE);
                } else {
                    pianoPanel.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.menu_realtime:
                if (checkRecordPermission(REQUEST_REALTIME_PERMISSION))
                    startActivity(new Intent(this, RealtimeActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, MainPreferenceActivity.class));
                return true;
            case R.id.menu_invite:
                VoiceChangerApplication.getInstance().showInviteDialog(this, REQUEST_INVITE);
                return true;
            case R.id.menu_rate:
                // Opens the first store link, and falls back to the second when no app can handle
                // the first.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.urls[0])));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.urls[1])));
                }
                return true;
            case R.id.menu_contact:
                VoiceChangerApplication.getInstance().contactUs(this);
                return true;
            case R.id.menu_about:
                AboutDialog.showAbout(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * True when RECORD_AUDIO is granted; else asks for it, and the request's result goes on.
     */
    protected boolean checkRecordPermission(int requestCode) {
        if (PermissionManager.hasPermission(this, Manifest.permission.RECORD_AUDIO))
            return true;

        // Below API 23 the permission is granted at install, so only newer systems get here.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty result (the request was cancelled) leaves things as they are; a
        // grant resumes the action that asked for it.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;

        if (requestCode == REQUEST_RECORD_PERMISSION)
            startRecording();
        else if (requestCode == REQUEST_REALTIME_PERMISSION)
            startActivity(new Intent(this, RealtimeActivity.class));
    }

    // Recording

    protected void startRecording() {
        // Stops any effect before recording, since the new recording replaces the samples being
        // played.
        stopPlaying();

        // Uses the rate from the settings, not the fallback list, so recording fails with a toast
        // when the device rejects that rate.
        recorder = Recorder.create(false, VoiceChangerApplication.getRecordingFrequency(this));
        recorder.start(AppInitializer.recordingPath);

        // Only a recorder that reached RECORDING is kept, so recorder stays null whenever
        // recording did not start.
        if (recorder.getState() != Recorder.RecorderState.RECORDING) {
            recorder.release();
            recorder = null;
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }

        recordButton.setText(R.string.stop);
        handler.postDelayed(stopRecordingTask, AppConfig.maxRecordSeconds * 1000);
    }

    protected void stopRecording() {
        // Cancels the max-length timer so that it cannot call stopRecording again after recorder
        // has become null.
        handler.removeCallbacks(stopRecordingTask);
        // release finishes the WAV header before loadRecording reads the file back.
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.record);
        loadRecording();
    }

    /**
     * Reads the samples and the rate of the recording file, if there is one with sound.
     */
    protected void loadRecording() {
        // Cleared first, so a missing or unreadable file leaves no recording rather than the
        // previous one.
        recording = null;

        try (RandomAccessFile file = new RandomAccessFile(AppInitializer.recordingPath, "r")) {
            byte[] header = new byte[WAV_HEADER_BYTES];
            // Everything after the header counts as samples. Math.max keeps a file shorter than 44
            // bytes from giving a negative size; such a file then fails in readFully, which leaves
            // recording null.
            byte[] samples = new byte[(int) Math.max(0, file.length() - WAV_HEADER_BYTES)];
            file.readFully(header);
            file.readFully(samples);

            // Little-endian int at offset 24, the sample rate field Recorder writes; the masks
            // stop sign extension of each byte.
            recordingRate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
            // At least one 2-byte sample is needed; a header-only file counts as no recording.
            if (samples.length >= 2)
                recording = samples;
        } catch (IOException e) {
            // No recording yet.
        }
    }

    // Playback

    /**
     * The length in milliseconds of that many frames of the recording.
     */
    protected int framesToMs(long frames) {
        // The long product avoids int overflow: 88200 frames at 44100 Hz gives 2000 ms.
        return (int) (frames * 1000 / recordingRate);
    }

    /**
     * A track that plays the whole recording at the given rate.
     */
    @SuppressWarnings("deprecation")
    protected AudioTrack createTrack(int playbackRate) {
        // A static track holds the whole recording, so its buffer is exactly recording.length
        // bytes, written once.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, recordingRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, recording.length, AudioTrack.MODE_STATIC);
        audioTrack.write(recording, 0, recording.length);
        // A playback rate equal to recordingRate plays the sound as recorded; a higher rate raises
        // its pitch and shortens it.
        audioTrack.setPlaybackRate(playbackRate);
        return audioTrack;
    }

    protected void play(Effect effect) {
        if (recording == null) {
            Toast.makeText(this, R.string.record_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only one effect plays at a time; the previous track and effect are ended first.
        stopPlaying();

        effect.start();
        // The slider's range is the recording's length in milliseconds.
        effect.setMaxValue(framesToMs(recording.length / 2));
        playingEffect = effect;

        track = createTrack(recordingRate);
        track.play();

        effectsAdapter.notifyDataSetChanged();
        handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
    }

    protected void stopPlaying() {
        // Removes the pending progress update first, so it cannot run against the track that is
        // about to be released.
        handler.removeCallbacks(progressTask);

        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }

        if (playingEffect != null) {
            playingEffect.stop();
            playingEffect = null;
            effectsAdapter.notifyDataSetChanged();
        }
    }

    // Sharing and selecting

    /**
     * Encodes the recording to an MP3 file; then shares it, or in select mode returns it to the
     * calling app.
     */
    protected void exportSound(final Effect effect) {
        // The file is named after the effect's title resource, so each effect reuses one MP3 file,
        // overwritten on each export.
        final File mp3 = new File(AppInitializer.soundsPath, getResources().getResourceEntryName(effect.getTitleRes()) + ".mp3");
        // Values taken on the main thread before the background task starts, so the encoder gets a
        // fixed duration and rate.
        final int durationMs = framesToMs(recording.length / 2);
        final int sampleRate = recordingRate;
        final ProgressDialog dialog = DialogHelper.createProgressDialog(this, null, getString(R.string.loading) + "...", true);

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return LameMp3Encoder.getInstance().convertFile(AppInitializer.recordingPath, durationMs, mp3.getPath(), sampleRate);
            }

            @Override
            protected void onPostExecute(Integer result) {
                dialog.dismiss();

                // A non-zero encoder result is treated as failure; zero goes on to select mode or
                // sharing.
                if (result != 0) {
                    DialogHelper.createMessageDialog(MainActivity.this, null, R.string.error).show();
                } else if (effectsAdapter.selectMode) {
                    // In select mode the file's Uri is handed back to the calling app and the
                    // screen closes.
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
                    finish();
                } else {
                    AnalyticsHelper.logShare("audio", getResources().getResourceEntryName(effect.getTitleRes()));

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/mpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mp3));
                    startActivity(Intent.createChooser(intent, getString(R.string.share_sound)));
                }
            }
        }.execute();
    }

    // Piano

    protected void setPianoKeys(PianoMapView.Selection selection) {
        // Position 0 of the 88-key map is A0, MIDI note 21.
        pianoView.setKeys(selection.keyCount, selection.blackIndices.toArray(new Integer[0]), 21 + selection.firstIndex);
    }

    /**
     * Plays the recording pitched to the note: note 60 plays it as recorded, each semitone
     * multiplies the rate by 2^(1/12).
     */
    protected void playNote(int midiNote) {
        // Map index 0 is MIDI note 21, so subtracting 21 gives the key's position on the map.
        pianoMapView.setKeyPressed(midiNote - 21, true);

        if (recording == null) {
            if (!recordFirstShown) {
                recordFirstShown = true;
                Toast.makeText(this, R.string.record_first, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Each semitone scales the rate by 2^(1/12): at 44100 Hz note 72 plays at 88200 and note
        // 48 at 22050.
        AudioTrack note = createTrack((int) Math.round(recordingRate * Math.pow(2, (midiNote - 60) / 12.0)));
        note.play();
        notes.put(midiNote, note);
    }

    protected void stopNote(int midiNote) {
        pianoMapView.setKeyPressed(midiNote - 21, false);

        // A key pressed with no recording never got a track, so only keys that have one stop and
        // release it.
        AudioTrack note = notes.get(midiNote);
        if (note != null) {
            note.stop();
            note.release();
            notes.remove(midiNote);
        }
    }
}
