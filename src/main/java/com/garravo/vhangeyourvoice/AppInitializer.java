package com.garravo.vhangeyourvoice;

import android.content.Context;

import java.io.File;

/**
 * Sets the paths of the files the app keeps in its own storage, making their folders.
 */
public class AppInitializer {

    /**
     * The chosen picture (a JPEG).
     */
    public static String imagePath;
    /**
     * The camera's or a download's temporary picture.
     */
    public static String tempImagePath;
    /**
     * The main screen's recording (a 16-bit mono PCM WAV file).
     */
    public static String recordingPath;
    /**
     * The folder of the MP3 files made for sharing or selecting.
     */
    public static String soundsPath;

    public static void initialize(Context context) {
        // External app storage, so the file Uris handed to the camera and to other apps can be
        // read there; internal storage when none is mounted.
        File root = context.getExternalFilesDir(null);
        if (root == null)
            root = context.getFilesDir();

        File images = new File(root, "images");
        File sounds = new File(root, "sounds");
        images.mkdirs();
        sounds.mkdirs();

        imagePath = new File(images, "image.jpg").getPath();
        tempImagePath = new File(images, "temp.jpg").getPath();
        recordingPath = new File(root, "recording.wav").getPath();
        soundsPath = sounds.getPath();
    }
}
