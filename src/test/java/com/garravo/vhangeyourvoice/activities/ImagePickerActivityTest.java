/*
 * Robolectric tests of the picture picker. They cover the default picture, a picked gallery
 * picture, a picture served over HTTP, and the case where storage is denied. They feed results
 * back through the shadows, then wait for the activity to finish and check the file it wrote.
 */
package com.garravo.vhangeyourvoice.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.garravo.vhangeyourvoice.AppInitializer;
import com.garravo.vhangeyourvoice.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerActivityTest {

    /**
     * The permission must be granted before setup, because the activity checks it while being
     * created.
     */
    private ImagePickerActivity start(boolean storageGranted) {
        if (storageGranted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
    }

    private void waitUntilFinishing(Activity activity) throws InterruptedException {
        // Polls for up to about 5 s (500 × 10 ms), idling the looper so results posted by
        // background work are delivered.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static int[] firstBytes(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // Each read returns -1 past the end, so an empty file yields {-1, -1} and fails the
            // checks.
            return new int[]{in.read(), in.read()};
        }
    }

    @Test
    public void defaultPictureIsReturned() throws Exception {
        ImagePickerActivity activity = start(true);

        activity.findViewById(R.id.defaultImageButton).performClick();
        waitUntilFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File image = new File(shadowOf(activity).getResultIntent().getData().getPath());
        // The result points at imagePath itself, not at a copy.
        assertEquals(AppInitializer.imagePath, image.getPath());
        int[] magic = firstBytes(image);
        // The first two bytes must match a PNG or a JPEG signature.
        assertTrue((magic[0] == 0x89 && magic[1] == 'P') || (magic[0] == 0xFF && magic[1] == 0xD8));
    }

    @Test
    public void widePictureFromTheGalleryIsSavedAsASmallJpeg() throws Exception {
        ImagePickerActivity activity = start(true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A wide 1280 × 200 picture, handed out as PNG bytes through the content resolver.
        Bitmap.createBitmap(1280, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));

        activity.findViewById(R.id.galleryImageButton).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Delivers the picked URI as if the gallery had returned it.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        waitUntilFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File image = new File(AppInitializer.imagePath);
        int[] magic = firstBytes(image);
        assertEquals(0xFF, magic[0]);
        assertEquals(0xD8, magic[1]);
        // The saved file must be a JPEG scaled to a width of 320, a quarter of the source width.
        assertEquals(320, BitmapFactory.decodeFile(image.getPath()).getWidth());
    }

    @Test
    public void pictureFromTheWebIsDownloadedFirst() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port; the URL below reads the port it chose.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            ImagePickerActivity activity = start(true);
            Uri picture = Uri.parse("http://localhost:" + server.getAddress().getPort() + "/picture.png");
            activity.findViewById(R.id.galleryImageButton).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
            waitUntilFinishing(activity);

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(320, BitmapFactory.decodeFile(AppInitializer.imagePath).getWidth());
            // No file may remain at the temporary image path after the download.
            assertFalse(new File(AppInitializer.tempImagePath).exists());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void withoutStorageTheScreenCloses() {
        // Without the storage permission the screen closes during setup with RESULT_CANCELED.
        ImagePickerActivity activity = start(false);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
