package com.valtaren.gk.app.message;

import android.os.Bundle;

import com.valtaren.gk.FatherFragmentActivity;

/**
 * 消息中心：显示消息列表（MessageFragment），打开即把消息记为已读，
 * 返回时带结果码 101 让主界面刷新未读数
 */
public class MessageActivity extends FatherFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageManage.getInstance().setAllRead(this);
        setResult(MESSAGEACTIVITY_RESULTCODE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MessageFragment()).commit();
        }
    }
}
