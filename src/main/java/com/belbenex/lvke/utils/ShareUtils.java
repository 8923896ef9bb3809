/*
 * Shares a travel note or topic to WeChat as a web page link. Both entry points fill the page
 * address with the item's id and pass the cover, title and summary to share. share builds the
 * message on a new thread, where it may wait on a Glide thumbnail download, then sends it through
 * the shared BitmapUtils.wxApi, so wxApi must be set before any call.
 */
package com.belbenex.lvke.utils;

import android.graphics.Bitmap;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DetailTopicsBean;
import com.belbenex.lvke.bean.base.LkTravel;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 以网页链接的形式分享到微信。scene 0 is a chat (SendMessageToWX.Req.WXSceneSession), 1 the
 * moments (WXSceneTimeline). The caller creates and registers BitmapUtils.wxApi first.
 */
public class ShareUtils {

    // 游记网页
    private static final String TRAVEL_PAGE = "http://www.travelnotes.example/travel_view_detail-%s-1.html";
    // 缩略图边长(px)，压缩后远小于微信 64KB 的上限
    private static final int THUMB_SIZE = 90;

    public static void shareTravel(int scene, LkTravel travel) {
        // The id fills the %s of TRAVEL_PAGE, e.g. id 35 gives ".../travel_view_detail-35-1.html".
        share(scene, String.format(TRAVEL_PAGE, travel.getId()), travel.getCover(), travel.getTitle(), travel.getSummary());
    }

    public static void shareTopic(int scene, DetailTopicsBean.TravelBean topic) {
        share(scene, String.format(TRAVEL_PAGE, topic.id), topic.cover, topic.title, topic.travel_des);
    }

    /**
     * The thumbnail is downloaded first, so everything runs on a background thread. The
     * description is cut to 200 characters; without a usable picture the link goes without
     * thumbnail.
     */
    public static void share(final int scene, final String linkUrl, final String picUrl, final String title, final String description) {
        new Thread(() -> {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkUrl;
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = title;
            String text = description == null ? "" : description;
            // A null description becomes empty; a 250-character one keeps its first 200.
            message.description = text.length() > 200 ? text.substring(0, 200) : text;
            if (picUrl != null && !"".equals(picUrl)) {
                try {
                    // get() blocks until Glide delivers the center-cropped THUMB_SIZE x THUMB_SIZE
                    // bitmap, which is why this runs off the calling thread; any failure ends in
                    // the catch below.
                    Bitmap thumb = Glide.with(App.getInstance()).asBitmap().load(picUrl)
                            .centerCrop().submit(THUMB_SIZE, THUMB_SIZE).get();
                    message.thumbData = BitmapUtils.toByteArray(thumb);
                } catch (Exception e) {
                    // 没有可用的缩略图时不带缩略图分享
                    e.printStackTrace();
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond suffix gives each request its own transaction string.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            req.scene = scene;
            BitmapUtils.wxApi.sendReq(req);
        }).start();
    }
}
