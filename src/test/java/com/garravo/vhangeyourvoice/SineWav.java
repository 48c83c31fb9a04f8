/*
 * Writes WAV test input for the encoder and screen tests.
 */
package com.garravo.vhangeyourvoice;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Test data: a 16-bit mono PCM WAV file holding a 440 Hz sine.
 */
public class SineWav {

    public static short sample(int index, int rate) {
        // The amplitude of 10000 stays below the 16-bit limit of 32767, so no sample clips.
        return (short) (10000 * Math.sin(2 * Math.PI * 440 * index / rate));
    }

    public static void write(String path, int rate, int milliseconds) throws IOException {
        // The long cast avoids int overflow for long clips. 44100 Hz and 1000 ms give 44100
        // samples and a file of 44 + 88200 bytes.
        int samples = (int) ((long) rate * milliseconds / 1000);
        ByteBuffer data = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte PCM header: RIFF size is 36 plus the data, then the fmt chunk, mono,
        // byte rate of 2 × rate, block align 2, 16 bits.
        data.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++)
            data.putShort(sample(i, rate));

        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data.array());
        }
    }
}
