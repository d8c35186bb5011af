package com.valtaren.gk.app.message;

import android.content.Context;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.message.MessageResult;
import com.valtaren.gk.tools.XLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理：把服务器的消息列表存到 SD 卡（应用的外部存储目录），
 * 以最后一次查看时最新消息的发送时间为界计算未读数
 */
public class MessageManage {

    private static final String TAG = MessageManage.class.getSimpleName();

    private static final String FILE_NAME = "rkgk_message.json";

    private static MessageManage mInstance;

    private MessageReceiveListener mCallback;

    /**
     * 消息列表（JSON 数组，字段同 MessageResult）
     */
    private JSONArray mMessageList = new JSONArray();

    /**
     * 已读到的发送时间（秒），比它新的消息是未读
     */
    private long mLastReadTime = 0;

    public static MessageManage getInstance() {
        if (mInstance == null) {
            mInstance = new MessageManage();
        }
        return mInstance;
    }

    public void setCallback(MessageReceiveListener callback) {
        mCallback = callback;
    }

    /**
     * 从 SD 卡读出保存的消息
     */
    public void readSDToList(Context context) {
        File file = getFile(context);
        if (!file.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(data, 0, read, "UTF-8"));
            mMessageList = json.optJSONArray("message_list") == null ? new JSONArray() : json.getJSONArray("message_list");
            mLastReadTime = json.optLong("last_read_time", 0);
        } catch (IOException e) {
            XLog.e(TAG, "read messages failed: " + e.getMessage());
        } catch (JSONException e) {
            XLog.e(TAG, "read messages failed: " + e.getMessage());
        } finally {
            close(in);
        }
    }

    /**
     * 保存服务器返回的消息列表，并通知新的未读数
     */
    public void saveListToJsonToSD(Context context, GacObjectList<MessageResult> messageList) {
        mMessageList = messageList.getInnerJSONArray();
        save(context);
        if (mCallback != null) {
            mCallback.onMessageReceiveListener(getNewCount());
        }
    }

    /**
     * 未读消息数
     */
    public int getNewCount() {
        int count = 0;
        for (int i = 0; i < mMessageList.length(); i++) {
            JSONObject message = mMessageList.optJSONObject(i);
            if (message != null && message.optLong("send_time", 0) > mLastReadTime) {
                count++;
            }
        }
        return count;
    }

    /**
     * 打开消息界面后全部记为已读
     */
    public void setAllRead(Context context) {
        for (int i = 0; i < mMessageList.length(); i++) {
            JSONObject message = mMessageList.optJSONObject(i);
            if (message != null) {
                mLastReadTime = Math.max(mLastReadTime, message.optLong("send_time", 0));
            }
        }
        save(context);
    }

    private void save(Context context) {
        FileOutputStream out = null;
        try {
            JSONObject json = new JSONObject();
            json.put("message_list", mMessageList);
            json.put("last_read_time", mLastReadTime);
            out = new FileOutputStream(getFile(context));
            out.write(json.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            XLog.e(TAG, "save messages failed: " + e.getMessage());
        } catch (JSONException e) {
            XLog.e(TAG, "save messages failed: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    private File getFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, FILE_NAME);
    }

    private void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
