/*
 * Creates the temp picture, a shared sound in soundsPath and the picture at imagePath. It then
 * calls onHandleIntent directly with a null intent and checks that only the first two files were
 * deleted.
 */
package com.garravo.vhangeyourvoice.services;

import com.garravo.vhangeyourvoice.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeleteTempFilesServiceTest {

    @Test
    public void deletesTheTempPictureAndTheSharedSoundsButKeepsThePicture() throws Exception {
        RuntimeEnvironment.getApplication();
        File temp = new File(AppInitializer.tempImagePath);
        File sound = new File(AppInitializer.soundsPath, "effect_fly.mp3");
        File image = new File(AppInitializer.imagePath);
        // None of the three files may exist beforehand, or createNewFile returns false and the
        // test fails here.
        assertTrue(temp.createNewFile() && sound.createNewFile() && image.createNewFile());

        new DeleteTempFilesService().onHandleIntent(null);

        assertFalse(temp.exists());
        assertFalse(sound.exists());
        assertTrue(image.exists());
    }
}
