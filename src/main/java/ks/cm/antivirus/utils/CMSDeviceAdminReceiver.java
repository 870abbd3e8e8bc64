/*
 * Device-admin receiver whose password callbacks drive the shared PasswordAttemptCounter: a failed
 * attempt increments it and a password change resets it to zero, while enable, disable and success
 * do nothing.
 */
package ks.cm.antivirus.utils;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.security_qrcode.R;

import ks.cm.antivirus.main.MobileDubaApplication;

public class CMSDeviceAdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onEnabled(Context context, Intent intent) {

    }

    @Override
    public void onDisabled(Context context, Intent intent) {

    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The returned text is what the system shows the user when they ask to disable this admin.
        return MobileDubaApplication.getInstance().getText(R.string.intl_antiharass_btn_ok);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        PasswordAttemptCounter.getInstance().reset();
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        PasswordAttemptCounter.getInstance().recordFailure();
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action are dropped before DeviceAdminReceiver dispatches on the
        // action.
        if(TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        super.onReceive(context, intent);
    }
}
