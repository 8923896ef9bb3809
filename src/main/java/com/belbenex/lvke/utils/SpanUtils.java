/*
 * Static builders of styled Android text for the app's labels. Each one concatenates fixed Chinese
 * phrases with the caller's values, then computes span ranges from the lengths of the parts it
 * joined, so changing any fixed phrase shifts the ranges that follow. Colours come from the App
 * instance's application context; when that context is null, the colour spans are skipped and only
 * the size or style spans are applied. buildAgreementText is the only builder with clickable
 * ranges, and it delegates them to applyLinkStyle.
 */
package com.belbenex.lvke.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.WebActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.AutorizedUser;

import java.util.ArrayList;

public class SpanUtils {
    /**
     * Builds prefix + privacyPolicy + and + serviceTerms and turns the second and fourth parts
     * into links that open WebActivity with type "privacy_policy" and "service_terms".
     */
    public static SpannableStringBuilder buildAgreementText(String prefix, String privacyPolicy, String and, String serviceTerms) {
        Context context = App.getInstance().getApplicationContext();
        SpannableStringBuilder agreementText = new SpannableStringBuilder();
        agreementText.append(prefix).append(privacyPolicy).append(and).append(serviceTerms);
        // For example, a 4-character prefix and a 6-character policy name make the first link
        // cover indices 4 to 10.
        int privacyPolicyEnd = prefix.length() + privacyPolicy.length();
        applyLinkStyle(agreementText, prefix.length(), privacyPolicyEnd, "privacy_policy", context);
        int serviceTermsStart = prefix.length() + privacyPolicy.length() + and.length();
        int serviceTermsEnd = serviceTermsStart + serviceTerms.length();
        applyLinkStyle(agreementText, serviceTermsStart, serviceTermsEnd, "service_terms", context);
        return agreementText;
    }

    /**
     * Joins the authorized users' names with a full-width comma and highlights the names; an empty
     * list leaves an empty highlighted range of 9 to 9.
     */
    public static SpannableString buildAuthorizedUsersText(ArrayList<AutorizedUser> users) {
        StringBuilder userNames = new StringBuilder();
        for(int i=0; i<users.size(); i++){
            AutorizedUser authorizedUser = users.get(i);
            userNames.append(authorizedUser.getUser().getUsername());
            // The separator is skipped after the last name, so "a" and "b" become "a，b".
            if (i < users.size() - 1) {
                userNames.append("，");
            }
        }

        Context context = App.getInstance().getApplicationContext();
        String staticText = "私密游记，已授权给" + userNames.toString();
        String fullText = staticText + " >>点击继续授权。";
        SpannableString text = new SpannableString(fullText);
        int displayColor;
        // highlight the user names that follow the 9-character prefix
        if (context != null) {
            displayColor = context.getResources().getColor(R.color.lvke_refer_user);
            text.setSpan(
                new ForegroundColorSpan(displayColor),
                9, staticText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        text.setSpan(
            new StyleSpan(Typeface.BOLD),
            9, staticText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return text;
    }

    /**
     * Only the topic is coloured and bold; the full-width colon, name and suffix stay plain.
     */
    public static SpannableString buildLabelText(String topic, String name, String suffix) {
        Context context = App.getInstance().getApplicationContext();

        String staticText = topic + "：";
        String fullText = staticText + name + suffix;
        SpannableString text = new SpannableString(fullText);

        int displayColor;
        if (context != null) {
            displayColor = context.getResources().getColor(R.color.lvke_refer_user);
            text.setSpan(new ForegroundColorSpan(displayColor), 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        text.setSpan(new StyleSpan(Typeface.BOLD), 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * The colon is inserted after highlightedText, so the styled range ends before it.
     */
    public static SpannableString buildHighlightText(String prefix, String highlightedText, String suffix) {
        Context context = App.getInstance().getApplicationContext();
        String fullText = prefix + highlightedText + "：" + suffix;
        String staticText = prefix + highlightedText;
        SpannableString text = new SpannableString(fullText);
        int displayColor;
        if (context != null) {
            displayColor = context.getResources().getColor(R.color.lvke_refer_user);
            text.setSpan(new ForegroundColorSpan(displayColor), prefix.length(), staticText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        text.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), staticText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Puts a bold, main-coloured name on the first line and the subtitle on a second line.
     */
    public static SpannableString buildNameWithSubtitle(String displayText, String subtitle){
        Context context = App.getInstance().getApplicationContext();
        // A null name becomes "", leaving an empty styled range at index 0.
        if (displayText == null) displayText = "";
        String fullText = displayText + "\n" + subtitle;
        SpannableString text = new SpannableString(fullText);
        int displayColor;
        if (context != null) {
            displayColor = context.getResources().getColor(R.color.main);
            text.setSpan(new ForegroundColorSpan(displayColor), 0, displayText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, displayText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Styles only the username in front of the fixed follow phrase.
     */
    public static SpannableString buildFollowedText(String username) {
        Context context = App.getInstance().getApplicationContext();
        String fullText = username + " 关注了你。";
        SpannableString text = new SpannableString(fullText);

        int displayColor;
        if (context != null) {
            displayColor = context.getResources().getColor(R.color.lvke_username);
            text.setSpan(new ForegroundColorSpan(displayColor), 0, username.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * With 3 photos and 2 videos the text is "3 张照片，2 个视频" and the spans cover indices 0 to 1 and
     * 6 to 7; with only videos, photoSum is "" and the video number starts at 0; with both counts
     * zero the text is empty.
     */
    public static SpannableStringBuilder buildPhotoVideoCount(int photoCount, int videoCount) {
        String photoText = "";
        String videoText = "";

        String photoSum = "";
        if (photoCount > 0) {
            photoText = "" + photoCount;
            photoSum = photoText + " 张照片";
        }

        // Starts as the photo part alone, so with no videos the result has no trailing comma.
        String videoSum = photoSum;
        if (videoCount > 0) {
            // The comma must be added before videoText is built, because photoSum's new length is
            // the start of the video number's span.
            if (photoCount > 0) photoSum += "，";
            videoText = photoSum + videoCount;
            videoSum = videoText + " 个视频";
        }

        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(videoSum);
        // A failure while setting spans is printed, and the text is still returned.
        try {
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);

            if (photoCount > 0) {
                text.setSpan(relativeSizeSpan, 0, photoText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text.setSpan(styleSpan, 0, photoText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (videoCount > 0) {
                RelativeSizeSpan relativeSizeSpan2 = new RelativeSizeSpan(1.2f);
                StyleSpan styleSpan2 = new StyleSpan(Typeface.ITALIC);
                text.setSpan(relativeSizeSpan2, photoSum.length(), videoText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text.setSpan(styleSpan2, photoSum.length(), videoText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception exception) {
            exception.printStackTrace();
        }
        return text;
    }

    /**
     * Like buildPhotoVideoCount but behind the 8-character phrase in dateText; with 3 photos and 2
     * videos the photo span covers 8 to 9 and the video span covers 14 to 15.
     */
    public static SpannableStringBuilder buildUploadSummary(int photoCount, int videoCount, String place) {
        String photoText = "";
        String videoText = "";

        // Its length, 8, is the photoIndex below, and it is the start of the video number when
        // there are no photos.
        String dateText = "这一天您共上传 ";
        String photoSum = "";

        if (photoCount > 0) {
            photoText = dateText + photoCount;
            photoSum = photoText + " 张照片";
        }

        String videoSum = photoSum;
        if (videoCount > 0) {
            // dateText is overwritten with the photo sentence plus a comma, so its length becomes
            // the video number's start.
            if (photoCount > 0) {
                dateText = photoSum + "，";
            }

            videoText = dateText + videoCount;
            videoSum = videoText + " 个视频";
        }

        // The place clause goes after the counts; with both counts zero it is the whole text.
        if (place != null && !"".equals(place)) {
            videoSum += "，足迹分布于" + place;
            videoSum += "。";
        }

        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(videoSum);
        // Equals the length of the initial dateText phrase.
        int photoIndex = 8;

        try {
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);

            if (photoCount > 0) {
                text.setSpan(relativeSizeSpan, photoIndex, photoText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text.setSpan(styleSpan, photoIndex, photoText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (videoCount > 0) {
                RelativeSizeSpan relativeSizeSpan2 = new RelativeSizeSpan(1.2f);
                StyleSpan styleSpan2 = new StyleSpan(Typeface.ITALIC);
                text.setSpan(relativeSizeSpan2, dateText.length(), videoText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text.setSpan(styleSpan2, dateText.length(), videoText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception exception) {
            exception.printStackTrace();
        }
        return text;
    }

    public static SpannableString buildLikedText(String username) {
        Context context = App.getInstance().getApplicationContext();
        String fullText = username + " 赞了你的照片。";
        SpannableString text = new SpannableString(fullText);

        int displayColor;
        if (context != null) {
            displayColor = context.getResources().getColor(R.color.lvke_username);
            text.setSpan(new ForegroundColorSpan(displayColor), 0, username.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Makes the journal name bold and the trailing "click to view" phrase bold and yellow; the
     * photo count stays plain.
     */
    public static SpannableString buildNewPhotoText(String journalName, int photoCount) {
        Context context = App.getInstance().getApplicationContext();
        // Placed after fullText, so the yellow range runs from fullText.length() to the end.
        String staticTextAfterJName = "  >>点击查看原游记。";
        String fullText = journalName + "在游记中新增了" + photoCount + "张照片";
        SpannableString text = new SpannableString(fullText + staticTextAfterJName);

        int displayColor;
        if (context != null) {
            displayColor = context.getResources().getColor(R.color.lvke_button_yellow);

            text.setSpan(new ForegroundColorSpan(displayColor),
                fullText.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        text.setSpan(styleSpan, fullText.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(styleSpan, 0, journalName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Wraps the title in 《》 and appends a "click to view" phrase; all styling here depends on the
     * context, so without one the text is plain.
     */
    public static SpannableString buildQuoteTitleText(String title) {
        Context context = App.getInstance().getApplicationContext();
        String t = "《" + title + "》";
        String sub = "  >>点击查看原游记";
        String fullText = t + sub;
        SpannableString text = new SpannableString(fullText);

        int colorYellow, colorBlack;
        if (context != null) {
            colorYellow = context.getResources().getColor(R.color.lvke_button_yellow);
            colorBlack = context.getResources().getColor(R.color.lvke_color_black);

            // The true flag makes 18 a dip size rather than pixels.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
            text.setSpan(sizeSpan, 0, t.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            text.setSpan(new ForegroundColorSpan(colorBlack),
                0, t.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );

            text.setSpan(new ForegroundColorSpan(colorYellow),
                t.length(), fullText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        return text;
    }

    /**
     * Shows the day part enlarged 1.2 times, followed by " · " and the month; null parts become
     * "".
     */
    public static SpannableString buildDateText(String date, String month) {
        if (date == null) date = "";
        if (month == null) month = "";
        // Pads a single character with a leading zero, so "5" becomes "05" and "" becomes "0".
        if (date.length() < 2) date = "0" + date;
        String fullText = date + " · " + month;

        SpannableString text = new SpannableString(fullText);
        text.setSpan(new RelativeSizeSpan(1.2f), 0, date.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Builds "已选择…的游记。" with optional year and keyword parts, each coloured and bold when present.
     */
    public static SpannableString buildSelectedTravelText(String yearPart, String keywordPart) {
        Context context = App.getInstance().getApplicationContext();
        String yearString;
        String keywordString;
        if (yearPart == null) {
            yearString = "";
        }else {
            // Only null removes the year part; an empty string still yields " 年 ".
            yearString = " " + yearPart + "年 ";
        }

        if (keywordPart == null || "".equals(keywordPart)) {
            keywordString = "";
        }else {
            keywordString = " “" + keywordPart + "”相关 ";
        }

        String fullText = "已选择" + yearString + keywordString + "的游记。";
        SpannableString text = new SpannableString(fullText);
        int colorYellow;

        try {
            // A non-empty year part is found at index 3, after "已选择"; an empty one matches at 0,
            // so the check skips styling.
            int indexYearString = fullText.indexOf(yearString);
            if (indexYearString > 0) {
                int indexYearStringEnd = indexYearString + yearString.length();

                if (context != null) {
                    colorYellow = context.getResources().getColor(R.color.lvke_refer_user);
                    text.setSpan(new ForegroundColorSpan(colorYellow),
                        indexYearString, indexYearStringEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                }

                text.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    indexYearString, indexYearStringEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );
            }

            // The same rule applies here: an empty keyword part matches at 0 and gets no span.
            int indexKeywordString = fullText.indexOf(keywordString);
            if (indexKeywordString > 0) {
                int indexKeywordStringEnd = indexKeywordString + keywordString.length();

                if (context != null) {
                    colorYellow = context.getResources().getColor(R.color.lvke_refer_user);
                    text.setSpan(new ForegroundColorSpan(colorYellow),
                        indexKeywordString, indexKeywordStringEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                }

                text.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    indexKeywordString, indexKeywordStringEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return text;
    }

    /**
     * Builds "公开游记 N 篇" with the number coloured, enlarged 1.5 times, italic and bold.
     */
    public static SpannableString buildPublicTravelCount(int count) {
        Context context = App.getInstance().getApplicationContext();
        String t = "公开游记 ";
        // The span starts at 5, the length of "公开游记 ", so for 12 it covers indices 5 to 7; a minus
        // sign would fall inside the range.
        String countString = count + "";

        String text = t + countString + " 篇";
        SpannableString spannableString = new SpannableString(text);
        if (context != null) {
            int colorPrimary = context.getResources().getColor(R.color.colorPrimary);
            spannableString.setSpan(
                new ForegroundColorSpan(colorPrimary), t.length(), t.length() + countString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);

        spannableString.setSpan(
            relativeSizeSpan, t.length(), t.length() + countString.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        spannableString.setSpan(
            italicSpan, t.length(), t.length() + countString.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        spannableString.setSpan(
            boldSpan, t.length(), t.length() + countString.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Makes start to end a bold, underlined, main-coloured link whose click opens WebActivity with
     * the given type as the "type" extra.
     */
    private static void applyLinkStyle(SpannableStringBuilder text, int start, int end, String type, Context context) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("type", type);
                // The context here is the application context, not an activity, and starting an
                // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };

        int displayColor = ContextCompat.getColor(context, R.color.main);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(displayColor);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        UnderlineSpan underlineSpan = new UnderlineSpan();

        // With exclusive-exclusive spans, text later inserted at either edge is not drawn into the
        // link.
        text.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
