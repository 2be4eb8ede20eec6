/*
 * Opens a root settings screen chosen by the int extra "extra.type", then swaps in sections on
 * request. Each fragment goes into R.id.fragment under the tag "SettingsFragment", and the field
 * is set to each one shown. Sections are pushed on the back stack, so Back returns to the screen
 * before.
 */
package com.welvevik.vkfree.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.welvevik.vkfree.R;

import app.ui.fragments.AboutSettingsFragment;
import app.ui.fragments.AccountSettingsFragment;
import app.ui.fragments.AnalyzerSettingsFragment;
import app.ui.fragments.AppearanceSettingsFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.DayThemeFragment;
import app.ui.fragments.GeneralSettingsFragment;
import app.ui.fragments.HelpFragment;
import app.ui.fragments.PinSettingsFragment;
import app.ui.fragments.SettingsAccountsFragment;
import app.ui.fragments.SettingsMainFragment;

/** The settings: the main menu and its sections; type 2 opens the help, type 3 the analyzer. */
public class SettingsActivity extends BaseActivity {

    private BaseFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_settings));

        // A type of 2 gives the help and 3 the analyzer; 0, an absent extra or any other value
        // gives the main menu.
        switch (getIntent().getIntExtra("extra.type", 0)) {
            case 2:
                fragment = showFragment(savedInstanceState, HelpFragment.newInstance(), "SettingsFragment");
                break;
            case 3:
                fragment = showFragment(savedInstanceState, AnalyzerSettingsFragment.newInstance(), "SettingsFragment");
                break;
            default:
                fragment = showFragment(savedInstanceState, SettingsMainFragment.newInstance(), "SettingsFragment");
                break;
        }
    }

    /**
     * Replaces the current screen and records the change on the back stack, so Back pops the
     * section and brings back the previous one; commit runs the transaction asynchronously.
     */
    private void showSection(BaseFragment section) {
        fragment = section;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, section, "SettingsFragment")
                .addToBackStack(null)
                .commit();
    }

    public void showGeneralSettings() {
        showSection(GeneralSettingsFragment.newInstance());
    }

    public void showAccountSettings() {
        showSection(AccountSettingsFragment.newInstance29());
    }

    public void showAccountsSettings() {
        showSection(SettingsAccountsFragment.newInstance());
    }

    /**
     * Notifications are not a section here; the system's notification settings for this package
     * open instead.
     */
    public void showNotificationSettings() {
        startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
    }

    public void showAppearanceSettings() {
        showSection(AppearanceSettingsFragment.newInstance32());
    }

    public void showDayThemeSettings() {
        showSection(DayThemeFragment.newInstance());
    }

    public void showPinSettings() {
        showSection(PinSettingsFragment.newInstance());
    }

    public void showAboutSettings() {
        showSection(AboutSettingsFragment.newInstance());
    }

    /**
     * Shows the help as a section on the back stack, unlike type 2, where it is the root screen.
     */
    public void showHelp() {
        showSection(HelpFragment.newInstance());
    }
}
