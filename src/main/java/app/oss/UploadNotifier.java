/*
 * Turns upload events into Messages on the given Handler: what 5 for progress, 3 for a finished
 * upload, 4 for error text. sendImage and sendResult both use 3, so the receiver has to tell them
 * apart by the type of obj.
 */
package app.oss;

import android.os.Handler;
import android.os.Message;

import com.belbenex.lvke.bean.TmpUploadImage;

public class UploadNotifier {
    private Handler handler;

    public UploadNotifier(Handler handler) {
        this.handler = handler;
    }

    public void sendProgress(TmpUploadImage tmpUploadImage, final int progress) {
        int p = progress > 100 ? 100 : (progress < 0 ? 0 : progress);
        // 上传进度
        Message message = handler.obtainMessage(5, Integer.valueOf(p));
        // The percent reaches the receiver in arg1 after clamping, so 120 sends 100 and -3 sends
        // 0; obj ends up holding the image.
        message.arg1 = p;
        message.obj = tmpUploadImage;
        message.sendToTarget();
    }

    public void sendImage(TmpUploadImage tmpUploadImage) {
        // 上传结果
        Message message = handler.obtainMessage(3);
        //一次只发送一张
        message.obj = tmpUploadImage;
        message.sendToTarget();
    }

    public void sendResult(UploadResult resultList) {
        // 上传结果
        Message message = handler.obtainMessage(3);
        //一次只发送一张
        message.obj = resultList;
        message.sendToTarget();
    }

    public void sendError(String result) {
        // 上传失败
        handler.obtainMessage(4, result).sendToTarget();
    }
}
