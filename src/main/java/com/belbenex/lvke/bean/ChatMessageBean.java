/*
 * Holds one chat message as ten plain strings that travel between components in a Parcel.
 * writeToParcel and CREATOR handle the same fields in the same order. Adding or moving a field
 * means changing both together, or every later value is read into the wrong field.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

// 聊天信息

public class ChatMessageBean implements Parcelable {

    public String chatName;         // 对话用户名

    public String myName;           // 谁发送的？(昵称)

    /**
     * The "0" default holds only for beans made with new; a bean rebuilt from a Parcel takes
     * whatever was written, including null.
     */
    public String sendSuccess = "0";

    public String messageType;

    public String messageContet;

    public String messageDate;    // 时间

    /**
     * Width and height are kept as text, so callers must parse them before any arithmetic.
     */
    public String imageSize_Witdh;

    public String imageSize_Height;

    public String audioFileName;   // 语音文件名

    public String audioTimeLength; // 语音时长

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatName);
        dest.writeString(myName);
        dest.writeString(sendSuccess);
        dest.writeString(messageType);
        dest.writeString(messageContet);
        dest.writeString(messageDate);
        dest.writeString(imageSize_Witdh);
        dest.writeString(imageSize_Height);
        dest.writeString(audioFileName);
        dest.writeString(audioTimeLength);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ChatMessageBean createFromParcel(Parcel source) {
            // Each readString takes the next string in the parcel, so these reads are positional
            // and must mirror writeToParcel line for line.
            ChatMessageBean bean = new ChatMessageBean();
            bean.chatName = source.readString();
            bean.myName = source.readString();
            bean.sendSuccess = source.readString();
            bean.messageType = source.readString();
            bean.messageContet = source.readString();
            bean.messageDate = source.readString();
            bean.imageSize_Witdh = source.readString();
            bean.imageSize_Height = source.readString();
            bean.audioFileName = source.readString();
            bean.audioTimeLength = source.readString();
            return bean;
        }

        @Override
        public ChatMessageBean[] newArray(int size) {
            return new ChatMessageBean[size];
        }
    };
}
