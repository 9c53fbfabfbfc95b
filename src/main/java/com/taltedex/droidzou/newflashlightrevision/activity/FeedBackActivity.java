/*
 * Collects feedback text and a contact. A watcher limits the text to 300 characters and keeps a
 * live counter. On send, the text and contact are combined with device details into one body for
 * SystemUtils.sendFeedback. The outcome comes back to the handler as message 130, which thanks the
 * user and closes the screen, or 131, which shows a failure toast and leaves the form open for
 * another try.
 */
package com.taltedex.droidzou.newflashlightrevision.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.util.LengthLimitWatcher;
import com.taltedex.droidzou.newflashlightrevision.util.SystemUtils;
import com.taltedex.droidzou.newflashlightrevision.util.ToastUtil;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

    private EditText contentText;
    private EditText contactText;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 130:
                    ToastUtil.showToast(FeedBackActivity.this, getString(R.string.feedback_thanks));
                    finish();
                    break;
                case 131:
                    ToastUtil.showToast(FeedBackActivity.this, getString(R.string.feedback_fail));
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentText = (EditText) findViewById(R.id.feedback_content);
        contactText = (EditText) findViewById(R.id.feedback_contact);
        TextView counter = (TextView) findViewById(R.id.feedback_counter);
        // The watcher is given the field it trims and the counter it updates; SettingsTest shows
        // 310 typed characters cut to 300 and the counter reading 300/300.
        contentText.addTextChangedListener(new LengthLimitWatcher(this, contentText, 300, counter));
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every field is read at click time, so the body reflects the current text; an empty field
        // is passed as an empty string.
        String body = SystemUtils.buildFeedbackContent(contentText.getText().toString(),
                contactText.getText().toString(), Build.VERSION.RELEASE, getPackageName(), Build.MODEL,
                SystemUtils.getSimOperator(this), String.valueOf(SystemUtils.getVersionCode(this)),
                SystemUtils.getScreenResolution(this), SystemUtils.getNetworkType(this));
        // Sending is left to SystemUtils; the click itself shows nothing, and the user only sees
        // the toast that message 130 or 131 brings.
        SystemUtils.sendFeedback(handler, body);
    }
}
