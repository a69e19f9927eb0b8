/*
 * The launcher shows the home_url page in a WebFragment that fills the content area. A
 * first-launch flag in the default shared preferences decides whether the guide dialog opens.
 */
package com.telvolio.webapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.fragment.GuideFragment;
import com.telvolio.webapp.fragment.WebFragment;

/**
 * The launcher: the web page of the home_url setting, and the guide on the first launch.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the old WebFragment, so a second one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            WebFragment fragment = new WebFragment();
            Bundle args = new Bundle();
            args.putString(Constants.URL_PARAM, getString(R.string.home_url));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as true. The flag is then cleared with apply, which writes
        // asynchronously, so the guide opens on one launch only.
        if (preferences.getBoolean(Constants.IS_FIRST_LOAD, true)) {
            new GuideFragment().show(getFragmentManager(), "guide");
            preferences.edit().putBoolean(Constants.IS_FIRST_LOAD, false).apply();
        }
    }
}
