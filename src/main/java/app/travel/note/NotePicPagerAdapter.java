/*
 * Supplies one full-width picture page per TransactionForPageTurnBean to a ViewPager.
 * instantiateItem inflates a page, sizes its cover by the picture's aspect ratio, marks video
 * pages with a play button and loads the image through Glide with a 300ms cross-fade. The returned
 * view is the page's key, which isViewFromObject compares by identity and destroyItem removes.
 */
package app.travel.note;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.listener.ImageTurnListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TransactionForPageTurnBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class NotePicPagerAdapter extends PagerAdapter {

    /**
     * This list is public and edited directly, so after changing it the owner must call
     * notifyDataSetChanged to keep the pager's count in step.
     */
    public ArrayList<TransactionForPageTurnBean> pages = new ArrayList<>();  //存放页面数据
    private final Context context;
    private ImageTurnListener imageTurnListener;

    public NotePicPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the key, so comparing identity is
        // enough.
        return view == object;
    }

    private void onVideoClick(ImageView iv_cover, TransactionForPageTurnBean value, View v) {
        imageTurnListener.onPageVideoClick(iv_cover, value);
    }

    private void onPictureClick(ImageView iv_cover, TransactionForPageTurnBean value, View v) {
        imageTurnListener.onPagePictureClick(iv_cover, value);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.layout_note_pic, null);
        ImageView iv_cover = view.findViewById(R.id.iv_cover);
        TransactionForPageTurnBean value = pages.get(position);
        // A null entry still produces an empty page that is added to the container, so page
        // indices stay aligned with the list.
        if (value != null) {
            int screenWidth = (int) App.screenWidth;

            if (value.getWidth() != 0 && value.getHeight() != 0) {
                // For example, a 1000x1500 picture on a 1080px screen gives 1080 / 1000 * 1500 =
                // 1620px.
                int height = (int) (((float) screenWidth / value.getWidth()) * value.getHeight());
                iv_cover.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
            } else {
                iv_cover.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // The play button shows when a video URL is present and the image URL is not empty;
            // otherwise the button is hidden and taps report a picture click.
            if (value.getVideoUrl() != null && !"".equals(value.getImageUrl())) {
                ImageView videoButton = view.findViewById(R.id.video_button_note_detail);
                videoButton.setImageResource(R.drawable.icon_video_play_big);
                videoButton.setVisibility(View.VISIBLE);
                // Video taps report onPageVideoClick and picture taps onPagePictureClick. The listener
                // must be set before any tap.
                iv_cover.setOnClickListener(v -> onVideoClick(iv_cover, value, v));
            } else {
                view.findViewById(R.id.video_button_note_detail).setVisibility(View.GONE);
                iv_cover.setOnClickListener(v -> onPictureClick(iv_cover, value, v));
            }

            GlideHelper.getRequestManager(context)
                    .load(value.getImageUrl())
                    .transition(new DrawableTransitionOptions().crossFade(300))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_cover);

        }
        // The page is added to the container before it is returned, as PagerAdapter requires.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // object is the view returned by instantiateItem, so removing it takes away exactly that
        // page.
        container.removeView(view);
    }

    public void setListener(ImageTurnListener imageTurnListener) {
        this.imageTurnListener = imageTurnListener;
    }
}
