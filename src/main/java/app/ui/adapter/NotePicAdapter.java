/*
 * Shows a strip of note thumbnails in which one position is marked as selected. setCurrentPosition
 * records the selected index, and onBindViewHolder gives that row a highlight background and an
 * n/total label while clearing both on every other row. A tap reports the row's adapter position
 * to the OnPositionSelectedListener set with setOnPicClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.NotesByTmpIdBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class NotePicAdapter extends RecyclerView.Adapter<NotePicAdapter.PicViewHolder> {

    private final Context context;
    private OnPositionSelectedListener clickListener;
    /**
     * Index of the selected thumbnail. As an int field it starts at 0, so the first row is
     * highlighted before any call to setCurrentPosition.
     */
    private int currentPosition;
    public ArrayList<NotesByTmpIdBean.NotesBean> pics = new ArrayList<>();

    public NotePicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PicViewHolder holder, int position) {
        // This local shadows the field: it holds the holder's adapter position at bind time and is
        // used for the tap and the label, while the highlight test below compares against the
        // field.
        int currentPosition = holder.getAdapterPosition();

        NotesByTmpIdBean.NotesBean pic = pics.get(position);

        // Center-crops, then rounds the corners with a 12-pixel radius; DiskCacheStrategy.ALL
        // keeps both the source and the transformed image on disk.
        GlideHelper.getRequestManager(context)
                .load(pic.thumbnail_pic)
                .transform(new CenterCrop(), new RoundedCorners(12))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.picView);

        holder.itemView.setOnClickListener(v -> onPicClick(currentPosition, v));

        if (position == this.currentPosition) {
            holder.container.setBackgroundResource(R.drawable.recycler_selected);

            // One-based label; example: selected index 2 with 5 pictures shows 3/5.
            String currentPos = (currentPosition + 1) + "/" + pics.size();

            holder.positionText.setVisibility(View.VISIBLE);
            holder.positionText.setText(currentPos);

        } else {
            // Resource 0 removes the background, so a recycled row loses any old highlight.
            holder.container.setBackgroundResource(0);

            holder.positionText.setVisibility(View.GONE);
        }
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_view_pic, parent, false);
        return new PicViewHolder(view);
    }

    /**
     * Only stores the index; a row changes its highlight the next time it is bound.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    static class PicViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView picView;
        TextView positionText;

        PicViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.rl_item);
            this.picView = itemView.findViewById(R.id.iv_recycler_pic);
            this.positionText = itemView.findViewById(R.id.tv_current_pos);
        }
    }

    public void setOnPicClickListener(OnPositionSelectedListener listener) {
        this.clickListener = listener;
    }

    //游记笔记
    private void onPicClick(int currentPosition, View v) {
        this.clickListener.onPositionSelected(currentPosition);
    }
}
