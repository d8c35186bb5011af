package com.valtaren.gk.app.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.MessageModule;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.message.MessageListResult;
import com.valtaren.gk.model.message.MessageResult;
import com.valtaren.gk.tools.XLog;

/**
 * 拉取消息的服务，由主界面的闹钟（PendingIntent.getService）启动；
 * 取到的消息交给 MessageManage 保存并通知未读数，完成后停止
 */
public class MessageService extends Service {

    private static final String TAG = MessageService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        MessageModule.getMessageList(new RestCallback<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                GacObjectList<MessageResult> messageList = result.getMessageList();
                if (messageList != null) {
                    MessageManage.getInstance().saveListToJsonToSD(MessageService.this, messageList);
                }
                stopSelf(startId);
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                XLog.e(TAG, "get message list failed: " + restCode);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
