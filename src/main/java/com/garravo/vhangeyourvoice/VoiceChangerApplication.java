/*
 * Application object and process-wide hub: it exposes itself through a static instance, sets up
 * locale labels, ads and analytics at start, and reference-counts FMOD so the sound engine is
 * opened once and closed when its last user releases it. It also offers helpers for invites,
 * sharing, contact, and a recording sample rate that is probed from a Recorder and cached in
 * preferences under "recfr".
 */
package com.garravo.vhangeyourvoice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.b.a.a.f_2;
import com.garravo.vhangeyourvoice.ads.AdsManager;
import com.garravo.vhangeyourvoice.tracking.DebugTracker;
import com.garravo.vhangeyourvoice.utils.AppInvites;
import com.garravo.vhangeyourvoice.utils.DialogHelper;
import com.garravo.vhangeyourvoice.utils.IntPreferences;
import com.garravo.vhangeyourvoice.services.DeleteTempFilesService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.fmod.FMOD;

public class VoiceChangerApplication extends Application {

    private static VoiceChangerApplication instance;
    private f_2 ads;
    private FirebaseAnalytics analytics;
    /**
     * Number of callers currently holding FMOD; each initFmod needs a matching releaseFmod.
     */
    private int fmodUsers = 0;

    public VoiceChangerApplication(){
        // Set in the constructor so getInstance works before onCreate, though analytics and ads
        // stay null until onCreate assigns them.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppInitializer.initialize(this);
        // LocaleLabels is initialised before AdsManager, whose setup asks LocaleLabels whether ads
        // are allowed.
        LocaleLabels.initialize(this);
        AdsManager.initialize(this, LocaleLabels.isAdsAllowed(this), getString(R.string.ad_unit_interstitial_main), AppConfig.kidsMode);
        ads = new f_2(this);
        analytics = FirebaseAnalytics.getInstance(this);

        startService(new Intent(this, DeleteTempFilesService.class));
    }

    public FirebaseAnalytics getAnalytics(){
        return analytics;
    }

    public void initFmod(){
        // Post-increment means only the call that moves the count from 0 to 1 opens FMOD: two
        // initFmod calls leave a count of 2 after one FMOD.init.
        if(fmodUsers++ == 0){
            if(AppConfig.debug)
                Log.v("VOICE_CHANGER", "FMOD.init called");

            FMOD.init(this);
        }
    }

    public void releaseFmod(){
        // Pre-decrement closes FMOD only for the last holder: from 2, the first release leaves 1
        // and the second reaches 0 and calls FMOD.close.
        if(--fmodUsers == 0) {
            if(AppConfig.debug)
                Log.v("VOICE_CHANGER", "FMOD.close called");

            FMOD.close();
        }
    }

    public f_2 getAds(){
        return ads;
    }

    public void showInviteDialog(final Activity activity, final int requestCode){
        DialogHelper.createDialog(activity, null, String.format(getString(R.string.invite_and_get_more_rec_time), String.valueOf(10)), getString(R.string.send_invitation), getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only when sendInvite returns true is the referral code read; a null or
                        // empty code shows a connection error instead of sharing.
                        if(AppInvites.sendInvite(activity, requestCode)) {
                            String referralCode = LocaleLabels.getReferralCode(activity);

                            if (referralCode == null || referralCode.isEmpty()) {
                                DialogHelper.createDialog(activity, null, getString(R.string.error_connecting_server) + "\n\n" + getString(R.string.try_again_later)).show();

                                VoiceChangerApplication.getInstance().getAds().a(new DebugTracker());
                            } else {
                                shareApp(activity, referralCode);
                            }
                        }
                    }
                }).show();
    }

    public void shareApp(Activity activity, String referralCode) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.check_out_this_app));
        // The text joins the share phrase, the quoted app name and the URL from buildShareUrl.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.check_out_this_app) + ": \"" + getString(R.string.app_name) + "\" " + buildShareUrl(referralCode));

        activity.startActivity(Intent.createChooser(intent, getString(R.string.recommend_this_app)));
    }

    private static String buildShareUrl(String referralCode) {
        // Without a code the bare home address is used; otherwise the code is appended as a path
        // segment, so code ab12 gives the base followed by /ab12.
        return (referralCode == null || referralCode.isEmpty()) ? "http://app-home.example" : String.format("http://app-home.example/%1$s", referralCode);
    }

    public void contactUs(Context context){
        // Tries an email intent first; if starting it throws, for example when no mail app is
        // installed, it opens the contact web page, and if that throws too it shows a short error
        // toast.
        try
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mailto:info@app-home.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            context.startActivity(intent);
        }catch(Exception e){
            try
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio-home.example/contact"));
                context.startActivity(intent);
            }catch(Exception e2){
                Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static VoiceChangerApplication getInstance(){
        return instance;
    }

    public static int getRecordingFrequency(Context context){
        // -1 marks "not stored", so a stored rate is returned without touching the recorder.
        int mFrequency = IntPreferences.get(context, "recfr", -1);

        if(mFrequency != -1){
            if(AppConfig.debug)
                Log.v("VOICE_CHANGER", "VoiceChangerApplication -> Frequency retrieved from preferences: " + mFrequency + " Hz");
        }else{
            Recorder recorder = Recorder.create(false);

            // Only a recorder in the INITIALIZING state is trusted for its sample rate, and only
            // that rate is saved.
            if(recorder.getState() == Recorder.RecorderState.INITIALIZING){
                mFrequency = recorder.getSampleRate();

                if(AppConfig.debug)
                    Log.v("VOICE_CHANGER", "VoiceChangerApplication -> Frequency retrieved from ExtAudioRecorder: " + mFrequency + " Hz");

                saveRecordingFrequency(context, mFrequency);
            }else {
                // The 44100 Hz fallback is not saved, so the next call probes the recorder again.
                mFrequency = 44100;

                if(AppConfig.debug)
                    Log.v("VOICE_CHANGER", "VoiceChangerApplication -> Could not retrieve frequency: " + mFrequency + " Hz");
            }
        }

        return mFrequency;
    }

    public static void saveRecordingFrequency(Context context, int mFrequency){
        if(AppConfig.debug)
            Log.v("VOICE_CHANGER", "VoiceChangerApplication -> Frequency saved: " + mFrequency + " Hz");

        IntPreferences.put(context, "recfr", mFrequency);
    }
}
