package app.listener;

import android.widget.ImageView;

import com.belbenex.lvke.bean.TransactionForPageTurnBean;

/**
 * A page's video tap and picture tap both receive the page's image view and its bean.
 */
public interface ImageTurnListener {
    void onPageVideoClick(ImageView view, TransactionForPageTurnBean bean);

    void onPagePictureClick(ImageView view, TransactionForPageTurnBean bean);
}
