package app.listener;

import com.belbenex.lvke.bean.TmpUploadImage;

/**
 * Called with the TmpUploadImage whose thumbnail was tapped.
 */
public interface UploadImageListener{
    void onImageOpen(TmpUploadImage image);
}
