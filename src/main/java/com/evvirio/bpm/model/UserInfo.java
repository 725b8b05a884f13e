/*
 * Gives access to the signed-in user's uid, user id, name, photo code, last login and logo code
 * through a SystemShare_ built from the application object. Most values go through a typed
 * accessor on systemShare. The logo code is instead read and written directly in the
 * SharedPreferences that systemShare exposes, under the key logoCode.
 */
package com.evvirio.bpm.model;

import android.content.SharedPreferences;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.SystemShare_;

public class UserInfo {
    private SystemShare_ systemShare;
    public UserInfo() {
        systemShare = new SystemShare_(LiveBosApplication.getApplication());
    }
    public String getUid() {
        return systemShare.uid().get();
    }

    /**
     * 用户的uid
     *
     * @param uid
     */
    public void setUid(String uid) {
        systemShare.uid().put(uid);
    }

   
    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUserId() {
        return systemShare.userId().get();
    }

    /**
     * 用户ID
     *
     * @param userId
     */
    public void setUserId(String userId) {
        systemShare.userId().put(userId);
    }

    /**
     * 使用用户名称
     *
     * @return
     */
    public String getUserName() {
    	 return systemShare.userName().get();
    }

   
    /**
     * 用户名称
     *
     * @param userName
     */
    public void setUserName(String userName) {
        systemShare.userName().put(userName);
    }

    public String getPhotoCode() {
        return systemShare.photoCode().get();
    }

   public void setPhotoCode(String photoCode) {
       systemShare.photoCode().put(photoCode);
    }

    public String getLastLogin() {
        return systemShare.lastLogin().get();
    }

    /**
     * 上次登录
     *
     * @param lastLogin
     */
    public void setLastLogin(String lastLogin) {
    	 systemShare.lastLogin().put(lastLogin);
    }

    public  String getLogoCode(){
        SharedPreferences sysShare = systemShare.getSharedPreferences();
        // Returns an empty string, not null, when no logo code has been stored.
        return sysShare.getString("logoCode","");
    }

    public void setLogoCode(String logoCode){
        SharedPreferences sysShare = systemShare.getSharedPreferences();
        SharedPreferences.Editor editor = sysShare.edit();
        editor.putString("logoCode", logoCode);
        // commit writes synchronously on the calling thread, so a getLogoCode call made right
        // after sees the new value.
        editor.commit();
    }
}
