/*
 * Hosts two swipeable travel-list pages, recommended and latest, under a tab bar, plus buttons for
 * all destinations and for search. onCreateView reads the arguments, builds both
 * TravelListFragment pages and hands them to a pager adapter tied to the tabs. It also starts a
 * destination load, which fills mdds and shows the destinations button on success or hides the
 * button on failure. The selected tab gets a bold custom text view, which is removed when the tab
 * loses selection.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.net.api.DestinationLoader;
import app.listener.TravelListListener;

import com.google.android.material.tabs.TabLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.destination.MddsActivity;
import com.belbenex.lvke.activity.travel.SearchActivity;
import com.belbenex.lvke.bean.DestinationBean;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.view.MButton;

import java.util.ArrayList;

public class TravelListFragment2 extends BaseFragment implements TravelListListener, DestinationLoader.DestinationListener, View.OnClickListener, TabLayout.OnTabSelectedListener {

    /**
     * The order must match fragments, because getPageTitle returns titles[position] for the page
     * at the same index.
     */
    private final String[] tabTitles = {"推荐" , "最新"};
    private final ArrayList<DestinationBean.MddsBean> mdds = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();//此处的Fragment为fragment.Fragment:
    private ArrayList<TravelBean> recommendTravels;
    private String searchKeyWords;
    private String searchKey;
    private MButton mddButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.travel_list, container, false);
        //得到传入的参数
        Bundle bundle = getArguments();
        if(bundle != null){
            //推荐游记的列表【热门游记】
            recommendTravels = bundle.getParcelableArrayList("recommend_travel");
            //得到搜索界面中的关键词
            searchKeyWords = bundle.getString("searchKeyWords");
            searchKey = bundle.getString("searchKey");

        }

        ViewPager viewPager = rootView.findViewById(R.id.viewpager_travel);
        TabLayout tabLayout = rootView.findViewById(R.id.tab_title);
        mddButton = rootView.findViewById(R.id.btn_mdd);
        mddButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_search).setOnClickListener(this);
        // The tab listener is added before setupWithViewPager, so it is already registered when
        // the pager's tabs are created and the first one is selected.
        tabLayout.addOnTabSelectedListener(this);


        // The fragments field outlives the view, so clearing it stops a recreated view from adding
        // a second pair of pages.
        fragments.clear();
        TravelListFragment fragmentRecommend = new TravelListFragment(); //1.新建推荐页面fragment
        // Category ids are 100 for the recommended page and 101 for the latest page.
        fragmentRecommend.setCategoryId(100);
        // Only the recommended page receives the preloaded travels. Without them it gets no
        // arguments at all.
        if(recommendTravels != null){
            //2.将传入的游记信息放入bundle
            Bundle bundleRecommend = new Bundle();
            bundleRecommend.putParcelableArrayList("recommend_travel", recommendTravels);
            //3.通过setArguments()将bundle交给fragment
            fragmentRecommend.setArguments(bundleRecommend);
        }
        //4.将fragment添加到fragments容器中
        fragments.add(fragmentRecommend);

        TravelListFragment fragmentLatest = new TravelListFragment();
        fragmentLatest.setCategoryId(101);
        fragments.add(fragmentLatest);

        if (getActivity() != null) {
            // The pages are children of this fragment, so getChildFragmentManager is used. With no
            // activity attached, no adapter is set.
            viewPager.setAdapter(new TravelPagerAdapter(getChildFragmentManager(), fragments, tabTitles));
        }

        tabLayout.setupWithViewPager(viewPager); //关联viewpager和tablayout
        loadMdds();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadMdds() {
        DestinationLoader destinationLoader = new DestinationLoader();
        destinationLoader.setParams(getCommonParams());
        destinationLoader.setOnGetMddListener(this);
        // Results come back to onDestinationsLoaded or onFailure.
        destinationLoader.loadDestinations(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getContext() != null) {
            // Clears Glide's in-memory image cache each time this screen pauses, if it is still
            // attached. onDestroy does the same.
            GlideHelper.getGlide(getContext()).clearMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            GlideHelper.getGlide(getContext()).clearMemory();
        }
    }

    @Override
    public void onResume() {
        Log.e("Travel List Fragement", "resume");
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_mdd:
                Intent intent = new Intent(getActivity(), MddsActivity.class); //跳转到全部目的地界面
                // Passes the destinations collected so far, which is whatever onDestinationsLoaded
                // has appended.
                intent.putExtra("mdds", mdds); //将mdds传到下一个界面
                startActivity(intent);
                if (getActivity() != null) {
                    // Slides the new screen in from the bottom, which needs an attached activity.
                    getActivity().overridePendingTransition(R.anim.translate_bottom_in, R.anim.alpha_1_1);
                }
                break;
            case R.id.btn_search:
                //跳转到搜索界面
                Intent searchIntent = new Intent(getContext(), SearchActivity.class);
                // The keywords from the arguments are forwarded as they are, and they may be null.
                searchIntent.putExtra("searchKeyWords", searchKeyWords);
                searchIntent.putExtra("searchKey", searchKey);
                startActivity(searchIntent);
                break;
        }
    }

    private static class TravelPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> fragments; //此处的Fragment为fragment.Fragment:
        private final String[] titles;

        /**
         * Keeps references to the fragment's own fragments list and titles array instead of
         * copies.
         */
        private TravelPagerAdapter(@NonNull FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onDestinationsLoaded(int totalPages, ArrayList<DestinationBean.MddsBean> mddsBeans) {
        // Appends instead of replacing, so a repeated load adds to the entries already in mdds.
        mdds.addAll(mddsBeans);
        mddButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The custom view replaces the tab's default text with bold black text. onTabUnselected
        // sets it back to null so the default look returns.
        tab.setCustomView(createTabView(tab));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    private TextView createTabView(TabLayout.Tab tab) {
        TextView mTextView = new TextView(getContext());
        // applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so the size set is 16
        // sp on any density.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16,
                getResources().getDisplayMetrics()));
        mTextView.setTextColor(getResources().getColor(R.color.lvke_color_black));
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextView.setText(tab.getText());
        return mTextView;
    }

    @Override
    public void onFailure(int tag, int errorCode, String msg) {
        // A failed destination load hides the button that opens the destinations screen.
        mddButton.setVisibility(View.GONE);
    }

    /**
     * The travel-list callbacks take no action in this fragment.
     */
    @Override
    public void onTravelsLoaded(int totalPages, ArrayList<TravelBean> travelBeans) {

    }

    @Override
    public void onEmpty(int tag) {

    }

    @Override
    public void onTravelsEmpty(int currentPage, int status, String msg) {

    }

    @Override
    public void onTravelError(int page, int errCode, String errorMsg) {

    }
}
