package com.garravo.vhangeyourvoice.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.garravo.android.common.permissions.PermissionManager;
import com.garravo.vhangeyourvoice.AppConfig;
import com.garravo.vhangeyourvoice.AppInitializer;
import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.activities.base.BaseActivity;
import com.garravo.vhangeyourvoice.utils.DialogHelper;
import com.garravo.vhangeyourvoice.utils.FileHelper;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Actividad que ofrece la opción de elegir una imagen. La imagen
 * puede ser la de por defecto, venir de la galería del teléfono o
 * de la cámara de fotos.
 */
public class ImagePickerActivity extends BaseActivity {

    // Constantes

    private static final int REQUEST_CODE_IMAGE_PICK = 100;
    /**
     * Both request codes only need to differ from each other, because onActivityResult dispatches
     * on them.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 200;

    // Interface

    protected interface StreamSource {
        /**
         * Each call must return a new stream positioned at the start, because decodeAndSaveImage
         * reads the image twice. Returns null when the stream cannot be opened.
         */
        InputStream openStream();
    }

    // Controles

    /**
     * Diálogo que muestra una animación de espera.
     */
    protected ProgressDialog loadingDialog;

    // Api

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inicializamos por defecto el resultado de la actividad a
        // no seleccionado. Si el usuario en la actividad elige una
        // imagen, cambiaremos el resultado.

        setResult(RESULT_CANCELED);
        
        // Cargamos la vista

        setContentView(R.layout.activity_image_picker);

        // Evitamos que se apague la pantalla

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Ocultamos el botón de la cámara si no hay cámara

        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // The camera button is hidden only when neither a back nor a front camera is reported.
            findViewById(R.id.cameraImageButtonLayout).setVisibility(View.GONE);
        }

        // Creamos el 'dialog' de espera

        loadingDialog = DialogHelper.createProgressDialog(this, null, getString(R.string.loading) + "...", true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Si no nos dieron acceso al disco nos salimos

        if(!PermissionManager.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // This runs on every start, so losing the permission while in the background also
            // closes the picker. The result then stays RESULT_CANCELED, as set in onCreate.
            finish();
        }
    }

    @SuppressLint("InlinedApi")
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.defaultImageButton:

                // Copiamos la imagen por defecto a la ubicación donde guardaremos
                // la imagen elegida.

                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            // This writes to the same file as the gallery and camera paths, so the
                            // caller always reads imagePath whatever the choice.
                            FileHelper.copyRawResource(ImagePickerActivity.this, R.raw.frame, new File(AppInitializer.imagePath));
                        } catch(IOException e) {
                            e.printStackTrace();
                            return false;
                        }

                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);

                        if(result) {
                            // Devolvemos la imagen elegida
                            finishWithResult();
                        } else {
                            // On failure the picker stays open, so the user can choose another
                            // source.
                            DialogHelper.createMessageDialog(ImagePickerActivity.this, null, R.string.error).show();
                        }
                    }
                }.execute();

                break;
            case R.id.galleryImageButton:

                // Abrimos la galería de fotos por si el usuario quiere elegir una

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_CODE_IMAGE_PICK);

                break;
            case R.id.cameraImageButton:

                // Abrimos la cámara para tomar una nueva foto

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File tempImage = new File(AppInitializer.tempImagePath);
                // With EXTRA_OUTPUT the camera writes the full-size photo to this temp file, and
                // the returned Intent may carry no data. That is why the capture result ignores
                // data.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImage));

                startActivityForResult(cameraIntent, REQUEST_CODE_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_CODE_IMAGE_CAPTURE:
            {
                // A cancelled capture leaves the result as RESULT_CANCELED and the activity open.
                if(resultCode == RESULT_OK) {
                    new AsyncTask<Void, Void, Boolean>() {
                        /**
                         * Archivo temporal en el que la cámara guardó la foto.
                         */
                        File imageFile = new File(AppInitializer.tempImagePath);

                        /**
                         * Leemos la imagen de tamaño completo desde disco en background.
                         */
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            boolean result = decodeAndSaveImage(new StreamSource() {
                                @Override
                                public InputStream openStream() {
                                    InputStream imageStream = null;
                                    
                                    try {
                                        imageStream = new FileInputStream(imageFile);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                    
                                    return imageStream;
                                }
                            });

                            // The temp file is deleted whether decoding succeeded or not.
                            imageFile.delete();
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);

                            // Ocultamos el diálogo de espera

                            loadingDialog.dismiss();

                            if(result) {
                                // Devolvemos la imagen elegida
                                finishWithResult();
                            } else {
                                DialogHelper.createMessageDialog(ImagePickerActivity.this, null, R.string.error).show();
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loadingDialog.show();
                        }
                    }.execute();
                }

                break;
            }
            case REQUEST_CODE_IMAGE_PICK:
            {
                // Results without a URI are ignored and the activity stays open.
                if(resultCode == RESULT_OK && data != null && data.getData() != null) {
                    if(AppConfig.debug) {
                        Log.v("VOICE_CHANGER", "Foto obtenida de galeria: " + data.getData());
                    }

                    new AsyncTask<Void, Void, Boolean>() {
                        /**
                         * Leemos la imagen de tamaño completo en background.
                         */
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            final Uri photoUri = data.getData();

                            // ContentResolver.openInputStream handles content, file and
                            // android.resource URIs but not http or https, so web URIs are
                            // downloaded to the temp file first.
                            if(!"http".equalsIgnoreCase(photoUri.getScheme()) && !"https".equalsIgnoreCase(photoUri.getScheme())) {
                                return decodeAndSaveImage(new StreamSource() {
                                    @Override
                                    public InputStream openStream() {
                                        InputStream imageStream = null;

                                        try {
                                            imageStream = getContentResolver().openInputStream(photoUri);
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }

                                        return imageStream;
                                    }
                                });
                            } else {
                                // Descargamos primero la imagen a un archivo temporal para luego cargarla

                                final File outputFile = new File(AppInitializer.tempImagePath);

                                if(downloadToFile(photoUri, outputFile)) {
                                    boolean decodeResult = decodeAndSaveImage(new StreamSource() {
                                        @Override
                                        public InputStream openStream() {
                                            FileInputStream imageStream = null;

                                            try {
                                                imageStream = new FileInputStream(outputFile);
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }

                                            return imageStream;
                                        }
                                    });

                                    // The downloaded copy is removed once decoded, whatever the
                                    // result.
                                    outputFile.delete();
                                    return decodeResult;
                                }
                            }

                            // Reached only when the download failed.
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);

                            // Ocultamos el diálogo de espera

                            loadingDialog.dismiss();

                            if(result) {
                                // Devolvemos la imagen elegida
                                finishWithResult();
                            } else {
                                DialogHelper.createMessageDialog(ImagePickerActivity.this, null, R.string.error).show();
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loadingDialog.show();
                        }
                    }.execute();
                }

                break;
            }
        }
    }

    // Methods

    /**
     * Descarga el contenido de la URI a un archivo. Debe invocarse desde un thread
     * de background.
     * @param uri URL de la imagen.
     * @param output Archivo de salida
     * @return Si se descargó o no correctamente.
     */
    protected boolean downloadToFile(Uri uri, File output) {
        InputStream inputStream                 = null;
        FileOutputStream fileOutputStream       = null;
        boolean result                          = false;

        try {
            // Abrimos la conexión con tiempos de espera limitados

            inputStream         = HttpRequest.get(uri.toString()).connectTimeout(5000).readTimeout(20000).stream();
            fileOutputStream    = new FileOutputStream(output);

            byte[] buff = new byte[4096];
            int read;

            // read returns -1 at end of stream, which ends the loop.
            while((read = inputStream.read(buff)) > 0) {
                fileOutputStream.write(buff, 0, read);
            }

            // This is set only after the whole body is written. Any exception leaves it false.
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close does not skip the other.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if(fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Decodifica la imagen y la guarda.
     * @return True si se decodificó y guardó. False si hubo error.
     */
    protected boolean decodeAndSaveImage(StreamSource streamSource) {
        InputStream     imageStream = null;
        OutputStream    fileOutput  = null;

        try {
            // Cargamos sólo los bounds para saber las dimensiones

            imageStream = streamSource.openStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
            // allocated, but the stream is consumed.
            BitmapFactory.decodeStream(imageStream, null, options);

            // Reducimos la imagen a unos 320 píxeles de ancho

            options.inSampleSize = options.outWidth / 320;

            // Example: 1280 pixels wide gives inSampleSize 4 and decodes at 320 wide. 3000 gives
            // 9, which the decoder rounds down to 8, so it decodes at 375 wide. Under 320 wide
            // gives 0, which is treated as 1, so there is no reduction.
            imageStream.close();
            // The bounds pass consumed the first stream, so a new one is opened from the start.
            imageStream = streamSource.openStream();

            // Cargamos la imagen a memoria ya redimensionada

            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which JPEG does not
            // store anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // If the stream is null or not an image, no bitmap is returned and the compress call
            // below throws. The catch turns that into false.
            Bitmap bmp = BitmapFactory.decodeStream(imageStream, null, options);

            // Output goes to imagePath, overwriting an earlier choice only once this one decoded.
            if(bmp != null)
                fileOutput = new FileOutputStream(new File(AppInitializer.imagePath));

            // Comprimimos a jpg para persistirla

            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fileOutput);
            // Frees the pixel memory at once; bmp must not be used after this.
            bmp.recycle();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(imageStream != null) {
                try {
                    imageStream.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if(fileOutput != null) {
                try {
                    fileOutput.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Termina la actividad, pasando como resultado a la actividad llamadora
     * la URI de la imagen guardada.
     */
    protected void finishWithResult() {
        Intent dataIntent = new Intent();
        // Callers read the chosen image from this file URI, which is the same path for every
        // source.
        dataIntent.setData(Uri.fromFile(new File(AppInitializer.imagePath)));

        setResult(RESULT_OK, dataIntent);
        finish();
    }
}
