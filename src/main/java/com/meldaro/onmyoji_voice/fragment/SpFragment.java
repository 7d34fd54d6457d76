/*
 * Loads the entries for the category given in the "sort" argument and shows them in a
 * RecyclerView. initData starts LoadTask, which fetches the list over HTTP off the main thread and
 * returns empty bytes on any failure. Back on the main thread, an empty result shows a toast.
 * Otherwise the JSON is parsed with Gson and kept only when its code is 1, each entry gets an
 * index letter from its pinyin, and the list is sorted and bound to ItemAdapter. The SideBar jumps
 * to a letter's section, and tapping a row opens LineActivity. needDivider and loadTask are shared
 * with onDestroyView.
 */
package com.meldaro.onmyoji_voice.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaro.onmyoji_voice.LineActivity;
import com.meldaro.onmyoji_voice.adapter.ItemAdapter;
import com.meldaro.onmyoji_voice.b.NameComparator;
import com.meldaro.onmyoji_voice.b.NetworkUtils;
import com.meldaro.onmyoji_voice.model.ShikigamiListResponse;
import com.meldaro.onmyoji_voice.c.PinyinUtil;
import com.meldaro.onmyoji_voice.view.SideBar;
import com.meldaro.onmyoujivoice.R;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SpFragment extends BaseFragment {

    private View rootView;
    private ProgressBar progressBar;
    private LoadTask loadTask;
    private SideBar sideBar;
    private TextView tvDialog;
    /**
     * Stays true until a divider decoration has been attached to the current view's RecyclerView.
     */
    private boolean needDivider = true;
    /**
     * Category key read from the arguments; it is also the URL query value, the adapter's mode and
     * an extra sent to LineActivity.
     */
    private String sort = null;

    /**
     * The key travels in the arguments Bundle rather than a field, so initData can read it back
     * from getArguments.
     */
    public static SpFragment newInstance(String sort) {
        SpFragment lf = new SpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sort", sort);
        lf.setArguments(bundle);
        return lf;
    }

    @Override
    public View initView() {
        Log.e("TAG", "Fragment_SP --> initView");
        // Inflated without a parent; rootView is kept so showList can later find the RecyclerView
        // and SideBar in it.
        rootView = View.inflate(context, R.layout.fragment_sp, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        Log.e("TAG", "Fragment_SP --> initData");
        sort = getArguments().getString("sort");
        loadTask = new LoadTask();
        // The result comes back on the main thread in onPostExecute, which is where views are
        // touched.
        loadTask.execute(sort);
    }

    class LoadTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            return fetchList(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            showResult(bytes);

        }

        protected byte[] fetchList(String... params) {
            // Starts empty, so a timeout, bad URL or IO error leaves zero bytes, and showResult
            // reports that as a load error.
            byte[] result = new byte[0];
            String url = NetworkUtils.apiUrl("https://api.voice-data.example/yys_app/get_item_list.php?sort=" + params[0]);
            try {
                OkHttpClient client = new OkHttpClient();
                // newBuilder returns a separate client, so the reassignment is what applies the
                // 10-second connect, read and write limits.
                client = client.newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(new URL(url))
                        .build();
                // execute() blocks, which is acceptable only because this runs in doInBackground.
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    result = response.body().bytes();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        protected void showResult(byte[] result) {
            super.onPostExecute(result);
            // Decoded with the platform default charset.
            String response = new String(result);
            if (result.length > 0) {
                showList(response);
            } else {
                Toast.makeText(getContext(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            // Reached after both success and failure, so the spinner never stays up once a load
            // finishes.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void showList(String response) {

        List<ShikigamiListResponse.ShikigamiEntry> spList = parseList(response);

        try {
            // A null list from parseList makes assignLetters throw; that is caught here with a
            // toast, and the null check below then stops.
            spList = assignLetters(spList);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getContext(), getContext().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
        }
        // Nothing to show when the response could not be parsed
        if (spList == null) {
            return;
        }
        Collections.sort(spList, new NameComparator());

        LinearLayoutManager rlm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        final ItemAdapter itemAdapter = new ItemAdapter(getContext(), spList, sort);

        // Forwards the tapped row's position, ids and name unchanged.
        itemAdapter.setListener((view, position, uid, pid, spName) -> {
            openLineActivity(view, position, uid, pid, spName);
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rec_sp);
        recyclerView.setLayoutManager(rlm);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The divider is added only once per view, so showing the list again does not stack
        // dividers; onDestroyView resets the flag.
        if (needDivider) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            needDivider = false;
        }

        sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
        tvDialog = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(tvDialog);
        // For the "yys" and "sp" lists the bar is hidden, but its listener is still attached
        // below.
        if (sort.equals("yys") || sort.equals("sp")) {
            sideBar.setVisibility(View.GONE);
        }

        sideBar.setOnTouchingLetterChangedListener(s -> scrollToLetter(itemAdapter, rlm, s));
    }

    /**
     * Returns null for malformed JSON or for any code other than 1, so callers must handle null.
     */
    private List<ShikigamiListResponse.ShikigamiEntry> parseList(String result) {
        List<ShikigamiListResponse.ShikigamiEntry> spList = null;
        try {
            Gson gson = new Gson();
            ShikigamiListResponse response = gson.fromJson(result, ShikigamiListResponse.class);
            int code = response.getCode();
            if (code == 1) {
                spList = response.getData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return spList;
    }

    private static void scrollToLetter(ItemAdapter adapter, LinearLayoutManager rlm, String s) {
        // Only the first character of the touched letter is used; -1 means no section for it, so
        // the list stays put, and offset 0 puts the found row at the top.
        int position = adapter.findSectionPosition(s.charAt(0));
        if (position != -1) {
            rlm.scrollToPositionWithOffset(position, 0);
        }
    }

    private List<ShikigamiListResponse.ShikigamiEntry> assignLetters(List<ShikigamiListResponse.ShikigamiEntry> spList) {
        for (int i = 0; i < spList.size(); i++) {
            String name = spList.get(i).getName();
            // The first pinyin character is uppercased: a pinyin starting with "b" gives "B",
            // while a digit or symbol falls to "#".
            String letters = PinyinUtil.toPinyin(name).substring(0, 1).toUpperCase();
            if (letters.matches("[A-Z]")) {
                letters = letters.toUpperCase();
            } else {
                letters = "#";
            }
            // Entries are changed in place; the same list object is returned.
            spList.get(i).setLetters(letters);
        }
        return spList;
    }


    /**
     * uid is sent as a String and pid as an int, so the receiver must read them with matching
     * types.
     */
    private void openLineActivity(View view, int position, int uid, int pid, String name) {
        Intent intent = new Intent(context, LineActivity.class);
        intent.putExtra("sort", sort);
        intent.putExtra("uid", String.valueOf(uid));
        intent.putExtra("pid", pid);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    // Lets the divider be added again to the next list; a load still running for this view is
    // dropped, and initData starts another with the next view
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) may interrupt the fetch, and a cancelled AsyncTask skips onPostExecute, so
        // no result touches the destroyed view.
        loadTask.cancel(true);
        needDivider = true;
    }
}
