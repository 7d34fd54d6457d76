/*
 * Shows a fixed layout inflated in initView; initData only logs, so this fragment loads no data of
 * its own.
 */
package com.meldaro.onmyoji_voice.fragment;

import android.util.Log;
import android.view.View;

import com.meldaro.onmyoujivoice.R;

public class YysFragment extends BaseFragment {

    @Override
    public View initView() {
        Log.e("TAG", "Fragment_YYS --> initView");
        View view = View.inflate(context, R.layout.fragment_yys, null);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        Log.e("TAG", "Fragment_YYS --> initData");
    }

}
