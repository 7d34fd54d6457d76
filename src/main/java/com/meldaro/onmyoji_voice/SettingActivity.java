/*
 * Settings screen whose toolbar back arrow closes it. A PreferenceFragment below it handles
 * language, share, feedback, about and rating entries. The activity passes its package name and
 * current language to the fragment as arguments. Activity results are forwarded to the Tencent SDK
 * so QQ share results reach a ShareCallback. Changing the language saves it, relaunches
 * MainActivity in a new task and kills the current process.
 */
package com.meldaro.onmyoji_voice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meldaro.onmyoji_voice.b.ShareCallback;
import com.meldaro.onmyoji_voice.c.ShareHelper;
import com.meldaro.onmyoujivoice.R;
import com.tencent.tauth.Tencent;

public class SettingActivity extends BaseActivity{
    /**
     * Built in onCreate before any result can arrive; gets the results routed through Tencent.
     */
    private ShareCallback qqAuthListener;

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.setting);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        //返回
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded first, whatever its codes.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
        // QQ 分享结果
        if (requestCode == 10100) {
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, qqAuthListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        qqAuthListener = new ShareCallback(getApplicationContext());
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("package_name", getPackageName());
        // The language argument is both shown as the preference summary and compared with the
        // newly chosen value.
        args.putString("language", language);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.tab, fragment).commit();
    }

    public static class SettingsFragment extends PreferenceFragment{
        private ListPreference languagePref;
        private ShareHelper shareHelper;
        private String packageName;

        /**
         * Returning false rejects the choice, so the list keeps its previous value.
         */
        private class LanguageChangeListener implements Preference.OnPreferenceChangeListener {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The Japanese entry is always refused with a toast.
                if(newValue.equals(getString(R.string.Japanese))){
                    Toast.makeText(getActivity(), "未完成翻译，暂时无法切换", Toast.LENGTH_SHORT).show();
                    return false;
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                // Picking the language already in use saves nothing and just accepts the change.
                if(!newValue.equals(getArguments().getString("language"))){
                    editor.putString("key_language", newValue.toString());
                    // commit writes synchronously, so the new value is stored before the process
                    // is killed two steps later.
                    editor.commit();
                    Intent intent0 = new Intent(getActivity(), MainActivity.class);
                    //在新任务中开启一个activity,并且这个activity之上的所有activity将被关闭
                    intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent0);
                    //杀死整个应用程序
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return true;
            }
        }

        /**
         * With no package name it does nothing. Otherwise it opens this app's store page, pinned
         * to one store app. If that fails for any reason it shows a toast and falls back to an
         * email draft, and if that also fails it shows a second toast.
         */
        private void openMarketOrEmail(){
            try {
                if(TextUtils.isEmpty(packageName)){
                    return;
                }
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                //这里注意：加入有多个应用商店的话，会弹出一个对话框显示所有的，也可以固定用一个应用商场打开
                String marketPkg = "com.coolapk.market";
                // The constant is never empty, so the intent is always pinned to that store; if it
                // is not installed, startActivity throws and the email fallback runs.
                if (!TextUtils.isEmpty(marketPkg))intent.setPackage(marketPkg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getActivity(),getString(R.string.noCoolapk), Toast.LENGTH_SHORT).show();

                //如果市场都没有安装的话，就发送邮件吧
                try{
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:feedback@voiceapp.example"));
                    i.putExtra(Intent.EXTRA_SUBJECT, "阴阳师语音-问题反馈");
                    i.putExtra(Intent.EXTRA_TEXT, "我有以下问题反馈：\n");
                    startActivity(i);
                }catch (Exception e1){
                    e1.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.noEmail), Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.mypre);
            // Read here because openMarketOrEmail runs later and needs the package name from the
            // activity's arguments.
            packageName = getArguments().getString("package_name");
            languagePref = (ListPreference)findPreference("key_language");
            languagePref.setSummary(getArguments().getString("language"));
            languagePref.setOnPreferenceChangeListener(new LanguageChangeListener());

            shareHelper = new ShareHelper(getActivity());
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            Intent intent;
            // Keys that match no case fall through to the super call with no action of their own.
            switch (preference.getKey()){
                case "key_share":
                    shareHelper.shareApp(getActivity());
                    break;
                case "key_feedback":
                    intent = new Intent(getActivity(), ReportActivity.class);
                    startActivity(intent);
                    break;
                case "key_about":
                    intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);
                    break;
                case "key_mark":
                    openMarketOrEmail();
                    break;
            }
            // Called for every key, including the handled ones, so the default preference handling
            // still runs.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
