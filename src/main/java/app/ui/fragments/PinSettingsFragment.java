/*
 * Settings screen for the app PIN and fingerprint unlock. updateSecurityState rebuilds the
 * controls from the stored PIN and the device state on every onResume, so changes made in the
 * activities it launches show on return. Toggling either box opens an activity rather than
 * changing the setting here. When fingerprint unlock cannot be turned on, a dialog with action
 * code 10 is shown, and onConfirm answers that code by opening the system security settings.
 */
package app.ui.fragments;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.view.IconDrawable;

import api.IntentFactory;
import app.dialog.MessageDialog;
import app.prefs.GeneralPrefs;
import app.util.AppLog;
public class PinSettingsFragment extends BaseFragment {

	private TextView pinSelector;
	private AppCompatCheckBox pinCheckBox;
	private AppCompatCheckBox fingerprintCheckBox;
	private TextView pinPromo;
	private View rootView;
	private View loadingView;

	private void updateSecurityState() {

		pinPromo.setVisibility(View.GONE);
		pinCheckBox.setVisibility(View.VISIBLE);

		// A null or empty stored PIN counts as no PIN.
		boolean empty = TextUtils.isEmpty(GeneralPrefs.getPin());
		// The listener is removed first so that syncing the box to the stored state does not
		// launch an activity.
		pinCheckBox.setOnCheckedChangeListener(null);
		pinCheckBox.setChecked(!empty);
		pinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					startActivity(IntentFactory.openStartWithType3());
				} else {
					startActivity(IntentFactory.openStartType2());
				}
			}
		});

		// The fingerprint option is offered only when a PIN exists and fingerprint hardware is
		// detected.
		if (!empty) {
			pinSelector.setVisibility(View.VISIBLE);
			pinSelector.setText(R.string.label_change_pin_code);
			pinSelector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					startActivity(IntentFactory.openStartType1());
				}
			});

			final KeyguardManager keyguardManager = getContext().getSystemService(KeyguardManager.class);
			final FingerprintManager fingerprintManager = getContext().getSystemService(FingerprintManager.class);

			if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
				fingerprintCheckBox.setVisibility(View.VISIBLE);
				fingerprintCheckBox.setOnCheckedChangeListener(null);
				// Checked only when all three hold: secure lock screen, at least one enrolled
				// fingerprint, and the stored preference.
				fingerprintCheckBox
						.setChecked(keyguardManager.isKeyguardSecure()
								&& fingerprintManager.hasEnrolledFingerprints()
								&& GeneralPrefs.isFingerprint());
				fingerprintCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							@TargetApi(Build.VERSION_CODES.M)
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

								if (!isChecked) {
									startActivity(IntentFactory.openStartType6());
								} else {
									// Turning on needs a secure lock screen and an enrolled
									// fingerprint; if either is missing the box is reset and a
									// dialog names the missing one.
									if (!keyguardManager.isKeyguardSecure()) {
										buttonView.setChecked(false);
										showFingerprintError(PinSettingsFragment.this, R.string.label_lock_screen_not_set_title);
									} else {
										if (!fingerprintManager.hasEnrolledFingerprints()) {
											buttonView.setChecked(false);
											showFingerprintError(PinSettingsFragment.this, R.string.label_fingerprint_not_set_title);
										} else {
											startActivity(IntentFactory.openStartWithType5());
										}
									}
								}
							}
						});
			} else {
				fingerprintCheckBox.setVisibility(View.GONE);
			}
		} else {
			pinSelector.setVisibility(View.GONE);
			fingerprintCheckBox.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		updateSecurityState();
	}

	public static PinSettingsFragment newInstance() {

		PinSettingsFragment f = new PinSettingsFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Drawable drawable = new IconDrawable(getActivity());
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// intrinsic size first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		pinCheckBox.setCompoundDrawables(null, null, drawable, null);

		drawable = new IconDrawable(getActivity());
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		fingerprintCheckBox.setCompoundDrawables(null, null, drawable, null);
	}

	private void showFingerprintDialog(int title) {

		// Action 10 is what onConfirm checks for when it opens the security settings.
		DialogFragment dlg = MessageDialog.newInstanceWithOptions(
				10,
				0,
				TheApp.getAppContext().getString(title),
				TheApp.getAppContext().getString(R.string.label_fingerprint_not_set_message),
				TheApp.getAppContext().getString(R.string.settings_title_security),
				true,
				null, 0);
		dlg.setCancelable(true);
		showDialog(dlg, "tag_dialog_set_fingerprint");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.verboseTagged(32);
		View view = inflater.inflate(R.layout.fragment_settings_pin, container, false);
		rootView = view;
		loadingView = rootView.findViewById(R.id.loading);

		pinSelector = (TextView) rootView.findViewById(R.id.pincode_selector);
		pinCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_pincode);
		fingerprintCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_fingerprint);
		pinPromo = (TextView) rootView.findViewById(R.id.pincode_promo);
		return view;
	}

	@Override
	protected int getListId() {
		return R.id.scroll_view;
	}

	@Override
	public void onCancel2(int action, Object payload) {

	}

	@Override
	public void onConfirm(int action, Object payload) {

		switch (action) {
			case 10:
				startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
				break;
		}
	}

	/**
	 * Static helper so the anonymous listener can reach the private dialog method.
	 */
	private static void showFingerprintError(PinSettingsFragment pf, int message) {

		pf.showFingerprintDialog(message);
	}
}
