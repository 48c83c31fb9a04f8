package com.garravo.vhangeyourvoice.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.garravo.vhangeyourvoice.AppConfig;
import com.garravo.vhangeyourvoice.LocaleLabels;
import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.SpeechSynthesizer;
import com.garravo.vhangeyourvoice.activities.base.BasePreferenceActivity;
import com.garravo.vhangeyourvoice.widgets.preferences.AsyncLoadListPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Actividad que muestra las preferencias de la aplicación.
 */
public class MainPreferenceActivity extends BasePreferenceActivity {

    // Controles

    /**
     * Preferencia en la que elegiremos el idioma de pronunciación.
     */
    protected AsyncLoadListPreference ttsLanguagePreference;

    /**
     * Task que carga los datos de los idiomas disponibles para generar
     * audio.
     */
    protected AsyncTask<Void, Void, Void> loadTask;

    /**
     * Loader para cargar la lista de idiomas disponibles.
     */
    protected SpeechSynthesizer ttsLoader;

    /**
     * Si debemos mostrar el idioma de voz.
     */
    protected boolean showTtsLanguage;

    // Api

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Si mostramos o no el idioma de la síntesis de voz

        showTtsLanguage = getIntent().getBooleanExtra("MainPreferenceActivity.extra.showTtsLanguage", true);

        // Cargamos la vista

        setContentView(R.layout.activity_preferences);

        // Configuramos la barra

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Activamos el botón "padre" de la toolbar

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Mostramos las preferencias de la lista

        addPreferencesFromResource(R.xml.preferences);

        // Obtenemos la preferencia del idioma para luego cargarla con
        // los idiomas disponibles

        ttsLanguagePreference = (AsyncLoadListPreference)findPreference("tts_lang");

        // Si no vamos a mostrar el idioma de salida  por TTS, eliminamos la preferencia

        if(!showTtsLanguage) {
            // The field still references the removed preference. onStart tests showTtsLanguage
            // before touching it, so no languages are loaded while it is hidden.
            getPreferenceScreen().removePreference(ttsLanguagePreference);
        }
    }

    @Override
    protected void onStart() {
        if(AppConfig.debug) {
            Log.v("VOICE_CHANGER", "MainPreferenceActivity -> onStart");
        }

        super.onStart();

        // isLoaded keeps a return from the background from loading the list again.
        if(showTtsLanguage && !ttsLanguagePreference.isLoaded()) {
            // Cargamos la preferencia

            loadTtsLanguagePreference();
        }
    }

    @Override
    protected void onStop() {
        if(AppConfig.debug) {
            Log.v("VOICE_CHANGER", "MainPreferenceActivity -> onStop");
        }

        // Cancelamos el task en caso de que se detenga la actividad

        if(loadTask != null && !loadTask.isCancelled()) {
            // cancel(false) lets doInBackground run on, but its loop checks isCancelled and stops
            // early. A cancelled task never gets onPostExecute, so the release there is skipped
            // and the one below applies.
            loadTask.cancel(false);
            loadTask = null;
        }

        // Si tenemos un servicio iniciado, lo liberamos

        if(ttsLoader != null) {
            // ttsLoader is not cleared, so a later onStart with an unloaded preference creates a
            // new one.
            ttsLoader.stop();
            ttsLoader.release();
        }

        super.onStop();
    }

    // Methods

    /**
     * Carga la preferencia del idioma.
     */
    protected void loadTtsLanguagePreference() {
        if(AppConfig.debug) {
            Log.v("VOICE_CHANGER", "MainPreferenceActivity -> loadTtsLanguagePreference");
        }

        // Conectamos con el servicio...

        ttsLoader = new SpeechSynthesizer();

        // --------------------------------------------------
        // Pedimos que se conecte. Cuando lo haga obtendremos la
        // lista de idiomas disponibles.
        // ---------------------------------------------------

        ttsLoader.connect(this, null, new SpeechSynthesizer.LoaderListener() {
            @Override
            public void onReady(final SpeechSynthesizer synthesizer, int pending) {
                // An AsyncTask should be created and executed on the UI thread. runOnUiThread
                // ensures that, whatever thread onReady comes from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadTask = new AsyncTask<Void, Void, Void>() {
                            protected List<String> labels;
                            protected List<String> localeCodes;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                // The lists are created on the UI thread before the background
                                // step fills them.
                                labels = new ArrayList<>();
                                localeCodes = new ArrayList<>();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Cargamos la lista en otro thread, por si es muy grande

                                List<Locale> locales = synthesizer.getAvailableLocales();

                                // Primero si queremos usar el idioma del sistema

                                labels.add(MainPreferenceActivity.this.getString(R.string.use_system_language));
                                // The system-language entry is always first, so the list has at
                                // least one option even when no locale is available.
                                localeCodes.add(LocaleLabels.getSystemLocaleCode());

                                // Luego cada idioma

                                for(int i = 0; i < locales.size() && !isCancelled(); i++) {
                                    labels.add(locales.get(i).getDisplayName());
                                    // labels and localeCodes grow together, so entry i and value i
                                    // always describe the same locale.
                                    localeCodes.add(LocaleLabels.getLocaleCode(locales.get(i)));
                                }


                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // This runs on the UI thread, so the preference can be updated
                                // here.
                                super.onPostExecute(result);

                                // Agregamos las opciones a la preferencia

                                ttsLanguagePreference.setEntriesAndValues(labels.toArray(new String[labels.size()]),
                                        localeCodes.toArray(new String[localeCodes.size()]));

                                // Liberamos los recursos

                                synthesizer.release();
                            }
                        };

                        loadTask.execute();
                    }
                });
            }

            @Override
            public void onDisconnected(SpeechSynthesizer loader) {
                // NADA
            }

            @Override
            public void onError(SpeechSynthesizer loader, int pending) {
                // NADA
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button only closes this screen.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
