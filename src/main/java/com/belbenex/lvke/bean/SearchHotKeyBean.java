/*
 * Holds a status int and a list of KeyWordsBean entries, each an int type plus a key_word string,
 * and parcels them for passing between Android components. The list is written with writeTypedList
 * and rebuilt element by element through KeyWordsBean.CREATOR, so the entry layout below fixes
 * what the outer reader expects.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchHotKeyBean implements Parcelable {
    public int status;

    public ArrayList<KeyWordsBean> key_words;

    public static class KeyWordsBean implements Parcelable{
        /**
         * type : 1
         * key_word : 成都
         */

        public int type;
        /**
         * type comes before key_word in the parcel. After a round trip, an unset type is 0 and an
         * unset key_word is null.
         */
        public String key_word;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeString(this.key_word);
        }

        public static final Creator<KeyWordsBean> CREATOR = new Creator<KeyWordsBean>() {
            @Override
            public KeyWordsBean createFromParcel(Parcel source) {
                KeyWordsBean keyWordsBean = new KeyWordsBean();
                keyWordsBean.type = source.readInt();
                keyWordsBean.key_word = source.readString();
                return keyWordsBean;
            }

            @Override
            public KeyWordsBean[] newArray(int size) {
                return new KeyWordsBean[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        // A null key_words list is written as a length of -1 and comes back as null, not as an
        // empty list.
        dest.writeTypedList(this.key_words);
    }

    public static final Creator<SearchHotKeyBean> CREATOR = new Creator<SearchHotKeyBean>() {
        @Override
        public SearchHotKeyBean createFromParcel(Parcel source) {
            SearchHotKeyBean searchHotKeyBean = new SearchHotKeyBean();
            searchHotKeyBean.status = source.readInt();
            searchHotKeyBean.key_words = source.createTypedArrayList(KeyWordsBean.CREATOR);
            return searchHotKeyBean;
        }

        @Override
        public SearchHotKeyBean[] newArray(int size) {
            return new SearchHotKeyBean[size];
        }
    };
}
