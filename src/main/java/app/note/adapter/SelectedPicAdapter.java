/*
 * Keeps the images picked for upload and shows each one as a thumbnail loaded from its original
 * path, with its upload percent and an optional location marker. Delete and preview taps come from
 * each row. Every removal or clear reports the new size through OnDataChangeListener. Overall
 * progress depends on totalCount, a snapshot taken by resetTotalCount. Call it after the images
 * are added and before uploading, so that images removed later count as finished in
 * getTotalProgress.
 */
package app.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.UploadImageListener;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TmpUploadImage;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class SelectedPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * getImages returns this same list object, so changes a caller makes through it skip both the
   * notify and the count callback.
   */
  private final ArrayList<TmpUploadImage> images = new ArrayList<>();
  private final Context context;
  /**
   * previewImage calls this without a null check, so setPresenter must run before the first
   * thumbnail tap.
   */
  private UploadImageListener presenter;
  private OnDataChangeListener listener;

  /**
   * Zero until resetTotalCount is called, and reset to zero by clear.
   */
  private int totalCount = 0;

  public SelectedPicAdapter(Context context) {
    this.context = context;
  }

  @Override
  public int getItemCount() {
    return images.size();
  }

  /**
   * Neither notifies the RecyclerView nor reports the count; call refreshData after a batch of
   * adds.
   */
  public void addImage(TmpUploadImage tmpUploadImage) {
    images.add(tmpUploadImage);
  }

  public void removeImage(TmpUploadImage image) {
    // Uses TmpUploadImage equality and removes only the first match; if nothing matches, the
    // notify and callback still run.
    images.remove(image);
    notifyDataSetChanged();
    if (listener != null) {
      listener.onCountChanged(images.size());
    }
  }

  public void clear() {
    images.clear();
    notifyDataSetChanged();
    if (listener != null) {
      listener.onCountChanged(images.size());
    }

    totalCount = 0;
  }

  /**
   * Linear scan that returns the first image whose key equals the argument, or null when none
   * does.
   */
  public TmpUploadImage findImageByKey(String key) {
    for (int i = 0; i < images.size(); i++) {
      if (images.get(i).getKey().equals(key)) {
        return images.get(i);
      }
    }
    return null;
  }

  public ArrayList<TmpUploadImage> getImages() {
    return images;
  }

  /**
   * Missing images count as fully uploaded. For example, with totalCount 4 and three images left
   * at 50, 20 and 0 percent: 70 + (4 - 3) * 100 = 170, and 170 / 4 = 42 after integer division. An
   * empty list reports 100, and totalCount 0 reports 0 so it never divides by zero.
   */
  public int getTotalProgress() {
    if (images == null || images.size() == 0) {
      return 100;
    }
    if (totalCount == 0) {
      return 0;
    }
    int process = 0;
    for (int i = 0; i < images.size(); i++) {
      process += images.get(i).getUploadPorgress();
    }
    process += (totalCount - images.size()) * 100;
    return process / totalCount;
  }

  public void refreshData() {
    if (listener != null) {
      listener.onCountChanged(images.size());
    }
    notifyDataSetChanged();
  }

  public void resetTotalCount() {
    totalCount = getItemCount();
  }

  private void previewImage(final TmpUploadImage image, View view) {
    presenter.onImageOpen(image);
  }

  private void onDeleteClick(final TmpUploadImage image, View view) {
    images.remove(image);
    notifyDataSetChanged();
    if (listener != null) {
      listener.onCountChanged(images.size());
    }
  }

  public void setOnDataChangeListener(OnDataChangeListener listener) {
    this.listener = listener;
  }

  public void setPresenter(UploadImageListener listener) {
    presenter = listener;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    SelectedPicHolder h = (SelectedPicHolder) holder;
    // Reads the holder's adapter position rather than the position argument.
    int p = holder.getAdapterPosition();
    final TmpUploadImage image = images.get(p);
    String url = image.getOriginalPath();
    GlideHelper.getRequestManager(context).load(url)
        .transition(new DrawableTransitionOptions().crossFade(300))
        .into(h.picImage);
    int percent = image.getUploadPorgress();

    // Zero shows no text instead of "0%".
    if (percent != 0) {
      String text = percent + "%";
      h.progressText.setText(text);
    } else {
      h.progressText.setText("");
    }

    // The marker needs all three: the show flag set to 1, a non-null address and a non-zero
    // longitude.
    if (image.getShowLocation() == 1 && image.getAddress() != null
        && image.getAmapLongitude() != 0) {
      h.locationIcon.setVisibility(View.VISIBLE);
    } else {
      h.locationIcon.setVisibility(View.GONE);
    }

    h.picImage.setOnClickListener(view -> previewImage(image, view));
    h.deleteButton.setOnClickListener(view -> onDeleteClick(image, view));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.item_selected_pic, viewGroup, false);
    return new SelectedPicHolder(view);
  }

  static class SelectedPicHolder extends RecyclerView.ViewHolder {

    ImageView picImage;
    Button deleteButton;
    TextView progressText;
    ImageView locationIcon;

    SelectedPicHolder(View itemView) {
      super(itemView);
      this.picImage = itemView.findViewById(R.id.iv_add_pic);
      this.deleteButton = itemView.findViewById(R.id.bt_delete_pic);
      this.progressText = itemView.findViewById(R.id.tv_upload_progress);
      this.locationIcon = itemView.findViewById(R.id.icon_show_location);
    }
  }

  /**
   * Receives the list size after each removal, clear and refreshData.
   */
  public interface OnDataChangeListener {

    void onCountChanged(int count);
  }

}
