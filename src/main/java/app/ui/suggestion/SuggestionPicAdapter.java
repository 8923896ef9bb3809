/*
 * Shows the pictures picked for a suggestion in a RecyclerView, followed by an add tile while
 * fewer than four are picked. picPaths is the public backing list. Tapping a picture's delete
 * button removes its path and refreshes the whole list. Tapping the add tile hands the click to
 * the OnPicClickListener set through setListener, which must be set before that tap.
 */
package app.ui.suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.OnPicClickListener;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class SuggestionPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<String> picPaths = new ArrayList();

    private final Context context;
    private OnPicClickListener listener;

    public SuggestionPicAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnPicClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // At most four pictures; below that an add button follows them
        if (picPaths.size() == 4) {
            return picPaths.size();
        }
        return picPaths.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 101: add-picture button, 102: picked picture
        if (picPaths.size() == 0) {
            return 101;
        } else if (picPaths.size() == 4) {
            return 102;
        }
        if (position == picPaths.size()) {
            return 101;
        }
        return 102;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PicViewHolder) {
            // Only positions below picPaths.size() get a PicViewHolder, so this index stays within
            // the list.
            String picPath = picPaths.get(position);
            GlideHelper.getRequestManager(context)
                    .load(picPath)
                    .transition(new DrawableTransitionOptions().crossFade(300))
                    .into(((PicViewHolder) holder).picImage);

            ((PicViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by value, so if a path appears twice only the first match goes.
                    // notifyDataSetChanged then recounts the items, which brings the add tile back
                    // once fewer than four remain.
                    picPaths.remove(picPath);
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof AddPicEndViewHolder) {
            ((AddPicEndViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener decides how a picture is chosen. Adding its path to picPaths
                    // and refreshing the list is up to the caller.
                    listener.onOpenPicClick(v);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These view-type codes are the ones returned by getItemViewType.
        if (viewType == 101) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_suggestion_add_pic_end, parent, false);
            return new AddPicEndViewHolder(view);
        } else if (viewType == 102) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_suggestion_add_pic, parent, false);
            return new PicViewHolder(view);
        }
        return null;
    }

    static class AddPicEndViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        AddPicEndViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView addPicImage = itemView.findViewById(R.id.iv_add_pic);
            label = itemView.findViewById(R.id.tv);
        }
    }

    static class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView picImage;
        Button deleteButton;

        PicViewHolder(@NonNull View itemView) {
            super(itemView);
            picImage = itemView.findViewById(R.id.iv_add_pic);
            deleteButton = itemView.findViewById(R.id.bt_delete_pic);
        }
    }
}
