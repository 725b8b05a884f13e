/*
 * Looks up a download's file name off the main thread. doInBackground opens a connection to the
 * first URL with the session cookie and reads the Content-Disposition header. It always returns a
 * non-empty name, falling back to a fixed placeholder on any error or when no name is found. The
 * connection is disconnected in every case.
 */
package com.evvirio.bpm.form.event;

import android.os.AsyncTask;

import com.evvirio.bpm.helper.AppSession;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class GetFileNameTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
        String fileName = null;
        HttpURLConnection url_con = null;
        try {
            URL url = new URL(params[0]);
            url_con = (HttpURLConnection) url.openConnection();
            url_con.addRequestProperty("Cookie", AppSession.getInstance().getCookieString());
            url_con.connect();
            fileName = getAttachmentFileName(url_con);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a bad URL to a network error, yields the placeholder rather than
            // null.
            fileName = "未知名称";
        } finally {
            if (url_con != null) {
                url_con.disconnect();
            }
        }
        return fileName;
    }

    private String getAttachmentFileName(HttpURLConnection url_con) {
        String fileName = null;
        String value = url_con.getHeaderField("Content-Disposition");
        if (value != null) {
            // The lookbehind takes the text between filename=" and the next quote, e.g.
            // attachment; filename="a b.pdf" yields a b.pdf. An unquoted filename= does not match.
            String regex = "(?<=filename=\")([^\"]*)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(value);
            if (matcher.find()) {
                fileName = matcher.group();
                try {
                    // The header text is turned back into its ISO-8859-1 bytes and decoded as
                    // UTF-8, so a UTF-8 name read as Latin-1 characters comes out right. On
                    // failure the name stays as read.
                    fileName = new String(fileName.getBytes("iso8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if (StringUtils.isEmpty(fileName)) {
            fileName = "未知名称";
        }
        return fileName;
    }
}
