package com.garravo.vhangeyourvoice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class LameMp3EncoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Encodes a sine of the given length and checks the MP3's first frame header (MPEG-1 layer
     * III, 64 kbps, 44100 Hz, mono) and that its length follows the sound's.
     */
    private long encode(int soundMs, int durationMs) throws Exception {
        File wav = folder.newFile();
        File mp3 = new File(folder.getRoot(), soundMs + ".mp3");
        SineWav.write(wav.getPath(), 44100, soundMs);

        assertEquals(0, LameMp3Encoder.getInstance().convertFile(wav.getPath(), durationMs, mp3.getPath(), 44100));

        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(mp3)) {
            assertEquals(4, in.read(header));
        }
        assertEquals(0xFF, header[0] & 0xFF);
        assertEquals(0xFB, header[1] & 0xFF);
        assertEquals(0x50, header[2] & 0xF0);
        assertEquals(0xC0, header[3] & 0xC0);
        return mp3.length();
    }

    @Test
    public void mp3LengthFollowsTheEncodedDuration() throws Exception {
        // 64 kbps is 8000 bytes a second, give or take the encoder's padding frames.
        long oneSecond = encode(1000, 1000);
        long threeSeconds = encode(3000, 3000);
        assertTrue(oneSecond > 7000 && oneSecond < 10000);
        assertTrue(threeSeconds > 23000 && threeSeconds < 26000);

        // durationMs cuts the encoded part of the file.
        assertEquals(oneSecond, encode(3000, 1000));
    }

    @Test
    public void missingSourceFails() throws Exception {
        File mp3 = new File(folder.getRoot(), "out.mp3");

        assertNotEquals(0, LameMp3Encoder.getInstance().convertFile(new File(folder.getRoot(), "none.wav").getPath(), 1000, mp3.getPath(), 44100));
        assertFalse(mp3.exists());
    }
}
