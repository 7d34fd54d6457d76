/*
 * Shows five pager pages with tabs, one SpFragment per category key ("yys", "sp", "ssr", "sr",
 * "r"), and opens on the third page. initViews fills the parallel fragment and title lists first,
 * then builds PagerSlideAdapter from them, attaches it to the ViewPager and links the TabLayout to
 * the pager, so tabs exist only after that link. onDestroy empties and drops both lists.
 */
package com.meldaro.onmyoji_voice;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.meldaro.onmyoji_voice.adapter.PagerSlideAdapter;
import com.meldaro.onmyoji_voice.fragment.BaseFragment;
import com.meldaro.onmyoji_voice.fragment.SpFragment;
import com.meldaro.onmyoujivoice.R;

import java.util.ArrayList;
import java.util.List;

public class RarityActivity extends BaseActivity {

    /**
     * Parallel to titles: the fragment at index i is shown under the title at the same index, so
     * both must be added in the same order.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private TabLayout tabLayout;
    private PagerSlideAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout.Tab tabYys;
    private TabLayout.Tab tabSp;
    private TabLayout.Tab tabSsr;
    private TabLayout.Tab tabSr;
    private TabLayout.Tab tabR;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.rarity);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * initFragments must run before the adapter is built because the adapter receives both lists.
     * Tabs 0 to 4 can be fetched only after setupWithViewPager, and selecting index 2 opens on the
     * "ssr" page titled SSR.
     */
    private void initViews() {
        initFragments();
        initToolbar();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new PagerSlideAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabYys = tabLayout.getTabAt(0);
        tabSp = tabLayout.getTabAt(1);
        tabSsr = tabLayout.getTabAt(2);
        tabSr = tabLayout.getTabAt(3);
        tabR = tabLayout.getTabAt(4);
        tabSsr.select();
    }

    /**
     * Index order here fixes tab order: 0 yys, 1 sp, 2 ssr, 3 sr, 4 r, each key paired with the
     * title added at the same position.
     */
    private void initFragments() {
        fragments.add(SpFragment.newInstance("yys"));
        fragments.add(SpFragment.newInstance("sp"));
        fragments.add(SpFragment.newInstance("ssr"));
        fragments.add(SpFragment.newInstance("sr"));
        fragments.add(SpFragment.newInstance("r"));
        titles.add(getString(R.string.yys));
        titles.add("SP");
        titles.add("SSR");
        titles.add("SR");
        titles.add("R");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rarity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        fragments.clear();
        fragments = null;
        titles.clear();
        titles = null;
        super.onDestroy();
    }
}
