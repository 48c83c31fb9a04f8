package com.garravo.vhangeyourvoice.activities.base;

import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

/**
 * Base of the settings screens: the toolbar is the action bar.
 */
public class BasePreferenceActivity extends PreferenceActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
