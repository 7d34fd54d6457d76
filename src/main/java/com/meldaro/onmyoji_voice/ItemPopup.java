/*
 * Fetches one shikigami's item list over HTTP on a background AsyncTask while a spinner dialog
 * blocks the screen. It then parses the JSON with Gson and shows the items in a vertical
 * RecyclerView inside a PopupWindow, dimming the host window until the popup is dismissed. Tapping
 * an item starts LineActivity with that item's fields. All of this starts from the constructor.
 * The shared context must be an Activity, because it is cast to one when the result arrives and
 * when the window alpha is set.
 */
package com.meldaro.onmyoji_voice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaro.onmyoji_voice.adapter.PopAdapter;
import com.meldaro.onmyoji_voice.b.NetworkUtils;
import com.meldaro.onmyoji_voice.model.ShikigamiResponse;
import com.meldaro.onmyoujivoice.R;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ItemPopup {
    private Context context;
    /**
     * Where the popup is shown; set to null once the popup has been shown.
     */
    private View anchorView;
    private ProgressDialog loadingDialog;

    /**
     * The dialog is shown before the request starts and stays up until onPostExecute dismisses it.
     * shikigamiName is appended unencoded to the query string.
     */
    ItemPopup(final Context context, View anchorView, final String shikigamiName){
        this.context = context;
        this.anchorView = anchorView;
        initLoadingDialog(context);
        loadingDialog.show();
        new ItemListTask().execute(shikigamiName);
    }

    /**
     * Runs the request off the main thread and returns the raw body bytes; an empty array is its
     * only failure signal.
     */
    class ItemListTask extends AsyncTask<String, Integer, byte[]>{
        //该任务中会被调用的方法
        // 1
        @Override
        protected void onPreExecute() {
            super.onPreExecute();  //可以有加载框
        }

        // 2
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values); //更新进度条
        }

        // 3
        @Override
        protected byte[] doInBackground(String... params){
            //耗时操作
            final String apiUrl = NetworkUtils.apiUrl("https://api.voiceapp.example/yys_app/get_cv_item_list.php?");
            //建立请求
            String url = apiUrl + params[0];
            // Stays empty when the body is null or any step throws, which sends onPostExecute down
            // the error-toast branch.
            byte[] data = new byte[0];
            try {
                OkHttpClient client = new OkHttpClient();
                // newBuilder derives a client from the default one with 10-second connect, read
                // and write timeouts.
                OkHttpClient.Builder builder = client.newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS);
                client = builder.build();
                Request request = new Request.Builder()
                        .url(new URL(url))
                        .build();
                Response response = client.newCall(request).execute();
                if(response.body() != null) {
                    data = response.body().bytes();
                }
            }catch (Exception e){
                // Timeouts, a malformed URL and I/O errors all end here, so the caller cannot tell
                // them apart.
                e.printStackTrace();
            }
            return data;
        }

        // 4
        @Override
        protected void onPostExecute(byte[] result){
            super.onPostExecute(result);
            // A screen destroyed meanwhile has no window left for the popup or the dialog.
            if (((Activity) context).isDestroyed()) {
                return;
            }
            // Decodes with the platform default charset.
            String m = new String(result);
            // Any non-empty body goes to the popup, even one whose JSON code is not 1; parseItems
            // decides what becomes the list.
            if (result.length > 0){
                showPopup(anchorView, m);
                anchorView = null;
            }
            else
                Toast.makeText(context, context.getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            // Runs after both the popup branch and the toast branch.
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns the data list only when the response code equals 1, and null for any other code or
     * when Gson throws on malformed JSON.
     */
    private List<ShikigamiResponse.ShikigamiItem> parseItems(String shikigamiItemList){
        List<ShikigamiResponse.ShikigamiItem> mLists = null;
        try {
            ShikigamiResponse shikigamiResponse = new Gson().fromJson(shikigamiItemList, ShikigamiResponse.class);
            if (shikigamiResponse.getCode() == 1){
                mLists = shikigamiResponse.getData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mLists;
    }

    /**
     * Non-cancelable, so back presses and outside taps cannot close it; only onPostExecute
     * dismisses it.
     */
    private void initLoadingDialog(Context context){
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage("正在加载中……");
        loadingDialog.setProgress(100);
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
    }

    /**
     * Changes the alpha of the whole activity window: 0.5f dims it behind the popup and 1.0f
     * restores it. The context must be an Activity or the cast throws.
     */
    public static void setWindowAlpha(Context context, float f) {
        Activity mActivity = ((Activity)context);
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = f;
        mActivity.getWindow().setAttributes(lp);
    }

    private void showPopup(View mParent, String shikigamiItemList){
        // Inflated without a parent, so the popup's own WRAP_CONTENT sizes apply.
        final View inflate = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
        initRecyclerView(inflate, parseItems(shikigamiItemList));
        // The final true makes the popup focusable, which lets taps outside it and the back key
        // dismiss it. Dismissal then fires the listener below, which restores the alpha.
        final PopupWindow pw = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                //窗口消失时，调用setWindowAlpha方法使窗口恢复不透明
                setWindowAlpha(context, 1.0f);
            }
        });
        pw.setTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("popup", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        Drawable transparent = context.getResources().getDrawable(R.drawable.bg_white);
        pw.setBackgroundDrawable(transparent);
        pw.setAnimationStyle(R.style.animAlpha);
        pw.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        pw.showAsDropDown(mParent, 100, 100);
        //当popupWindow显示的时候，调用setWindowAlpha方法使窗口变暗
        setWindowAlpha(context, 0.5f);
    }

    private void openLineActivity(View view, String sort, int uid, int pid, String name){
        Intent intent = new Intent(context, LineActivity.class);
        intent.putExtra("sort", sort);
        // uid is sent as a String while pid stays an int; the receiver must read them with
        // matching types.
        intent.putExtra("uid", String.valueOf(uid));
        intent.putExtra("pid", pid);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * mLists may be null when parsing failed and is handed to the adapter as is. Item clicks are
     * forwarded to openLineActivity with the item's sort, uid, pid and name.
     */
    private void initRecyclerView(View contentView, final List<ShikigamiResponse.ShikigamiItem> mLists) {
        RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        PopAdapter adapter = new PopAdapter(context, mLists);
        adapter.setOnItemClickListener((view, sort, uid, pid, name) -> openLineActivity(view, sort, uid, pid, name));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
