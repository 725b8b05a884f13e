package com.evvirio.bpm.notify.db.dao;

import com.evvirio.bpm.helper.AppSession;

public class BaseDao {
    protected String srcflag;
    
    public BaseDao(){
        // Builds the per-account key stamped on every row, so all queries and deletes stay within
        // the current server and user.
        srcflag=AppSession.getInstance().getServerUrl()+ AppSession.getInstance().getUser().getUid()+"."+AppSession.getInstance().getUser().getUserId();
    }
}
