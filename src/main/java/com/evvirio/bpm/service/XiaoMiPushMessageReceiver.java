/*
 * Receives Mi Push callbacks and routes them into the app's own services. A successful register
 * command passes the registration id to PushRegsiteService tagged as the xiaomi provider, and a
 * failed one passes the reason as an error. Incoming messages go to AppService when the app's task
 * is in front; otherwise PushUtil.showNotify turns them into a status-bar notification.
 */
package com.evvirio.bpm.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.helper.AppSession;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushMessageReceiver extends PushMessageReceiver {
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String cmd = miPushCommandMessage.getCommand();
        if ("register".equals(cmd)) {
            // A result code of 0 marks success. regId stays null if the command returned no
            // arguments, and PushRegsiteService is still started with it.
            if (miPushCommandMessage.getResultCode() == 0L) {
                String regId = null;
                List<String> params = miPushCommandMessage.getCommandArguments();
                if(params != null && params.size() > 0) {
                    regId = params.get(0);
                }

                Intent intent = new Intent(LiveBosApplication.getApplication(), PushRegsiteService.class);
                intent.putExtra("pushProvider", "xiaomi");
                intent.putExtra("regId", regId);
                context.startService(intent);
            }
            else {
                Intent intent = new Intent(LiveBosApplication.getApplication(), PushRegsiteService.class);
                intent.putExtra("pushError", "true");
                intent.putExtra("message", miPushCommandMessage.getReason());
                context.startService(intent);
            }
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        ActivityManager.RunningTaskInfo runTaskInfo = PushUtil.getRunningTaskInfo(context);
        // Both checks are needed: getRunningTaskInfo confirms a task of this package exists, and
        // isTopTask confirms it is the front task; anything else counts as background.
        if (runTaskInfo != null && PushUtil.isTopTask(context)) {
            // 应用处于前台，通知App处理
            Intent intent = new Intent(LiveBosApplication.getApplication(), AppService.class);
            intent.putExtra("pushType", "xiaomi");
            intent.putExtra("push", true);
            intent.putExtra("messageType", miPushMessage.getExtra().get("type"));
            intent.putExtra("message", miPushMessage.getContent());
            intent.putExtra("title", miPushMessage.getTitle());
            context.startService(intent);
        } else {
            // 应用处于后台运行，通知栏显示
            AppSession.getInstance().getCurrentIm().setRender(true);
            // The render flag on the current IM object is set first. The extras map must be
            // non-null because showNotify reads its "type" entry.
            PushUtil.showNotify(context, miPushMessage.getContent(), miPushMessage.getTitle(), miPushMessage.getExtra());
        }
    }


}
