/*
 * Robolectric tests for the about dialog, the invitation flow, the changelog and the contact
 * fallback. They drive these through the application object and a plain Activity and read the
 * results from the shadows: dialogs shown, activities started and the preferences.
 */
package com.garravo.vhangeyourvoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.garravo.vhangeyourvoice.utils.Changelog;
import com.garravo.vhangeyourvoice.utils.IntPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private VoiceChangerApplication app;
    private Activity activity;

    @Before
    public void setUp() {
        // The application is created fresh for each test, so preferences and started intents do
        // not carry over.
        app = (VoiceChangerApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndCreditsAndOpensTheOtherApps() {
        AboutDialog.showAbout(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name) + " v3.2.9", shadowOf(dialog).getTitle().toString());
        String credits = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        assertTrue(credits.contains("Developed by\nSample Studio"));

        // The other app is not installed under Robolectric, so the button opens the store page
        // through a market URI.
        dialog.findViewById(R.id.juggleButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garravo.doodlejuggle.free", store.getDataString());
    }

    @Test
    public void invitationSharesTheReferralLinkOnlyWhenOnline() {
        app.showInviteDialog(activity, 3);
        // The positive button leads to the share flow; idling the main looper runs the work it
        // posts before the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app-home.example/" + LocaleLabels.getReferralCode(app)));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, no activity may start and the last dialog must carry the
        // connection error text that AppInvites.sendInvite uses.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.showInviteDialog(activity, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(app.getString(R.string.error_connecting_server)));
    }

    @Test
    public void changelogShowsOnceAfterAnUpgradeAndNotOnAFirstInstall() {
        // On fresh preferences the first call only stores the versionCode and the second finds it
        // equal; both return null.
        assertNull(Changelog.show(activity, new ChangelogProvider()));
        assertNull(Changelog.show(activity, new ChangelogProvider()));

        IntPreferences.put(app, "changelog_last_version", 3107);
        // A stored older code triggers the dialog. The assertions pin which version names the
        // provider returns and their order, newest first.
        AlertDialog dialog = Changelog.show(activity, new ChangelogProvider());
        assertNotNull(dialog);
        String text = shadowOf(dialog).getMessage().toString();
        assertTrue(text.startsWith("3.2.9"));
        assertTrue(text.indexOf("3.1.11") > text.indexOf("3.1.12"));
        assertFalse(text.contains("3.1.7"));
        // The code was stored by the call above, so the dialog does not come back.
        assertNull(Changelog.show(activity, new ChangelogProvider()));
    }

    @Test
    public void contactFallsBackToTheWebPageWithoutAMailApp() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio-home.example/contact"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web intent resolves. checkActivities(true) makes any other started intent fail
        // as it would on a device without a handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);

        app.contactUs(activity);

        assertEquals("http://studio-home.example/contact", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
