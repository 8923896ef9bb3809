/*
 * Shows a user's submitted reports in a RecyclerView, one row per entry in the list returned by
 * getReports, which callers fill before notifying the adapter. Each bind fills the texts and
 * switches between the reply block and a waiting message. It also rebuilds the row's picture strip
 * from the report's picture URLs. Tapping a picture starts ZoomImageActivity with that URL.
 */
package app.ui.suggestion;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.ZoomImageActivity;
import com.belbenex.lvke.bean.LkReply;
import com.belbenex.lvke.bean.LkReport.ReportsBean;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    private final Context context;
    private ArrayList<ReportsBean> reports = new ArrayList<>();

    public ReportAdapter(Context context) {
        this.context = context;
    }

    /**
     * Launches the zoom screen from the adapter's context, with the tapped picture's URL stored
     * under the intent extra key avatar.
     */
    private void openZoomImage(String url, View view) {
        Intent intent = new Intent(context, ZoomImageActivity.class);
        intent.putExtra("avatar", url);
        context.startActivity(intent);
    }

    /**
     * Returns the backing list itself rather than a copy, so entries added through it appear once
     * the caller notifies the adapter.
     */
    public ArrayList<ReportsBean> getReports() {
        return reports;
    }


    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        ReportsBean reportsBean = reports.get(position);
        LkReply reply = reportsBean.reply;
        String content = reportsBean.content;
        String reportedDate = reportsBean.report_date;

        // Both branches set the visibility of both views, because a recycled row keeps whatever
        // state the previous report left.
        if (reply != null) {
            holder.replyContainer.setVisibility(View.VISIBLE);
            holder.noReplyText.setVisibility(View.GONE);
            holder.replyContentText.setText(reply.reply_content);
            holder.replyDateText.setText(reply.reply_time);
        } else {
            holder.replyContainer.setVisibility(View.GONE);
            holder.noReplyText.setVisibility(View.VISIBLE);
            holder.noReplyText.setText("等待客服回复");
        }

        // Null or empty content clears the text, so a recycled row never shows the old report's
        // content.
        if (content != null && !"".equals(content)) {
            holder.contentText.setText(reportsBean.content);
        } else {
            holder.contentText.setText("");
        }
        holder.dateText.setText(reportedDate);
        LinearLayout.LayoutParams layoutParams = null;
        // Rows are recycled, so the previous report's pictures must be removed before this
        // report's are added, or they would pile up.
        if (holder.picsContainer.getChildCount() != 0) {
            holder.picsContainer.removeAllViews();
        }

        if (reportsBean.pics != null && reportsBean.pics.size() > 0) {
            holder.picsContainer.setVisibility(View.VISIBLE);
            // Starts at width 0 and height -1 (MATCH_PARENT), and the branch below then resizes
            // it. For example, three pictures become fixed 100 dp squares placed at the start,
            // while five pictures each take weight 1 and split the row width equally.
            layoutParams = new LinearLayout.LayoutParams(0, -1);
            // Fewer than four pictures get a fixed size, otherwise they share the row
            if (reportsBean.pics.size() < 4) {
                layoutParams.width = DensityUtils.dpToPx(context, 100.0f);
                layoutParams.height = DensityUtils.dpToPx(context, 100.0f);
                // These margins are raw pixels, not dp.
                layoutParams.rightMargin = 4;
                layoutParams.leftMargin = 4;
                layoutParams.gravity = Gravity.START;
            } else {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.weight = 1;
                layoutParams.rightMargin = 4;
                layoutParams.leftMargin = 4;
            }

            // Each picture sits inside its own LinearLayout wrapper. The single LayoutParams
            // object built above is given to both the wrapper and the image, so every picture in
            // this row shares one sizing instance.
            for (int i = 0; i < reportsBean.pics.size(); i++) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(layoutParams);
                holder.picsContainer.addView(linearLayout);
                final ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                String url = reportsBean.pics.get(i);
                GlideHelper.getRequestManager(context)
                        .load(url)
                        .transition(new DrawableTransitionOptions().crossFade(300))
                        .into(imageView);

                // The lambda captures this iteration's url, so each image opens its own picture.
                imageView.setOnClickListener(viewV -> openZoomImage(url, viewV));
                linearLayout.addView(imageView);
            }
        } else {
            // Reports without pictures hide the strip entirely instead of leaving an empty row.
            holder.picsContainer.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView can attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_query_report, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout picsContainer;
        TextView contentText;
        TextView dateText;
        TextView replyContentText;
        TextView replyDateText;
        TextView noReplyText;
        LinearLayout replyContainer;

        ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            picsContainer = itemView.findViewById(R.id.ll_report_pics);
            contentText = itemView.findViewById(R.id.tv_report_content);
            dateText = itemView.findViewById(R.id.tv_report_date);
            replyContentText = itemView.findViewById(R.id.tv_reply_content);
            replyDateText = itemView.findViewById(R.id.tv_reply_date);
            noReplyText = itemView.findViewById(R.id.tv_no_reply);
            replyContainer = itemView.findViewById(R.id.ll_reply_content);
        }
    }
}
