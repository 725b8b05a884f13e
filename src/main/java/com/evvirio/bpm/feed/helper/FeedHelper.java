/*
 * Turns feed timestamps into short relative phrases and feed HTML into styled text whose face
 * images come from ConvertFaceFormHtml, both reached through one lazily created shared instance.
 */
package com.evvirio.bpm.feed.helper;

import android.text.Html;
import android.text.Spanned;

import com.evvirio.bpm.common.widget.inputface.ConvertFaceFormHtml;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 动态秘书
 *
 */
public class FeedHelper {
    private static FeedHelper one;
    private FeedHelper(){}
    public static FeedHelper getInstance(){
        if (one == null)one = new FeedHelper();
        return one;
    }

    /**
     * 显示发送时间显示
     */
    public String calulateTime(String time) {
        DateTime now = DateTime.now();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // The input must match yyyy-MM-dd HH:mm:ss, or Joda's parse throws.
        DateTime dateTime = DateTime.parse(time, formatter);
        // All four spans are measured from the same now and checked from largest to smallest, so 3
        // h 20 min ago gives "3小时前" and 26 h ago gives "1天前"; more than 7 days ago gives the plain
        // date, and a future time leaves every span at or below zero and gives "刚刚".
        int day = Days.daysBetween(dateTime, now).getDays();
        int min = Minutes.minutesBetween(dateTime,now).getMinutes();
        int hour = Hours.hoursBetween(dateTime,now).getHours();
        int second = Seconds.secondsBetween(dateTime,now).getSeconds();
        if (day > 0) {
            if (day > 7)return dateTime.toString("yyyy-MM-dd");
            return day+"天前";

        }else if(hour > 0){
            return hour+"小时前";
        }else if(min > 0){
            return min + "分钟前";
        }else if(second > 0){
            return second + "秒前";
        }else{
            return "刚刚";
        }
    }
    /**
     * 表情的转换
     */
    public Spanned convertFace(String content) {
        // Object replacement characters are swapped for NUL before parsing, and
        // ConvertFaceFormHtml serves as the image getter for img tags.
        return Html.fromHtml(content.replace('\ufffc', '\0'), new ConvertFaceFormHtml(), null);
    }
}
