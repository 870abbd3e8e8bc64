/*
 * Shows the app's version code on the about screen and wires two buttons: feedback opens
 * QRCodeFeedbackActivity and back finishes the screen.
 */
package ks.cm.antivirus.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alterel.security_qrcode.R;

import ks.cm.antivirus.common.util.AppVersion;
import ks.cm.antivirus.common.util.DeviceInfo;

/**
 * About screen with version info and a feedback entry.
 */
public class QRCodeAboutActivity extends Activity implements View.OnClickListener{
	private TextView feedbackButton;
	private TextView versionTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intl_qr_about_layout);
		
		initView();
	}
	
	private void initView(){
		feedbackButton = (TextView)findViewById(R.id.feedback_btn);
		feedbackButton.setOnClickListener(this);
		
		versionTxt = (TextView)findViewById(R.id.version_info);
		// The version code from AppVersion is formatted into the version string resource.
		versionTxt.setText(getString(R.string.intl_qr_version_info, 
				AppVersion.getVersionCode(this)));
		
		View backBtn = findViewById(R.id.custom_title_layout_left);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.feedback_btn:
			Intent intent = new Intent(this, QRCodeFeedbackActivity.class);
			// The feedback screen is launched through DeviceInfo.startActivitySafely with an
			// explicit intent for QRCodeFeedbackActivity.
			DeviceInfo.startActivitySafely(this, intent);
			break;
		case R.id.custom_title_layout_left:
			finish();
			break;
		default:
		}
	}
}
