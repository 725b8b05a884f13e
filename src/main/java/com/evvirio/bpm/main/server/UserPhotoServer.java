/*
 * Uploads a local photo file as a multipart post with action "update" and reports the outcome as
 * an OP_UPLOADPHOTO event carrying a RetModel under "result". When the reply succeeds with a
 * non-empty photoCode, the session user's photo code is updated before the event is posted, so
 * listeners already see the new code.
 */
package com.evvirio.bpm.main.server;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.UserInfo;

import java.io.File;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 修改用户头像
 */
public class UserPhotoServer {
    /**
     * Event name for the upload result; subscribers match on this exact string.
     */
    public static final String OP_UPLOADPHOTO = "UserPhotoServer#uploadPhoto";


    public void uploadPhoto(final String filePath) {

        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        RequestParams p = new RequestParams();
        p.add("action", "update");
        p.add("photo", new File(filePath));
        String url = "/plugins/app/userPhoto";

        httpServer.post(url, p, new BaseResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // Starts false and stays false if the body fails to parse or lacks success,
                // because org.json's getBoolean throws and the empty catch swallows it. The event
                // is still posted in every case.
                boolean success=false;
                try {
                    JSONObject json = new JSONObject(responseString);
                    success = json.getBoolean("success");
                    if(success){
                        String photoCode = json.getString("photoCode");
                        // An empty photoCode leaves the stored user unchanged even though success
                        // is reported as true.
                        if(StringUtils.isNotEmpty(photoCode)){
                            UserInfo user=AppSession.getInstance().getUser();
                            user.setPhotoCode(photoCode);
                        }
                    }
                }catch (Exception e){
                }
                RetModel retModel = new RetModel();
                retModel.setSuccess(success);
                EventData data=new EventData(OP_UPLOADPHOTO);
                data.put("result",retModel);
                EventHelper.post(data);
            }
        });
    }
}
