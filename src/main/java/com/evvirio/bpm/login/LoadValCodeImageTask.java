/*
 * Downloads one image in the background over the session's OkHttp client and hands the decoded
 * Bitmap, or its absence, to the subclass on the main thread.
 */
package com.evvirio.bpm.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.evvirio.bpm.helper.AppSession;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class LoadValCodeImageTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        // Only the first URL is used; with none, the result is null and fail() runs.
        if (params == null || params.length == 0)
            return bitmap;
        try {
            OkHttpClient http=AppSession.getInstance().getHttpServer().getHttpClient();
            Request.Builder builder = new Request.Builder().url(params[0]);
            Response response = http.newCall(builder.build()).execute();
            // A non-2xx reply, an IOException, or bytes that BitmapFactory cannot decode all leave
            // bitmap null.
            if(response.isSuccessful()){
                byte[] bytes=response.body().bytes();
                int len = bytes.length;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, len);
            }
        }catch (IOException e) {
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // onPostExecute runs on the main thread, so sucess and fail may touch views directly.
        if (result != null)
            sucess(result);
        else
            fail();
    }

    protected abstract void fail();

    protected abstract void sucess(Bitmap bitmap);
}
