package app.listener;

import com.belbenex.lvke.bean.TmpUploadImage;

/**
 * Called with the TmpUploadImage once its upload has finished.
 */
public interface UploadImageListener{
    void onImageUploaded(TmpUploadImage image);
}
