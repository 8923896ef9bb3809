package app.listener;

import android.widget.ImageView;

import com.belbenex.lvke.bean.TransactionForPageTurnBean;

/**
 * Start and end both receive the same view and bean types for one turn.
 */
public interface ImageTurnListener {
    void onImageTurnStart(ImageView view, TransactionForPageTurnBean bean);

    void onImageTurnEnd(ImageView view, TransactionForPageTurnBean bean);
}
