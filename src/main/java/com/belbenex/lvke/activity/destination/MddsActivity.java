/*
 * Shows a three-column grid of destinations over a blurred background image. If the launching
 * intent carries a non-empty "mdds" list, the grid shows that list directly. Otherwise autoRefresh
 * starts onRefresh, which loads page 1 through DestinationLoader. The DestinationListener
 * callbacks end the refresh or load-more state, replace the list for page 1 or append later pages,
 * and record the page number only on success. Tapping a destination opens MddTravelsActivity with
 * its id, title and type.
 */
package com.belbenex.lvke.activity.destination;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.DestinationLoader;
import app.travel.destination.DestinationAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DestinationBean;
import com.belbenex.lvke.utils.BlurUtils;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.view.GridSpacingDecoration;

import java.util.ArrayList;

public class MddsActivity extends BaseActivity implements
        DestinationLoader.DestinationListener, DestinationAdapter.DestinationClickListener,
        View.OnClickListener {
    private DestinationAdapter adapter;
    /**
     * Last page that actually loaded. When the grid is filled from the intent it stays 1, so the
     * first load-more asks for page 2.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<DestinationBean.MddsBean> destinations = getIntent().getParcelableArrayListExtra("mdds");
        setContentView(R.layout.layout_mdd);
        LinearLayout linearLayout = findViewById(R.id.ll_mdd_parent);
        ImageButton backBtn = findViewById(R.id.ib_back_in_mdds);
        refreshLayout = findViewById(R.id.refresh_mdds);
        RecyclerView recyclerView = findViewById(R.id.rv_mdds);
        backBtn.setOnClickListener(this);
        Resources resources = getResources();
        // The background image is shrunk to one fifth of its width and height before blurring, so
        // the blur works on far fewer pixels. For example, 1000x2000 becomes 200x400.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.des_background);
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5, false);
        Bitmap bitmap2 = BlurUtils.blurBitmap(bitmap1, 10, true);
        Drawable drawable = new BitmapDrawable(resources, bitmap2);
        linearLayout.setBackground(drawable);
        // GridLayoutManager extends LinearLayoutManager, so it fits this variable. The 3 sets the
        // number of columns.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(RecyclerView
                .VERTICAL);
        // Cell image width in pixels: 150dp on tablets, 90dp otherwise.
        int imgWidth = App.isTablet ? DensityUtils.dpToPx(this, 150.0F) :
                DensityUtils.dpToPx(this, 90.0F);
        // Horizontal space left after 8dp padding on each side and three images. For example, a
        // 1080px screen where 8dp is 24px and 90dp is 270px gives 1080 - 48 - 810 = 222. The
        // decoration then receives 222 / 6 = 37.
        int space = (int) (App.screenWidth - DensityUtils.dpToPx(
                this, 8.0F) * 2 - imgWidth * 3);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(space / 6);
        adapter = new DestinationAdapter(this, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        if (destinations != null && destinations.size() > 0) {
            // From here the adapter holds the intent's ArrayList itself. A later page-1 refresh
            // clears and refills that same list.
            adapter.destinations = destinations;
            adapter.notifyDataSetChanged();
        } else {
            // autoRefresh plays the refresh animation and calls the refresh listener, which loads
            // page 1.
            refreshLayout.autoRefresh();
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadMdds(1);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadMdds(page + 1);
    }

    private void loadMdds(int page) {
        // A new loader is built for each request, and the activity is its only listener.
        DestinationLoader destinationLoader = new DestinationLoader();
        destinationLoader.setParams(getCommonParams());
        destinationLoader.setOnGetMddListener(this);
        destinationLoader.loadDestinations(page);
    }

    @Override
    public void onDestinationsLoaded(int currentPage, ArrayList<DestinationBean.MddsBean> mdds) {
        if (currentPage == 1) {
            adapter.destinations.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Only a successful load moves the page forward. onFailure leaves it unchanged, so a retry
        // asks for the same page.
        page = currentPage;
        adapter.destinations.addAll(mdds);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int currentPage, int errorCode, String message) {
        if (currentPage == 1) {
            refreshLayout.finishRefresh(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        // The failure message is shown whichever page failed.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestinationClick(View view, DestinationBean.MddsBean destination) {
        Intent intent = new Intent(this, MddTravelsActivity.class);
        intent.putExtra("mdd_id", destination.id);
        intent.putExtra("title", destination.title);
        intent.putExtra("type", destination.type);
        startActivity(intent);
    }

    @Override
    public void onEmpty(int currentPage) {
        if (currentPage == 1) {
            refreshLayout.finishRefresh();
        } else {
            // The footer animation is ended first, and then it is marked as having no more data,
            // which stops further load-more calls.
            refreshLayout.finishLoadMore();
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that the fade applies to every way this screen closes,
        // including the back button handled in onClick.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back_in_mdds) {
            finish();
        }
    }
}
