/*
 * Shows a feedback form with an optional e-mail field and a feedback text, and sends both as a
 * QrcodeFeedbackReport. A TextWatcher on the text enables Submit only for non-blank input and
 * keeps a length counter against 500, switching to an error and danger colours once that limit is
 * reached. Submitting checks any entered e-mail against Patterns.EMAIL_ADDRESS, then reports,
 * shows a toast and finishes. The title's left area finishes without sending. Focus changes
 * recolour the underline of the field involved.
 */
package ks.cm.antivirus.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.security_qrcode.R;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.task.QrcodeFeedbackReport;

public class QRCodeFeedbackActivity extends Activity implements View.OnClickListener,
        View.OnFocusChangeListener {

    private EditText emailTxt;
    private View emailUnderline;
    EditText feedbackTxt;
    TextView submitButton;
    View feedbackUnderline;
    TextView inputCounter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intl_qr_feedback_layout);
        initView();
    }

    private void initView() {
        //email setting
        emailTxt = (EditText)findViewById(R.id.email_text);
        emailTxt.setOnFocusChangeListener(this);
        emailUnderline = findViewById(R.id.email_underline);

        //feedback advice setting
        feedbackTxt = (EditText)findViewById(R.id.feedback_text);
        feedbackTxt.setOnFocusChangeListener(this);
        // The watcher uses submitButton, inputCounter and feedbackUnderline, which are assigned
        // further down; it reads them only when the text changes, after initView has finished.
        feedbackTxt.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text, such as three spaces, leaves Submit disabled, yet the counter still
                // counts those characters and shows 3 / 500.
                boolean txtEnter = !TextUtils.isEmpty(s.toString().trim());
                int currentCount = s.length();
                if(!txtEnter) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }

                inputCounter.setText(currentCount + " / 500");
                // At 500 or more characters the field shows an error message and the counter and
                // underline turn danger-coloured; below 500 both go back to their normal colours.
                if(currentCount >= 500) {
                    feedbackTxt.setError(getString(R.string.intl_qr_mainpage_feedback_window_content));
                    inputCounter.setTextColor(getResources().getColor(R.color.intl_backgroud_color_danger));
                    feedbackUnderline.setBackgroundColor(getResources().getColor(R.color.intl_backgroud_color_danger));
                } else {
                    inputCounter.setTextColor(getResources().getColor(R.color.qrcode_feeback_title_color));
                    feedbackUnderline.setBackgroundColor(getResources().getColor(R.color.intl_junk_scan_text_disable));
                }
            }
        });
        feedbackUnderline = findViewById(R.id.feedback_underline);

        //submit button setting
        submitButton = (TextView)findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        // Disabled at start, since the form opens empty and only the watcher enables it, on
        // non-blank text.
        submitButton.setEnabled(false);
        //counter setting
        inputCounter = (TextView)findViewById(R.id.input_count);
        inputCounter.setText("0 / 500");

        //title layout
        findViewById(R.id.custom_title_layout_left).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.custom_title_layout_left:
                finish();
                break;
            case  R.id.submit_btn:
                submitFeedback();
                break;
        }
    }

    private void submitFeedback() {
        String email = emailTxt.getText().toString();

        // An empty e-mail is accepted; any other value must match the pattern, or the error is set
        // on the field and nothing is sent.
        if(!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            emailTxt.setError(this.getString(R.string.intl_qr_mainpage_feedback_window_contact_error));
            return;
        }

        // The feedback text is not checked here; Submit can be clicked only after the watcher has
        // enabled it for non-blank text.
        String feedbackTxtContent = feedbackTxt.getText().toString();
        new QrcodeFeedbackReport(feedbackTxtContent, TextUtils.isEmpty(email) ? "" : email).report();

        // The toast uses the application instance rather than this activity, so it can still show
        // after finish.
        Toast.makeText(MobileDubaApplication.getInstance(),
                R.string.intl_qr_mainpage_feedback_window_submited, Toast.LENGTH_SHORT).show();
            finish();
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        int color;
        switch (v.getId()) {

        case R.id.email_text:
            color = hasFocus ? R.color.qrcode_laser_color : R.color.intl_junk_scan_text_disable;
            emailUnderline.setBackgroundColor(getResources().getColor(color));
            break;
        case R.id.feedback_text:
            color = hasFocus ? R.color.qrcode_laser_color : R.color.intl_junk_scan_text_disable;
            feedbackUnderline.setBackgroundColor(getResources().getColor(color));
            break;
        default:
            break;
        }
    }


}
