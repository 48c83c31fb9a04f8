/*
 * Supplies release notes to the Changelog utility: a fixed table of entries, each holding a
 * version code, a display name and localised lines, is built from string resources on first use
 * and then filtered to the versions between two codes. Entries whose lines are all empty are
 * dropped, which lets the locale and kids-mode checks hide a release by emptying its text. The
 * returned list puts the newest version first.
 */
package com.garravo.vhangeyourvoice;

import android.content.Context;

import com.garravo.vhangeyourvoice.utils.Changelog;

import java.util.ArrayList;
import java.util.Locale;

public class ChangelogProvider implements Changelog.ChangelogSource {

    /**
     * Shared by all instances and built once, with strings resolved through the Context of the
     * first getChangelog call, so a later locale change is not picked up.
     */
    private static ChangelogEntry[] entries;

    /**
     * Entries must stay in ascending versionCode order, because getChangelog walks the array
     * backwards to return the newest first.
     */
    private static void buildEntries(Context context){
        // The 3.2 entry has no lines outside English locales, and the 3.2.8 entry holds a single
        // empty line in kids mode; hasText then drops both.
        entries = new ChangelogEntry[]{
                new ChangelogEntry(3100, "3.1.0", new String[] {context.getString(R.string.changelog_v3100_n1), context.getString(R.string.changelog_v3100_n2)})
                ,new ChangelogEntry(3102, "3.1.2", new String[] {
                            context.getString(R.string.new_effects) + ": " + context.getString(R.string.effect_duck).toLowerCase(Locale.getDefault()) + ", " + context.getString(R.string.effect_et).toLowerCase(Locale.getDefault())
                            ,String.format(context.getString(R.string.invitation_accepted_desc2), "10")}
                        )
                ,new ChangelogEntry(3103, "3.1.3", new String[] {String.format(context.getString(R.string.changelog_v3103_n2), context.getString(R.string.app_name))})
                ,new ChangelogEntry(3104, "3.1.4", new String[] {context.getString(R.string.changelog_v3103_n1)})
                ,new ChangelogEntry(3107, "3.1.7", new String[] {context.getString(R.string.new_effects) + ": " + context.getString(R.string.effect_deep_voice).toLowerCase(Locale.getDefault())})
                ,new ChangelogEntry(3111, "3.1.11", new String[] {context.getString(R.string.new_effects) + ": " + context.getString(R.string.effect_zombie).toLowerCase(Locale.getDefault())})
                ,new ChangelogEntry(3112, "3.1.12", new String[] {context.getString(R.string.piano), context.getString(R.string.new_effects) + ": " + context.getString(R.string.effect_underwater).toLowerCase(Locale.getDefault())})
                ,new ChangelogEntry(3200, "3.2", !LocaleLabels.isEnglish(context) ? new String[] {} : new String[] {
                        context.getString(R.string.new_effects) + ": "
                                + context.getString(R.string.effect_intergalactic).toLowerCase(Locale.getDefault()) + ", "
                                + context.getString(R.string.effect_dragon).toLowerCase(Locale.getDefault()) + ", "
                                + context.getString(R.string.effect_fly).toLowerCase(Locale.getDefault()) + ", "
                                + (AppConfig.kidsMode ? "" : (context.getString(R.string.effect_jigsaw).toLowerCase(Locale.getDefault()) + ", "))
                                + context.getString(R.string.effect_ghost).toLowerCase(Locale.getDefault())
                        })
                ,new ChangelogEntry(3203, "3.2.3", new String[] {context.getString(R.string.new_effects) + ": "+ context.getString(R.string.effect_singing_chipmunks).toLowerCase(Locale.getDefault())})
                ,new ChangelogEntry(3207, "3.2.7", new String[]{context.getString(R.string.changelog_v3207_n1)})
                ,new ChangelogEntry(3208, "3.2.8", new String[] {
                        AppConfig.kidsMode ? "" : ("<b>* " + context.getString(R.string.halloween_special) + " *</b> " +
                                context.getString(R.string.new_effects) + ": "+ context.getString(R.string.effect_poltergeist).toLowerCase(Locale.getDefault()))
                })
                ,new ChangelogEntry(3209, "3.2.9", new String[]{context.getString(R.string.changelog_v3209_n1)})
        };
    }

    @Override
    public ArrayList<ChangelogEntry> getChangelog(Context context, int fromVersionCode, int toVersionCode){
        // The build needs a Context, which is why it happens lazily here rather than in a static
        // block.
        if(entries == null)
            buildEntries(context);

        ArrayList<ChangelogEntry> changelog = new ArrayList<>();

        // The range excludes fromVersionCode and includes toVersionCode: from 3200 to 3208 this
        // yields 3208, 3207 and 3203 in that order, with 3208 left out in kids mode.
        for(int i = entries.length - 1; i >= 0; i--){
            if(entries[i].hasText() && entries[i].versionCode > fromVersionCode && entries[i].versionCode <= toVersionCode)
                changelog.add(entries[i]);
        }

        return changelog;
    }

    /**
     * One release's notes; a line may carry HTML, as the bold markers in the 3.2.8 entry do.
     */
    public static class ChangelogEntry {
        protected int versionCode;
        protected String versionName;
        protected String[] lines;

        public ChangelogEntry(int versionCode, String versionName, String[] lines) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.lines = lines;
        }

        public String getVersionName() {
            return versionName;
        }

        public String[] getLines() {
            return lines;
        }

        /**
         * True as soon as any line is non-empty; an empty array gives false.
         */
        public boolean hasText() {
            boolean hasText = false;

            for (String line : lines) {
                if (line.length() > 0) {
                    hasText = true;
                    break;
                }
            }

            return hasText;
        }
    }
}
