/*
 * Decides, from the versionCode stored in the default preferences, whether to show a "what's new"
 * dialog. It asks a ChangelogSource for the entries between the stored and installed codes and
 * renders them as HTML. The stored code is updated before any dialog is built, so each version
 * gets at most one dialog.
 */
package com.garravo.vhangeyourvoice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.garravo.common.util.text.HtmlFormatter;
import com.garravo.vhangeyourvoice.ChangelogProvider;
import com.garravo.vhangeyourvoice.R;

import java.util.ArrayList;

/**
 * The "what's new" dialog, shown once after an update.
 */
public class Changelog {

    /**
     * Supplies the entries between two versionCodes; the dialog keeps the order of the list it is
     * given.
     */
    public interface ChangelogSource {
        ArrayList<ChangelogProvider.ChangelogEntry> getChangelog(Context context, int fromVersionCode, int toVersionCode);
    }

    private static final String LAST_VERSION_KEY = "changelog_last_version";

    /**
     * Compares the installed versionCode with the last one seen. After an update it shows the
     * changes between the two; a first install only stores the code. Returns the dialog shown, or
     * null.
     */
    public static AlertDialog show(Activity activity, ChangelogSource source) {
        int current;
        try {
            // Reading the package's own info; on NameNotFoundException nothing is stored and no
            // dialog appears.
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Returns -1 when nothing was stored yet, which marks a first install.
        int last = IntPreferences.get(activity, LAST_VERSION_KEY, -1);
        if (last == current)
            return null;
        // Stored before the checks below, so a later call with the same code returns null at the
        // equality test.
        IntPreferences.put(activity, LAST_VERSION_KEY, current);
        // A first install (-1) or a downgrade only records the code. For example, stored 3107 and
        // a higher installed code passes on and asks the source for the range from 3107.
        if (last == -1 || last > current)
            return null;

        ArrayList<ChangelogProvider.ChangelogEntry> entries = source.getChangelog(activity, last, current);
        // With no entries to show, the new code is still kept, so the dialog is skipped for good.
        if (entries.isEmpty())
            return null;

        StringBuilder html = new StringBuilder();
        for (ChangelogProvider.ChangelogEntry entry : entries) {
            html.append("<b>").append(entry.getVersionName()).append("</b><br/>");
            for (String line : entry.getLines()) {
                // Empty lines are dropped; each entry ends with an extra break that separates the
                // version blocks.
                if (line.length() > 0)
                    html.append("- ").append(line).append("<br/>");
            }
            html.append("<br/>");
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.whats_new)
                .setMessage(HtmlFormatter.format(html.toString()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }
}
