/*
 * Lists CV entries fetched from a remote API. onCreate inflates the layout and starts LoadCvTask,
 * which downloads the JSON off the main thread with OkHttp, and onPostExecute hands a long enough
 * response to setupViews. setupViews parses it with Gson into SearchItems, gives each an uppercase
 * initial letter or #, sorts them and wires up a RecyclerView, a letter side bar and a filter box.
 * The side bar scrolls to a letter's first item, and typing filters the list by name or pinyin
 * initials. onDestroy cancels the download and clears the list.
 */
package com.meldaro.onmyoji_voice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaro.onmyoji_voice.adapter.SortAdapter;
import com.meldaro.onmyoji_voice.model.SearchResponse;
import com.meldaro.onmyoji_voice.c.PinyinUtil;
import com.meldaro.onmyoji_voice.b.NetworkUtils;
import com.meldaro.onmyoji_voice.b.SortKeyComparator;
import com.meldaro.onmyoji_voice.view.ClearEditText;
import com.meldaro.onmyoji_voice.view.SideBar;
import com.meldaro.onmyoujivoice.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CvActivity extends BaseActivity {
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private LoadCvTask loadTask;
    private ProgressBar progressBar;
    //展示SideBar字母的TextView
    private TextView dialogText;
    //侧边栏
    private SideBar sideBar;
    //Adapter
    private SortAdapter adapter;
    //RecyclerView
    private RecyclerView recyclerView;
    //linear
    private LinearLayoutManager layoutManager;
    //CV参数表
    private List<SearchResponse.SearchItem> cvItems;
    //根据拼音来排列RecyclerView里面的数据类
    private SortKeyComparator pinyinComparator;
    //根据拼音来过滤RecyclerView的输入框
    private ClearEditText filterEdit;

    //添加CV头字母
    private List<SearchResponse.SearchItem> fillSortLetter(List<SearchResponse.SearchItem> items) {
        // Each item is changed in place; if an item's pinyin begins with a character outside A-Z
        // after uppercasing, its letter becomes #.
        for (SearchResponse.SearchItem item : items) {
            //汉字转换成拼音
            String pinyin = PinyinUtil.toPinyin(item.getName());
            //取首字母并大写
            String sortString = pinyin.substring(0, 1).toUpperCase();
            //正则表达式，判断首字母是否是英文字母并设置分类字母
            item.setLetters(sortString.matches("[A-Z]") ? sortString.toUpperCase() : "#");
        }
        // The same list object that was passed in, now with letters set.
        return items;
    }

    private void onItemClick(View view, int position, String name) {
        // Constructing the popup is the whole action; no reference to it is kept.
        new ItemPopup(this, view, name);
    }

    private void setupViews(String data) {
        //实例化SideBar
        sideBar = findViewById(R.id.sideBar);
        //设置字母导航触摸监听
        dialogText = findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        // The side bar reports the touched letter, and scrollToLetter uses only its first
        // character.
        sideBar.setOnTouchingLetterChangedListener(s -> {
            //获取item的位置
            scrollToLetter(s);
        });

        pinyinComparator = new SortKeyComparator();
        // data must parse to a response with code 1; otherwise load_error shows over an empty list.
        cvItems = parseCvList(data);
        // parseCvList returns null on any failure, so an empty list stands in and the rest of the
        // setup still runs.
        if (cvItems == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            cvItems = new ArrayList<>();
        }
        // Letters are set before sorting, and the sorted list is the one handed to the adapter.
        cvItems = fillSortLetter(cvItems);
        Collections.sort(cvItems, pinyinComparator);
        //获取recyclerView组件
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        //设置垂直滚动，默认垂直
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with cvItems itself; filterList later passes either this same list or
        // a newly built one.
        adapter = new SortAdapter(getApplicationContext(), cvItems);
        recyclerView.setAdapter(adapter);
        //设置recyclerView的点击事件
        adapter.setOnItemClickListener((view, position, name) -> {
            onItemClick(view, position, name);
        });

        filterEdit = findViewById(R.id.filter_edit);
        //根据输入框输入内容的变化实时更新RecyclerView
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including deleting back to empty, which restores the full
                // list.
                filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in order: name contains the filter, then the pinyin initials as given,
     * lowercased, or uppercased start with it; the first match adds the item once. If the initials
     * are ZS, typing zs fails the first initials test but passes the lowercased one.
     */
    private void filterList(String filter) {
        List<SearchResponse.SearchItem> filteredList = new ArrayList<>();
        if (TextUtils.isEmpty(filter)) {
            // An empty filter reuses cvItems itself, so the sort below reorders the master list in
            // place and the adapter gets that same list.
            filteredList = cvItems;
        } else {
            filteredList.clear();
            for (SearchResponse.SearchItem item : cvItems) {
                //姓名
                String name = item.getName();
                //匹配汉字
                if (name.contains(filter)) {
                    filteredList.add(item);
                    //匹配拼音
                } else if (PinyinUtil.toPinyinInitials(name).startsWith(filter)) {
                    filteredList.add(item);
                    //匹配小写拼音
                } else if (PinyinUtil.toPinyinInitials(name).toLowerCase().startsWith(filter)) {
                    filteredList.add(item);
                    //匹配大写拼音
                } else if (PinyinUtil.toPinyinInitials(name).toUpperCase().startsWith(filter)) {
                    filteredList.add(item);
                }
            }
        }
        //重新排序
        Collections.sort(filteredList, pinyinComparator);
        // Sorting happens before the list goes to the adapter, so filtered results keep the same
        // letter order as the full list.
        adapter.setItems(filteredList);
    }

    /**
     * Returns the data only when the response code is 1; any other code gives null, and a parse
     * error or a null result from fromJson throws inside the try and also ends in null.
     */
    private List<SearchResponse.SearchItem> parseCvList(String data) {
        List<SearchResponse.SearchItem> jsonForm = null;
        try {
            Gson gson = new Gson();
            SearchResponse searchResponse = gson.fromJson(data, SearchResponse.class);
            if (searchResponse.getCode() == 1) {
                jsonForm = searchResponse.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonForm;
    }

    private void scrollToLetter(String s) {
        //获取首次出现该字母的位置
        int position = adapter.getPositionForSection(s.charAt(0));
        //是否有该字母开头
        if (position != -1) {
            //滑到特定位置
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void initToolbarAndProgress() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.cv);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progressBar);
    }

    private void loadCvList() {
        // The toolbar and progressBar must be found before the task starts, since onPostExecute
        // reads progressBar.
        initToolbarAndProgress();
        loadTask = new LoadCvTask();
        loadTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv);
        loadCvList();
    }

    class LoadCvTask extends AsyncTask<String, Integer, byte[]> {
        /**
         * Returns an empty array when any exception occurs or the response has no body, so
         * onPostExecute always gets a non-null array.
         */
        protected byte[] doInBackground(String... params) {
            byte[] result = {};
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                // Connect, read and write each time out after 10 seconds, after which the
                // exception is caught and the empty result is returned.
                okHttpClient = okHttpClient.newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(new URL(NetworkUtils.apiUrl("https://api.cvserver.example/yys_app/get_cv_list.php")))
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                if (response.body() != null) {
                    result = response.body().bytes();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            String data = new String(result);
            // A response of 5000 bytes or fewer, including the empty array from a failed request,
            // only shows load_error and leaves the list unbuilt.
            if (result.length > 5000) {
                setupViews(data);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            // The progress bar is hidden after either outcome.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // cancel(true) may interrupt a running download, and a cancelled AsyncTask does not
            // call onPostExecute, so setupViews will not run on a destroyed activity.
            loadTask.cancel(true);
            loadTask = null;
        }
        pinyinComparator = null;
        if (cvItems != null) {
            // The list is cleared before its reference is dropped.
            cvItems.clear();
        }
        cvItems = null;
        super.onDestroy();
    }
}
