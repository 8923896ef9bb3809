/*
 * Uploads local images to one OSS bucket through the asynchronous put API and reports progress,
 * success and failure to an UploadNotifier, whose Handler receives the messages. Three entry
 * points build a PutObjectRequest: a plain file, a TmpUploadImage carrying location and time data,
 * and a trip image with trip text. When setCallbackUrl has been called first, each request also
 * asks OSS to POST a form body to that URL after storing the object. The ${x:...} placeholders in
 * that body are filled from the callback vars.
 */
package app.oss;

import android.util.Base64;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.belbenex.lvke.bean.TmpUploadImage;

import java.io.File;
import java.util.HashMap;

public class ImageUploader {

    /**
     * One client is shared by all three methods, and every put targets bucketName.
     */
    private OSS oss;
    private String bucketName;
    /**
     * Null leaves requests without a server callback. It is read when each request is built, so
     * set it before calling an upload method.
     */
    private String callbackUrl;
    /**
     * Receives every progress, success and error report; its Handler decides which thread handles
     * them.
     */
    private UploadNotifier notifier;

    /**
     * All three arguments are kept as given; callbackUrl stays null until setCallbackUrl is
     * called.
     */
    public ImageUploader(OSS oss, String bucketName, UploadNotifier notifier) {
        this.oss = oss;
        this.bucketName = bucketName;
        this.notifier = notifier;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * On an empty key or a missing file this only logs a warning and returns, so nothing reaches
     * the notifier in those cases. A null object throws NullPointerException at the equals check.
     */
    public void uploadFile(String object, final String localFile,final String uid,final int case_id){
        if (object.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }
        File file = new File(localFile);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFile);
            return;
        }
        // object becomes the stored key in the bucket given to the constructor, and the SDK reads
        // the data from localFile.
        PutObjectRequest put = new PutObjectRequest(bucketName, object, localFile);

        if (this.callbackUrl != null) {
            // ${object}, ${size}, ${mimeType} and ${imageInfo.height}/${imageInfo.width} are
            // system variables that OSS fills in after storing. Each ${x:...} name must match a
            // key in the callback vars set next.
            put.setCallbackParam(
                    new HashMap<String, String>() {
                        {
                            put("callbackUrl", callbackUrl);
                            put("callbackBody",
                                    "filename=${object}&size=${size}&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}" +
                                            "&localFile=${x:localFile}" +
                                            "&login_uid=${x:uid}" +
                                            "&case_id=${x:case_id}");
                        }
                    }
            );
            // case_id is sent as text, so 42 becomes "42".
            put.setCallbackVars(new HashMap<String, String>() {
                                    {
                                        put("x:localFile", localFile);
                                        put("x:uid", uid);
                                        put("x:case_id",""+case_id);
                                    }
                                }
            );
        }

        // 传入设置好的PutObjectRequest对象,设置进度条
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplying before dividing keeps a whole percent in long arithmetic: 512 of
                // 2048 bytes gives 51200 / 2048 = 25. This method only logs the value.
                int p = (int) (100 * currentSize / totalSize);
                Log.e("___", "Upload Progress:" + p);
            }
        });

        //设置上传完成时回调
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            // asyncPutObject returns at once; onSuccess or onFailure runs later on an SDK thread.
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                UploadResult uploadResult=new UploadResult();
                uploadResult.setPath(localFile);
                uploadResult.setResult(result);
                // Success reaches the handler as message 3, with this UploadResult as obj.
                notifier.sendResult(uploadResult);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                String bugInfo="";
                // Both exceptions can be present; the service exception's text is assigned last,
                // so it wins. If neither is set, the error text stays empty.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    bugInfo=clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    bugInfo=serviceException.toString();
                }
                // Failure reaches the handler as message 4, with bugInfo as obj.
                notifier.sendError(bugInfo);
            }
        });
    }

    /**
     * Uploads a TmpUploadImage under its file name. When a callback URL is set, its coordinates,
     * place names and time go along, with the caller's app id, device and version. Unlike
     * uploadFile, it does not check that the file exists. It reports progress onto the image
     * itself, and on success it sends the image rather than an UploadResult.
     */
    public void uploadTmpImage(final TmpUploadImage tmpUploadImage,final String uid, String op, final String appId, final String device,
                               final String version, final String path) {

        final String localFile = tmpUploadImage.getPath();
        final String fileName = tmpUploadImage.getFileName();
        final String datetime = tmpUploadImage.getCreaTime();
        final double lon = tmpUploadImage.getLongitude();
        final double lat = tmpUploadImage.getLatitude();
        // A null oid becomes "0", and a null country, city, district or province becomes empty
        // text, so those vars are never null. Address, key and the other strings pass through as
        // they are.
        final String oid = tmpUploadImage.getOid() == null ? "0" : tmpUploadImage.getOid();
        final String adress = tmpUploadImage.getAddress();
        final String key = tmpUploadImage.getKey();
        // 显示地址时为0，否则为1
        final int hidelocation = tmpUploadImage.getShowLocation() == 1 ? 0 : 1;
        final double amapLon = tmpUploadImage.getAmapLongitude();
        final double amapLat = tmpUploadImage.getAmapLatitude();
        final String country = tmpUploadImage.getCountry() == null ? "" : tmpUploadImage.getCountry();
        final String city = tmpUploadImage.getCity() == null ? "" : tmpUploadImage.getCity();
        final String district = tmpUploadImage.getDistrict() == null ? "" : tmpUploadImage.getDistrict();
        final String province = tmpUploadImage.getProvince() == null ? "" : tmpUploadImage.getProvince();

        // A null fileName throws NullPointerException here, before any request is built.
        if (fileName.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucketName, fileName, localFile);

        if (this.callbackUrl != null) {

            put.setCallbackParam(
                    new HashMap<String, String>() {
                        {
                            put("callbackUrl", callbackUrl);
                            // The body field address is filled from the var x:adress, and patchId
                            // from x:patchId. Each template name must match its key in the vars
                            // map below.
                            put("callbackBody",
                                    "filename=${object}&size=${size}&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}" +
                                            "&localFile=${x:localFile}" +
                                            "&login_uid=${x:uid}" +
                                            "&oid=${x:oid}" +
                                            "&lat=${x:lat}" +
                                            "&lon=${x:lon}" +
                                            "&address=${x:adress}" +
                                            "&country=${x:country}" +
                                            "&city=${x:city}" +
                                            "&district=${x:district}" +
                                            "&province=${x:province}" +
                                            "&datetime=${x:datetime}" +
                                            "&op=${x:op}" +
                                            "&patchId=${x:patchId}" +
                                            "&app_id=${x:app_id}" +
                                            "&device=${x:device}" +
                                            "&version=${x:version}" +
                                            "&amapLon=${x:amapLon}" +
                                            "&amapLat=${x:amapLat}" +
                                            "&hidelocation=${x:hidelocation}");
                        }
                    }
            );

            put.setCallbackVars(new HashMap<String, String>() {
                                    {
                                        put("x:localFile", localFile);
                                        put("x:uid", uid);
                                        put("x:oid", oid);
                                        // Coordinates are sent as Java's double text, so 31.25
                                        // becomes "31.25".
                                        put("x:lat", lat + "");
                                        put("x:lon", lon + "");
                                        put("x:adress", adress);
                                        put("x:country", country);
                                        put("x:city", city);
                                        put("x:district", district);
                                        put("x:province", province);
                                        put("x:datetime", datetime);
                                        // op is used inside the anonymous map; because it is never
                                        // reassigned, the initializer can capture it.
                                        put("x:op", op);
                                        // patchId carries the path parameter, not the image's
                                        // local file path.
                                        put("x:patchId", path);
                                        put("x:app_id", appId);
                                        put("x:device", device);
                                        put("x:version", version);
                                        put("x:amapLon", amapLon + "");
                                        put("x:amapLat", amapLat + "");
                                        put("x:hidelocation", hidelocation + "");
                                    }
                                }
            );
        }

        // 传入设置好的PutObjectRequest对象,设置进度条
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // The percent and the uploaded kilobytes are stored on the same TmpUploadImage
                // that success later sends. For example, 307200 of 614400 bytes gives 50 percent
                // and 307200 / 1024 = 300 KB. The notifier then sends message 5, clamping the
                // percent to 0..100.
                int p = (int) (100 * currentSize / totalSize);
                tmpUploadImage.setUploadPorgress(p);
                // 设置上传大小kb
                int uploadSize = (int) (currentSize / 1024);
                tmpUploadImage.setUploadedSize(uploadSize);

                //通知上传图片进度
                notifier.sendProgress(tmpUploadImage, p);
            }
        });

        //设置上传完成时回调
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                UploadResult uploadResult=new UploadResult();
                uploadResult.setKey(key);
                uploadResult.setPath(localFile);
                uploadResult.setResult(result);

                // Set to 100 so the image in message 3 reads as finished, whatever the last
                // progress value was.
                tmpUploadImage.setUploadPorgress(100);
                //通知上传图片成功
                notifier.sendImage(tmpUploadImage);
            }

            // Errors are merged as in uploadFile: the service exception's text overrides the
            // client one, and message 4 carries it.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                String bugInfo="";
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    bugInfo=clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    bugInfo=serviceException.toString();
                }
                notifier.sendError(bugInfo);
            }
        });
    }

    /**
     * Uploads an image for a trip and sends the trip name, start date, summary and status in the
     * callback. Like uploadFile, it returns quietly on an empty key or a missing file. No progress
     * is reported, and success sends an UploadResult holding only the SDK result.
     */
    public void uploadTravelImage(String object, final String localFile, final String uid,
                                  final String oid, final String startDate, final String travelName,
                                  final String summary, final String status,
                                  final String op, final String appId, final String device, final String version) {
        if (object.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }
        File file = new File(localFile);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFile);
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucketName, object, localFile);

        if (this.callbackUrl != null) {

            put.setCallbackParam(
                    new HashMap<String, String>() {
                        {
                            put("callbackUrl", callbackUrl);
                            put("callbackBody",
                                    "filename=${object}&size=${size}&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}" +
                                            "&localFile=${x:localFile}" +
                                            "&login_uid=${x:uid}" +
                                            "&oid=${x:oid}" +
                                            "&travelName=${x:travelName}" +
                                            "&startDate=${x:startDate}" +
                                            "&summary=${x:summary}" +
                                            "&status=${x:status}" +
                                            "&op=${x:op}" +
                                            "&app_id=${x:app_id}" +
                                            "&device=${x:device}" +
                                            "&version=${x:version}");
                        }
                    }
            );
            put.setCallbackVars(new HashMap<String, String>() {
                                    {
                                        // Summary and trip name are Base64-encoded from their
                                        // bytes in the platform default charset, so the receiving
                                        // server has to decode these two fields. Base64.DEFAULT
                                        // wraps lines every 76 characters and ends with a newline.
                                        // A null summary or travelName throws NullPointerException
                                        // here.
                                        String encodedSummary = Base64.encodeToString(summary.getBytes(),
                                                Base64.DEFAULT);
                                        String encodeTravelName = Base64.encodeToString(travelName.getBytes(),
                                                Base64.DEFAULT);

                                        put("x:localFile", localFile);
                                        put("x:uid", uid);
                                        put("x:oid", oid);
                                        put("x:startDate", startDate);
                                        put("x:travelName", encodeTravelName);
                                        put("x:summary", encodedSummary);
                                        put("x:status", status);
                                        put("x:op", op);
                                        put("x:app_id", appId);
                                        put("x:device", device);
                                        put("x:version", version);
                                    }
                                }
            );
        }

        // 传入设置好的PutObjectRequest对象,设置进度条
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // This handler is empty, so no message 5 is sent for this upload.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        //设置上传完成时回调
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                UploadResult uploadResult=new UploadResult();
                // Only the SDK result is set before message 3 goes out.
                uploadResult.setResult(result);
                //通知上传图片成功
                notifier.sendResult(uploadResult);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                String bugInfo="";
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    bugInfo=clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    bugInfo=serviceException.toString();
                }
                notifier.sendError(bugInfo);
            }
        });
    }
}
