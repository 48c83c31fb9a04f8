package com.garravo.vhangeyourvoice.services;

import android.app.IntentService;
import android.content.Intent;

import com.garravo.vhangeyourvoice.AppInitializer;

import java.io.File;

/**
 * Started at app start: deletes the temporary picture and the MP3 files made for sharing, off the
 * UI thread, then stops itself.
 */
public class DeleteTempFilesService extends IntentService {

    public DeleteTempFilesService() {
        super("DeleteTempFilesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new File(AppInitializer.tempImagePath).delete();

        File[] sounds = new File(AppInitializer.soundsPath).listFiles();
        if (sounds != null) {
            for (File sound : sounds)
                sound.delete();
        }
    }
}
