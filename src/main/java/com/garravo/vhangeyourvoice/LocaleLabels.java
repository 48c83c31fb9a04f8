package com.garravo.vhangeyourvoice;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Locale codes and per-install labels: the app's language, the codes stored in the tts_lang
 * preference, the ads flag and the referral code of this install.
 */
public class LocaleLabels {

    private static final String SYSTEM_LOCALE_CODE = "system";
    private static final String REFERRAL_CODE_KEY = "referral_code";
    private static final String REFERRAL_CODE_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    /**
     * Makes this install's referral code on the first start and keeps it in the preferences.
     */
    public static void initialize(Application application) {
        if (getReferralCode(application) == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++)
                code.append(REFERRAL_CODE_CHARS.charAt(random.nextInt(REFERRAL_CODE_CHARS.length())));

            PreferenceManager.getDefaultSharedPreferences(application).edit().putString(REFERRAL_CODE_KEY, code.toString()).apply();
        }
    }

    /**
     * Ads are shown unless the app is premium.
     */
    public static boolean isAdsAllowed(Context context) {
        return AppConfig.adsShown && !AppConfig.premium;
    }

    public static boolean isEnglish(Context context) {
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * This install's referral code, or null when it was not made yet.
     */
    public static String getReferralCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(REFERRAL_CODE_KEY, null);
    }

    /**
     * The tts_lang value that means "use the system language".
     */
    public static String getSystemLocaleCode() {
        return SYSTEM_LOCALE_CODE;
    }

    /**
     * A locale's code as stored in the tts_lang preference, e.g. en_US.
     */
    public static String getLocaleCode(Locale locale) {
        return locale.toString();
    }
}
