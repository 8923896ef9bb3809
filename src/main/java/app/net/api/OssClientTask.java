/*
 * Builds an ImageUploader around a new OSSClient on a background thread and hands it to an
 * OssTaskListener on the main thread. start is the entry point: it fills the task's fields from
 * the token config, wraps the handler in an UploadNotifier for upload reports, and executes the
 * task. The setters must run before execute because doInBackground reads these fields. The String
 * arguments to doInBackground are not used.
 */
package app.net.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import app.oss.ImageUploader;
import app.oss.UploadNotifier;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.belbenex.lvke.utils.OssConfig;

public class OssClientTask extends AsyncTask<String, Integer, ImageUploader>{

    private Context context;
    private OSSFederationCredentialProvider credentialProvider;

    private OssConfig ossInfo;
    private UploadNotifier taskCallback;

    private OssTaskListener listener;

    @Override
    protected ImageUploader doInBackground(String... strings) {
        try {
            ClientConfiguration conf = OssConfig.createClientConfiguration();
            OSSClient ossClient = new OSSClient(context, ossInfo.getAccessKeyId(), credentialProvider, conf);
            // The config's getSecurityToken value goes in as the uploader's second argument and
            // getAccessKeySecret as its callback URL, the same way AvatarUploader reads this
            // config.
            ImageUploader client = new ImageUploader(ossClient, ossInfo.getSecurityToken(), taskCallback);
            client.setCallbackUrl(ossInfo.getAccessKeySecret());
            return client;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ImageUploader imageUploader) {
        super.onPostExecute(imageUploader);
        if (imageUploader != null) {
            listener.onTaskSucceeded(imageUploader);
        }else {
            listener.onTaskFailed();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Builds the client for config on a worker thread: listener hears when it is ready, and the
     * uploads it starts report to handler (UploadNotifier messages).
     */
    public static void start(Context context, OssConfig config, OSSFederationCredentialProvider credentialProvider,
                             OssTaskListener listener, Handler handler) {
        OssClientTask task = new OssClientTask();
        // The application context is kept instead of the caller's, so the task does not hold an
        // Activity while it runs.
        task.setContext(context.getApplicationContext());
        task.setListener(listener);
        task.setOssInfo(config);
        task.setCredentialProvider(credentialProvider);
        task.setTaskCallback(new UploadNotifier(handler));
        // An AsyncTask instance can be executed only once, so each start creates a new task.
        task.execute();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(OssTaskListener listener) {
        this.listener = listener;
    }

    public void setOssInfo(OssConfig ossInfo) {
        this.ossInfo = ossInfo;
    }

    public void setCredentialProvider(OSSFederationCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    public void setTaskCallback(UploadNotifier taskCallback) {
        this.taskCallback = taskCallback;
    }

    public interface OssTaskListener {
        void onTaskSucceeded(ImageUploader uploader);
        void onTaskFailed();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
