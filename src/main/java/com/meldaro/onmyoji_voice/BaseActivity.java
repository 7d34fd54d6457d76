/*
 * Applies the language stored in default shared preferences before subclasses build their views,
 * and colors the system bars on resume. onCreate calls applyLanguage right after super.onCreate,
 * so a subclass that calls setContentView after its own super.onCreate gets resources in the
 * chosen locale. onResume tints the navigation bar gray on Lollipop and newer, and below Lollipop
 * it calls setupStatusBar, which on KitKat adds a gray view the height of the status bar.
 */
package com.meldaro.onmyoji_voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meldaro.onmyoujivoice.R;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Holds the preference value read by applyLanguage; public so subclasses can check which
     * language is active.
     */
    public String language;

    //获得状态栏的高度
    private static int getStatusBarHeight(Context context) {
        //根据资源ID获取响应的尺寸值
        Resources resources = context.getResources();
        // Looks the platform dimension up by name at run time and converts it to pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private void applyLanguage() {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset key defaults to Simplified Chinese, so a first run shows Chinese text.
        language = p.getString("key_language", "简体中文");
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale;
        switch (language) {
            case "简体中文":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "繁體中文":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "English":
                locale = Locale.ENGLISH;
                break;
            case "日本語":
                locale = Locale.JAPANESE;
                break;
            default:
                // Any value outside the four cases, including the localized system_language string
                // itself, falls back to the device locale; a value that is not system_language is
                // rewritten to it, so the stored preference settles on a known value.
                String systemLanguage = getString(R.string.system_language);
                if (!language.equals(systemLanguage)) {
                    //不存在的值改为system_language
                    SharedPreferences.Editor editor = p.edit();
                    editor.putString("key_language", getString(R.string.system_language));
                    editor.apply();
                }
                locale = Locale.getDefault();
        }
        config.setLocale(locale); //将类别添加至配置中
        // Changes this activity's resources in place, so strings and layouts loaded after this
        // call use the chosen locale.
        resources.updateConfiguration(config, dm); //应用配置
    }

    private void setupStatusBar() {
        //透明状态栏
        Window window = getWindow();
        int statusBarColor = getResources().getColor(R.color.gray);
        //根据根视图怎么适应状态栏
        ViewGroup contentView = findViewById(android.R.id.content);
        // The first child of the content frame is the layout root set by setContentView; it is
        // null if no layout has been set yet.
        View rootView = contentView.getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On Lollipop and newer the status bar keeps its own background and is colored
            // directly, so no placeholder view is needed.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4-5.0
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //制作占位view
            View view = new View(this);
            // On KitKat the translucent status bar has no color of its own, so a view of the bar's
            // height painted gray is appended to the content frame.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            view.setLayoutParams(lp);
            view.setBackgroundColor(statusBarColor);
            //添加到内容视图的后面
            contentView.addView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only versions below Lollipop take this path, so the Lollipop branch inside
        // setupStatusBar is not reached from here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setupStatusBar();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs on each resume, so the gray navigation bar is in place again whenever the
            // activity comes back to the front.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.gray));
        }
    }
}
