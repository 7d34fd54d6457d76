package com.meldaro.onmyoji_voice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for fragments whose subclasses build the view in initView and may load content in initData;
 * context is kept for them to use.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    // Keeps the host context for subclasses
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    public abstract View initView();

    // The fragment's view is supplied by the subclass
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are ignored; each call returns whatever view the subclass
        // builds, so initView must not rely on them.
        return initView();
    }

    // Loads the subclass data once the fragment is set up
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs only after the superclass step, so subclasses can override it without
        // calling super for setup.
        initData();
    }

    public void initData() {
    }
}
