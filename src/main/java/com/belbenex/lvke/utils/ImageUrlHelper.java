package com.belbenex.lvke.utils;

import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkPicture;
import com.belbenex.lvke.bean.base.LkVideo;

/**
 * 旧接口的 DiaryBean 转为 LkNote，供播放视频、查看大图等使用
 */
public class ImageUrlHelper {

    /**
     * Image: pic_phone_616 with pic_w x pic_h (0 when missing or not a number). Video: only when
     * mp4_url is non-empty, so getVideo() stays null for a photo note.
     */
    public static LkNote toLkNote(DiaryBean bean) {
        LkNote note = new LkNote();
        note.setId(bean.getId());
        note.setKey(bean.note_key);
        note.setContent(bean.content);
        note.setNoteType(bean.note_type);
        note.setPic(bean.pic_phone_616);

        LkPicture image = new LkPicture();
        image.setUrl(bean.pic_phone_616);
        image.setWidth(parseSize(bean.pic_w));
        image.setHeight(parseSize(bean.pic_h));
        note.setImage(image);

        if (bean.mp4_url != null && !"".equals(bean.mp4_url)) {
            LkVideo video = new LkVideo();
            video.setUrl(bean.mp4_url);
            note.setVideo(video);
        }
        return note;
    }

    private static int parseSize(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
