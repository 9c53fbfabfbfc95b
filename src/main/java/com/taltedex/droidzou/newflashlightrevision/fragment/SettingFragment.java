/*
 * Shows the settings page: two checkboxes stored in private shared preferences, plus links to
 * feedback, a power whitelist guide, SignatureHelper and a manual update check. The keep-screen-on
 * box acts on the hosting activity's window, both when the page is built and whenever the box
 * changes. The update check posts a form to a server on a worker thread and hands the outcome to
 * messageHandler as a message code. The handler then shows a toast or SignatureHelper on the
 * thread that owns it.
 */
package com.taltedex.droidzou.newflashlightrevision.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.activity.FeedBackActivity;
import com.taltedex.droidzou.newflashlightrevision.util.BackgroundPermissionHelper;
import com.taltedex.droidzou.newflashlightrevision.util.SignatureHelper;
import com.taltedex.droidzou.newflashlightrevision.util.SystemUtils;
import com.taltedex.droidzou.newflashlightrevision.util.ToastUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    protected View rootView;

    /**
     * Opened in loadSettings and kept for onCheckedChanged, which writes both keys back to the
     * same file.
     */
    private SharedPreferences preferences;
    /**
     * Mirrors "settingStartLight"; this class only stores the value.
     */
    private boolean startLightOn;
    /**
     * Mirrors "settingOftenLight" and decides whether the activity window keeps the screen on.
     */
    private boolean oftenLightOn;

    /**
     * Filled from the server reply when an update is offered.
     */
    private String updateApkUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle bundle) {
        // Builds the page once per instance. The order matters: bindViews reads the loaded flags,
        // and initState applies oftenLightOn to the window.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting_pager, container, false);
            loadSettings();
            bindViews(rootView);
            initState();
        }
        return rootView;
    }

    private void loadSettings() {
        preferences = getContext().getSharedPreferences("flashlight_preferences", Context.MODE_PRIVATE);
        // Both settings default to true when never saved, so a fresh install starts with the
        // screen kept on.
        startLightOn = preferences.getBoolean("settingStartLight", true);
        oftenLightOn = preferences.getBoolean("settingOftenLight", true);
    }

    private void bindViews(View root) {
        CheckBox startLightBox = (CheckBox) root.findViewById(R.id.checkbox_1);
        CheckBox oftenLightBox = (CheckBox) root.findViewById(R.id.checkbox_2);
        root.findViewById(R.id.setting_feedback).setOnClickListener(this);
        root.findViewById(R.id.setting_update).setOnClickListener(this);
        root.findViewById(R.id.setting_version).setOnClickListener(this);

        // The boxes take their stored state before the listeners are attached, so this setup does
        // not trigger onCheckedChanged or rewrite preferences.
        startLightBox.setChecked(startLightOn);
        oftenLightBox.setChecked(oftenLightOn);
        startLightBox.setOnCheckedChangeListener(this);
        oftenLightBox.setOnCheckedChangeListener(this);

        TextView systemVersionTextView = (TextView) root.findViewById(R.id.system_version);
        systemVersionTextView.setText(SystemUtils.getVersionName(getContext()));

        // Devices without a known power settings page hide the whole permission row instead of
        // giving it a click listener.
        if(BackgroundPermissionHelper.hasPowerSettingsPage(getContext())) {
            root.findViewById(R.id.permission_setting).setOnClickListener(this);
        } else {
            root.findViewById(R.id.permission_setting_parent).setVisibility(View.GONE);
        }
    }

    private void initState() {
        applyKeepScreenOn();
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; only the ids registered in bindViews reach here.
        switch (v.getId()) {
            case R.id.setting_feedback:
                startActivity(new Intent(getContext(), FeedBackActivity.class));
                getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
                break;
            case R.id.permission_setting:
                BackgroundPermissionHelper.showWhitelistGuide(getContext());
                break;
            case R.id.setting_update:
                // Returns at once; the result arrives later through messageHandler.
                checkUpdate("http://updates.example:8080/app/AppUpdate");
                break;
            case R.id.setting_version:
                SignatureHelper.show(getContext());
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One editor is used per change. apply updates the in-memory values at once and writes
        // them to disk asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        switch (buttonView.getId()) {
            case R.id.checkbox_1:
                startLightOn = isChecked;
                editor.putBoolean("settingStartLight", startLightOn);
                break;
            case R.id.checkbox_2:
                oftenLightOn = isChecked;
                editor.putBoolean("settingOftenLight", oftenLightOn);
                // Only the second box has an immediate effect; the first is just stored.
                applyKeepScreenOn();
                break;
        }
        editor.apply();
    }

    private void applyKeepScreenOn() {
        // Works on the activity's window, so the flag affects the whole activity, not just this
        // page.
        if (oftenLightOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Created when the fragment is constructed and bound to that thread's looper, which lets the
     * update worker send plain message codes back: 45 shows the failure toast, 50 the no-update
     * toast, and 55 opens SignatureHelper.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply that comes after the page has left has nowhere to show.
            if (!isAdded()) return true;
            switch (msg.what) {
                case 45:
                    ToastUtil.showToast(getContext(), getString(R.string.update_fail));
                    break;
                case 50:
                    ToastUtil.showToast(getContext(), getString(R.string.update_no_need));
                    break;
                case 55:
                    SignatureHelper.show(getContext());
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    // 版本升级
    protected void checkUpdate(final String url) {
        // Starts a plain thread on every call, so repeated taps run parallel checks that each
        // report on their own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL postUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
                    // Allows 10 s to connect and 30 s to read the reply; a timeout throws and ends
                    // in the failure message.
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setInstanceFollowRedirects(true);

                    connection.setRequestProperty("Charset", "utf-8");// 设置字符编码连接参数

                    StringBuilder builder = new StringBuilder();
                    int versionCode = SystemUtils.getVersionCode(getContext());
                    // The body is a form of key=value pairs carrying the app id, the package name
                    // and the current version code.
                    builder.append("aidx=").append("YOUR_APP_ID")
                            .append("&apkname=").append(getContext().getPackageName())
                            .append("&currentversion=").append(versionCode);

                    String content = builder.toString();
                    // Content-Length uses the character count, which matches the bytes sent
                    // because writeBytes writes one low-order byte per char.
                    connection.setRequestProperty("Content-Length", String.valueOf(content.length()));
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.connect();

                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());

                    out.writeBytes(content);
                    out.flush();
                    out.close();

                    // Any status other than 200 reports failure with code 45.
                    int statusCode = connection.getResponseCode();

                    if (statusCode == 200) {
                        InputStream is = connection.getInputStream();
                        int len = 0;
                        byte[] buffer = new byte[1024];
                        StringBuilder sb = new StringBuilder();
                        // Reads in 1024-byte chunks until end of stream, decoding each chunk on
                        // its own with the platform charset.
                        while ((len = is.read(buffer)) != -1) {
                            sb.append(new String(buffer, 0, len));
                        }
                        is.close();

                        JSONObject jsonObject = new JSONObject(sb.toString());
                        // optInt yields 0 when the key is missing or not numeric, so a reply
                        // without isUpdate counts as no update. Only exactly 1 stores apkUrl and
                        // sends 55; if apkUrl is absent, String.valueOf turns the null into the
                        // text "null".
                        int isUpdate = jsonObject.optInt("isUpdate");
                        if (isUpdate == 1) {
                            updateApkUrl = String.valueOf(jsonObject.opt("apkUrl"));
                            messageHandler.sendEmptyMessage(55);
                        } else {
                            messageHandler.sendEmptyMessage(50);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(45);
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed URL, a timeout or invalid JSON, is
                    // reported as failure code 45 and printed.
                    messageHandler.sendEmptyMessage(45);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
