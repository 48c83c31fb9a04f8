/*
 * Captures the microphone into a file in one of two modes picked at creation. The create methods
 * leave a recorder INITIALIZING only when its backend is ready, otherwise ERROR; start then moves
 * it to RECORDING, stop to STOPPED, and release stops it before freeing the backend. In WAV mode,
 * start writes a placeholder header and a background thread appends samples. stop halts the
 * capture and joins that thread, and only then rewrites the header with the final data length. The
 * thread and stop share the file and dataBytes.
 */
package com.garravo.vhangeyourvoice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone to a file: uncompressed, a 16-bit mono PCM WAV file through AudioRecord
 * at the first rate that initialises; compressed, an AAC file through MediaRecorder. A recording
 * ends at stop() or after AppConfig.maxRecordSeconds.
 */
public class Recorder {

    /**
     * RECORDING follows a successful start, STOPPED a successful stop, and ERROR any failed
     * creation, start or stop.
     */
    public enum RecorderState {
        /** Set up, ready to start. */
        INITIALIZING,
        RECORDING,
        STOPPED,
        ERROR
    }

    /**
     * Tried in this order, so the highest rate the device accepts wins.
     */
    private static final int[] SAMPLE_RATES = {44100, 22050, 11025, 8000};
    private static final int WAV_HEADER_BYTES = 44;

    /**
     * Starts as ERROR, so a recorder whose setup fails at any step stays unusable; start and stop
     * both check the state first.
     */
    private RecorderState state = RecorderState.ERROR;
    private int sampleRate;
    private AudioRecord audioRecord;
    private MediaRecorder mediaRecorder;
    private short[] buffer;
    private RandomAccessFile file;
    private Thread thread;
    /**
     * Bytes of sample data after the header. The recording thread adds to it, and stop puts it
     * into the header once the thread has ended.
     */
    private int dataBytes;

    /**
     * A recorder at the first of 44100, 22050, 11025 and 8000 Hz that initialises; in the error
     * state when none does.
     */
    public static Recorder create(boolean compressed) {
        Recorder recorder = null;

        // Keeps only the last one tried, so when no rate works the 8000 Hz recorder comes back in
        // ERROR. In compressed mode the first try always succeeds, so the rate is 44100.
        for (int rate : SAMPLE_RATES) {
            recorder = create(compressed, rate);
            if (recorder.getState() == RecorderState.INITIALIZING)
                break;
        }

        return recorder;
    }

    public static Recorder create(boolean compressed, int sampleRate) {
        Recorder recorder = new Recorder();
        recorder.sampleRate = sampleRate;

        // The compressed path only stores the rate here; MediaRecorder is configured in start.
        if (compressed) {
            recorder.mediaRecorder = new MediaRecorder();
            recorder.state = RecorderState.INITIALIZING;
            return recorder;
        }

        // The size is in bytes; zero or a negative error code means this rate and format cannot be
        // captured, and the recorder stays in ERROR.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0)
            return recorder;

        try {
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.audioRecord = audioRecord;
                // Two bytes per 16-bit sample, so for example a 3584-byte minimum gives a
                // 1792-sample buffer.
                recorder.buffer = new short[bufferSize / 2];
                recorder.state = RecorderState.INITIALIZING;
            } else {
                audioRecord.release();
            }
        } catch (IllegalArgumentException e) {
            Log.w("VOICE_CHANGER", "Recorder -> " + sampleRate + " Hz not supported", e);
        }

        return recorder;
    }

    public RecorderState getState() {
        return state;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Starts recording into the file at path; the state tells whether it started.
     */
    public void start(String path) {
        // Start is a no-op unless INITIALIZING, so each recorder records at most once.
        if (state != RecorderState.INITIALIZING)
            return;

        try {
            if (mediaRecorder != null) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioSamplingRate(sampleRate);
                mediaRecorder.setMaxDuration(AppConfig.maxRecordSeconds * 1000);
                mediaRecorder.setOutputFile(path);
                mediaRecorder.prepare();
                mediaRecorder.start();
            } else {
                file = new RandomAccessFile(path, "rw");
                // Truncates any earlier recording at this path, so no old samples remain past the
                // new data.
                file.setLength(0);
                dataBytes = 0;
                // Writes the header with dataBytes at 0 and leaves the file pointer at byte 44,
                // where the samples begin.
                writeWavHeader();
                audioRecord.startRecording();
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        writeSamples();
                    }
                });
                thread.start();
            }
            state = RecorderState.RECORDING;
        } catch (IOException | RuntimeException e) {
            Log.e("VOICE_CHANGER", "Recorder -> could not start", e);
            state = RecorderState.ERROR;
        }
    }

    /**
     * Stops the recording and completes the file.
     */
    public void stop() {
        // Only a running recording is stopped, which makes repeated calls, and the call from
        // release, harmless.
        if (state != RecorderState.RECORDING)
            return;

        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            } else {
                // Stopping the capture ends the thread's loop. The join makes sure the thread has
                // written its last bytes and dataBytes is final before the header is rewritten and
                // the file closed.
                audioRecord.stop();
                thread.join();
                writeWavHeader();
                file.close();
            }
            state = RecorderState.STOPPED;
        } catch (IOException | InterruptedException | RuntimeException e) {
            Log.e("VOICE_CHANGER", "Recorder -> could not stop", e);
            state = RecorderState.ERROR;
        }
    }

    /**
     * Stops first, so a running WAV recording gets its final header before the backends are freed.
     */
    public void release() {
        stop();
        if (audioRecord != null)
            audioRecord.release();
        if (mediaRecorder != null)
            mediaRecorder.release();
    }

    /**
     * Runs on the recording thread: appends the samples read, little-endian, until the recording
     * stops or reaches the maximum length.
     */
    private void writeSamples() {
        // Two bytes per mono sample each second; for example, 10 seconds at 44100 Hz caps the data
        // at 882000 bytes.
        int maxBytes = AppConfig.maxRecordSeconds * sampleRate * 2;
        byte[] bytes = new byte[buffer.length * 2];

        try {
            // Ends when stop halts the capture, when the cap is reached, or when read returns an
            // error code.
            while (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && dataBytes < maxBytes) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0)
                    break;

                // Keeps only the samples that fit under the cap: with 1000 bytes left and 1792
                // samples read, only 500 samples are written.
                read = Math.min(read, (maxBytes - dataBytes) / 2);
                for (int i = 0; i < read; i++) {
                    // Little-endian, as WAV requires: the low byte first, then the high byte.
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                }
                file.write(bytes, 0, read * 2);
                dataBytes += read * 2;
            }
        } catch (IOException e) {
            Log.e("VOICE_CHANGER", "Recorder -> could not write", e);
        }
    }

    private void writeWavHeader() throws IOException {
        byte[] header = new byte[WAV_HEADER_BYTES];
        putText(header, 0, "RIFF");
        // The RIFF size counts everything after its own eight bytes: 36 header bytes plus the
        // data, so 88200 data bytes give 88236.
        putInt(header, 4, 36 + dataBytes);
        putText(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        // Each int packs two 16-bit fields, the low one first: audio format 1 and 1 channel here,
        // and block align 2 with 16 bits per sample below.
        putInt(header, 20, 1 | (1 << 16)); // PCM, mono
        putInt(header, 24, sampleRate);
        // The byte rate is sampleRate times 2 bytes per frame, for example 88200 at 44100 Hz.
        putInt(header, 28, sampleRate * 2);
        putInt(header, 32, 2 | (16 << 16)); // block align, bits per sample
        putText(header, 36, "data");
        putInt(header, 40, dataBytes);

        // Writes the header at the start, then goes back to the end so that later sample writes
        // append after the data instead of overwriting the header.
        file.seek(0);
        file.write(header);
        file.seek(file.length());
    }

    private static void putText(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++)
            target[offset + i] = (byte) text.charAt(i);
    }

    private static void putInt(byte[] target, int offset, int value) {
        // Little-endian, for example 44100 (0xAC44) becomes the bytes 44 AC 00 00.
        for (int i = 0; i < 4; i++)
            target[offset + i] = (byte) (value >> (8 * i));
    }
}
