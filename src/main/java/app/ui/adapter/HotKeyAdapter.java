/*
 * Lists search hot keywords as tappable rows: getItemCount and onBindViewHolder read keyWords, and
 * each row shows the bean's key_word text. A tap sends the row view and its bean to the
 * HotKeyClickListener passed to the constructor.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.SearchHotKeyBean;

import java.util.ArrayList;

public class HotKeyAdapter extends RecyclerView.Adapter<HotKeyAdapter.HotKeyViewHolder> {

    /**
     * Public list filled by callers; rows reflect changes only after a notify call.
     */
    public ArrayList<SearchHotKeyBean.KeyWordsBean> keyWords = new ArrayList<>();

    private final Context context;
    private final HotKeyClickListener listener;

    public HotKeyAdapter(Context context, HotKeyClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(HotKeyViewHolder holder, int position) {
        SearchHotKeyBean.KeyWordsBean keyWord = keyWords.get(position);
        holder.keyWordText.setText(keyWord.key_word);

        // The lambda captures this bean, so the tap reports the keyword bound here even after the
        // holder is reused.
        holder.itemView.setOnClickListener(v -> onKeyWordClick(keyWord,v));
    }

    @Override
    public HotKeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_keys, parent, false);
        return new HotKeyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return keyWords.size();
    }

    static class HotKeyViewHolder extends RecyclerView.ViewHolder {
        TextView keyWordText;

        HotKeyViewHolder(View itemView) {
            super(itemView);
            this.keyWordText = itemView.findViewById(R.id.tv_hot_key);

        }
    }

    //接口
    public interface HotKeyClickListener {
        /**
         * Receives the tapped row view and the keyword bean bound to it.
         */
        void onHotKeyClick(View v, SearchHotKeyBean.KeyWordsBean keyWord);
    }

    //热门关键词
    private void onKeyWordClick(SearchHotKeyBean.KeyWordsBean keyWord, View v) {
        this.listener.onHotKeyClick(v,keyWord);
    }

}
