/*
 * Sends the store requests: the recharge list, the ingot exchange list, history and exchange, the
 * login coin status, and the three payment checks made after SMS or Alipay billing. Each method
 * builds a fresh RequestParams with the method key plus its arguments, and GKHttpWrapper.get reads
 * the answer into the named interface for the callback. The payment checks only ask the server;
 * the caller reads ret from the bare GacRestObject that comes back.
 */
package com.valtaren.gk.logic;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.store.IngotExchangeHistroyList;
import com.valtaren.gk.model.store.IngotExchangeList;
import com.valtaren.gk.model.store.IngotExchangeResult;
import com.valtaren.gk.model.store.RechargeInfo;
import com.valtaren.gk.net.GKHttpWrapper;

/**
 * 商店：充值列表、蓝钻兑换、登录送碧币，以及向服务器查询支付结果
 */
public class StoreModule {

    /**
     * 获取充值列表
     *
     * @param callback
     */
    public static void getRechargeInfo(final RestCallback<RechargeInfo> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "store.get_recharge_info");
        GKHttpWrapper.get(params, RechargeInfo.class, callback);
    }

    /**
     * 获取蓝钻可兑换的奖品列表
     *
     * @param callback
     */
    public static void getIngotExhangeListInfo(final RestCallback<IngotExchangeList> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "store.get_ingot_exchange_list");
        GKHttpWrapper.get(params, IngotExchangeList.class, callback);
    }

    /**
     * 获取蓝钻兑换记录
     *
     * @param callback
     */
    public static void getIngotExhangeHistoryList(final RestCallback<IngotExchangeHistroyList> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "store.get_ingot_exchange_history");
        GKHttpWrapper.get(params, IngotExchangeHistroyList.class, callback);
    }

    /**
     * 用蓝钻兑换奖品
     *
     * @param rewardId
     * @param callback
     */
    public static void ingotExhange(String rewardId, final RestCallback<IngotExchangeResult> callback) {
        RequestParams params = new RequestParams();
        // reward_id names the prize to exchange; the answer is read as IngotExchangeResult.
        params.put("reward_id", rewardId);
        params.put("method", "store.ingot_exchange");
        GKHttpWrapper.get(params, IngotExchangeResult.class, callback);
    }

    /**
     * 查询今天能否领取登录送的碧币
     *
     * @param callback
     */
    public static void getBcoinByLogin(final RestCallback<GetBcoinByLoginStatus> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "activity.get_login_bcoin_status");
        // The answer is read as GetBcoinByLoginStatus, whose getStatus reads the status key
        // through JSONBacked.
        GKHttpWrapper.get(params, GetBcoinByLoginStatus.class, callback);
    }

    /**
     * 联通短信支付后向服务器确认是否到账
     *
     * @param amount 金额（元）
     * @param callback
     */
    public static void checkPaymentResultUnicom(int amount, final RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        // The amount goes as text, so 5 is sent as "5"; since it is an int, only whole units can
        // be sent.
        params.put("amount", String.valueOf(amount));
        params.put("method", "payment.check_unicom");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    /**
     * 电信短信支付后向服务器确认是否到账
     *
     * @param requestId 电信返回的订单号（"Z" 之后的部分）
     * @param callback
     */
    public static void checkPaymentResultTelecom(String requestId, final RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        // Sent unchanged: nothing here splits on "Z", so the caller must cut the id first.
        params.put("request_id", requestId);
        params.put("method", "payment.check_telecom");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    /**
     * 支付宝网页支付返回成功后向服务器确认是否到账
     *
     * @param callback
     */
    public static void checkPaymentResultAlipay(final RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        // Sends only the method key, with no amount or order id.
        params.put("method", "payment.check_alipay");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
}
