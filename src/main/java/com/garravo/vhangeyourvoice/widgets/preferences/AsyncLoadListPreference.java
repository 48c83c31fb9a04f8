package com.garravo.vhangeyourvoice.widgets.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.garravo.vhangeyourvoice.R;

/**
 * A ListPreference whose entries are filled later: it shows a loading summary and cannot be
 * opened until setEntriesAndValues fills it, then it shows the chosen entry.
 */
public class AsyncLoadListPreference extends ListPreference {

    protected boolean loaded = false;

    public AsyncLoadListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setEntriesAndValues(String[] entries, String[] values) {
        setEntries(entries);
        setEntryValues(values);
        loaded = true;
        setEnabled(true);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return loaded ? getEntry() : getContext().getString(R.string.loading) + "...";
    }
}
