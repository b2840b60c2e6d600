/*
 * Bridges a host SDK payment plugin to Google Play Billing and reports every outcome through
 * sendResult codes. onInit builds a BillingClient with this object as purchase listener, connects,
 * and then queryPurchases replays owned one-time purchases and reports active subscriptions. pay
 * reads the product id and fee type from the order's client_callback JSON, queries product details
 * and launches the billing flow; onPurchasesUpdated then reports to AppsFlyer, acknowledges, and
 * either answers directly (subscriptions) or calls notifyPayResult, which posts the signed
 * purchase to the server with retries. Google order id to trade code pairs persist in
 * SharedPreferences, and one-time purchases are consumed only when the caller later invokes
 * consumeAsync.
 */
package com.renvanex.ymnsdk.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.renvanex.ymnsdk.feature.plugin.YmnPaymentInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the BillingClient's purchase listener, so every purchase update from the billing
 * flow arrives in onPurchasesUpdated.
 */
@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class GooglePlayInterface extends YmnPaymentInterface implements PurchasesUpdatedListener {

    private static final String TAG = "YmnSdk_googlePlay";

    private static final String KEY_SKU = "sku";
    private static final String KEY_EXTRA = "extra";

    private static final int RC_REQUEST = 10001;
    /**
     * These codes go through sendResult alongside the literal codes used elsewhere: 200 success,
     * 201 failure, 202 user cancel, 205 init success and 206 init failure.
     */
    private static final int GOOGLEPLAY_OWNED_SUB_SKU = 30016;    //已拥有的订阅商品
    private static final int GOOGLEPLAY_AUTOMATIC_ORDER = 30017;    //订阅类型、自动补单
    private static final int GOOGLEPLAY_UNOWNED_SUB_SKU = 30018;    //不支持订阅、或者没有生效中的订阅

    private BillingClient billingClient;   //google提供用于与Google Play进行通信
    /**
     * Set by pay's product query and read by handlePurchase for the price, so it describes the
     * most recently launched product.
     */
    private SkuDetails curSkuDetails;   //sku的描述消息

    /**
     * Decides in the acknowledge callback whether success is reported directly (subscription) or
     * routed through the server notify.
     */
    private boolean mIsSub; //是否是订阅，否则普通应用内购买
    private boolean mIsServiceConnected;//判断service是否已经连接
    /**
     * Raised by pay and cleared when the server notify succeeds or exhausts its retries;
     * onPurchasesUpdated ignores updates while it is false.
     */
    private boolean mIsPaying;
    /**
     * Last order passed to pay; supplies trade_code and the optional platform_notify_url override
     * for both server URLs.
     */
    private Map<String, String> orderInfo;
    /**
     * Product id to active subscription purchase, filled only by queryPurchases; pay and
     * notifyPayResult treat any id found here as an active subscription.
     */
    private HashMap<String, Purchase> mSubSkuMap = new HashMap<>();
    /**
     * Keyed by product type, holding the whole purchase list from the latest query that contained
     * a purchased item.
     */
    private HashMap<String, List<Purchase>> mMissedPurchase = new HashMap<>();
    /**
     * Google order id to trade code, stored as JSON under key "orderIdReflect" so a replayed
     * purchase can recover its trade code after a restart.
     */
    private Map<String, String> orderIdReflect = new HashMap<>();

    private Gson mGson = new Gson();
    /**
     * mIsInited turns true only after the first successful setup; mIsIniting blocks re-entry while
     * that setup is pending.
     */
    private boolean mIsInited = false;
    private boolean mIsIniting = false;
    /**
     * Google order id to consume params for one-time purchases the server accepted, held until
     * consumeAsync is called with that id.
     */
    private HashMap<String, ConsumeParams> consumeParamsList = new HashMap<>();

    /**
     * Retry budget for notifyPayResult: with 3, up to four requests are made (the first plus three
     * retries) before 201 is reported.
     */
    private static int MAX_NOTIFY_COUNT = 3;

    /**
     * 初始化GooglePlayInterface插件
     */
    @Override
    public void onInit(Context context) {
        super.onInit(context);

        // The billing client is built from getActivity, so only an Activity context proceeds past
        // the superclass init.
        if (!(context instanceof Activity)) {
            return;
        }

        // A second call returns while setup is pending or done, so only one client and one
        // connection are created.
        if (mIsInited || mIsIniting) {
            return;
        }
        mIsInited = false;
        mIsIniting = true;
        // 创建BillingClient对象
        billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
        // Runs only when setup reports OK: marks init done, reports 205, then replays owned
        // purchases.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mIsInited = true;
                mIsIniting = false;
                sendResult(205, "初始化成功");
                queryPurchases();
            }
        });
        //获取缓存的订单号
        orderIdReflect = getMap(getPreferences(getActivity(), "orderIdReflect"));
        // getMap returns null when nothing is stored or the JSON fails to parse, so an empty map
        // is substituted.
        if (orderIdReflect == null) {
            orderIdReflect = new HashMap<>();
        }
    }

    @Override
    public String getPluginId() {
        return "30016";
    }

    @Override
    public String getPluginName() {
        return "googleplay";
    }

    @Override
    public int getPluginVersion() {
        return 16;
    }

    @Override
    public String getSdkVersion() {
        return "6.0.1";
    }

    /**
     * 当玩家真正购买时，通过传入不同的sku(来自google-console)，来选择不同金额的商品
     * client_callback为JSON，其中"sku"为商品id，"feeType"为"2"时表示订阅商品
     */
    @Override
    public void pay(Map<String, String> orderInfo) {
        // Kept so notifyPayResult and the URL getters can read trade_code and platform_notify_url
        // after the asynchronous billing flow returns.
        this.orderInfo = orderInfo;
        Log.e("zzx_payinfo__", mGson.toJson(orderInfo));
        mIsPaying = true;
        String clientCallbackJson = orderInfo.get("client_callback");
        if (TextUtils.isEmpty(clientCallbackJson)) {
            sendResult(201, "支付失败数据非法（client callback is null）");
            return;
        }
        mIsSub = false;
        String sku = "";
        String billingType = BillingClient.SkuType.INAPP;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(clientCallbackJson);
            // optString returns an empty string for a missing key rather than null, so a missing
            // "sku" yields a one-element list holding "".
            if (jsonObject.optString(KEY_SKU) != null) {
                sku = jsonObject.optString(KEY_SKU);
            }
            final List<String> skuList = new ArrayList<>();
            skuList.add(sku);

            // Only feeType "2" selects a subscription; any other or missing value keeps the
            // one-time product type.
            if (jsonObject.optString("feeType") != null && !TextUtils.isEmpty(jsonObject.optString("feeType"))) {
                if (jsonObject.optString("feeType").equals("2")) {
                    billingType = BillingClient.SkuType.SUBS;
                }
            }
            if (billingType.equals(BillingClient.SkuType.SUBS)) {
                mIsSub = true;
                if(!areSubscriptionsSupported()){
                    sendResult(201, "不支持订阅类型");
                    return;
                }
                // An active subscription found by queryPurchases skips the billing flow and goes
                // straight to the server under this order's trade code; that trade code fills the
                // type argument, so unless it equals "inapp" the purchase takes the acknowledge
                // branch after server success.
                if(isAutoSubs(sku)){
                    notifyPayResult(orderInfo.get("trade_code"),mSubSkuMap.get(sku),MAX_NOTIFY_COUNT);
                    return;
                }
            }
            final String finalBillingType = billingType;
            // A connection is started for each payment; the product query runs only after setup
            // reports OK.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    // 开始支付操作
                    // 设置查询信息，其中finalBillingType为商品类型。
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(finalBillingType);
                    params.build().getSkuType();
                    // 查询商品详情，拿到后启动支付流程。
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // A null or empty list, such as for an unknown product id, starts no
                            // flow and sends no result.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                curSkuDetails = skuDetailsList.get(0);
                                // 初始化buildParams用于启动支付流程
                                BillingFlowParams buildParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(curSkuDetails)
                                        .build();
                                // The outcome of the flow is delivered to onPurchasesUpdated
                                // through the listener set in onInit.
                                billingClient.launchBillingFlow(getActivity(), buildParams);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // A malformed client_callback only prints the stack trace; no result code is sent.
            e.printStackTrace();
        }
    }


    /**
     * 检测是否真正支持订阅商品
     * @return
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "areSubscriptionsSupported() got an error response: " + billingResult);
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
    /**
     * 查询已购买的商品，对未完成的订单进行补单
     */
    public void queryPurchases() {
        // Runs immediately when connected, otherwise after a new connection reports OK.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // One-time purchases found here are sent with type INAPP, so on server success
                // each is queued for consumeAsync rather than acknowledged.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : result.getPurchasesList()) {
                        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                            if(result.getPurchasesList().size() > 0){
                                // Stores the whole returned list, including entries that are not
                                // in the purchased state.
                                mMissedPurchase.put(BillingClient.SkuType.INAPP,result.getPurchasesList());
                            }
                            notifyPayResult(BillingClient.SkuType.INAPP, purchase, MAX_NOTIFY_COUNT);
                        }
                    }
                }
                // Tracks whether any purchased subscription was found, so 30018 is sent once when
                // none is, including when subscriptions are unsupported.
                boolean hasPay = false;
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        //查询已购买的订阅
                        for (Purchase purchase : subscriptionResult.getPurchasesList()) {
                            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                if(subscriptionResult.getPurchasesList().size() > 0){
                                    mMissedPurchase.put(BillingClient.SkuType.SUBS,subscriptionResult.getPurchasesList());
                                }
                                // Registering the product id here makes a later pay for the same
                                // id bypass the billing flow.
                                mSubSkuMap.put(purchase.getSku(),purchase);
                                hasPay = true;
                                // Sent once per active subscription with its product id, before
                                // the server check below answers.
                                sendResult(GOOGLEPLAY_OWNED_SUB_SKU, purchase.getSku());
                                //向服务器查询订阅订单
                                checkSubOrder(purchase,MAX_NOTIFY_COUNT);
                            }
                        }
                    }
                }
                if (!hasPay) {
                    //不支持订阅，或者没有生效中的订阅
                    sendResult(GOOGLEPLAY_UNOWNED_SUB_SKU, null);
                }

            }
        });
    }

    /**
     * 当准备启动支付，则需要先连接PlayStore(启动Service)
     *
     * @param executeOnSuccess
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup response drops the runnable without sending any result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect reports 206 when init has not finished and 201 when a payment is in
                // progress; both can be sent for one disconnect.
                mIsServiceConnected = false;
                Log.e(TAG, "与GooglePlay断开连接");
                if (!mIsInited) {
                    sendResult(206, "初始化失败");
                }
                if (mIsPaying) {
                    sendResult(201, "与GooglePlay断开连接");
                }
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * The current order's platform_notify_url wins; otherwise the notify path is appended to the
     * SDK server host.
     */
    public String getOrderNotifyUrl() {
        if (orderInfo != null) {
            String urlOfPlatform = orderInfo.get("platform_notify_url");
            if (!TextUtils.isEmpty(urlOfPlatform)) {
                return urlOfPlatform;
            }
        }

        return String.format("%s/v1/notify/googleplayPayNotify", getServerHost());
    }

    /**
     * Uses the same override as getOrderNotifyUrl, so an order that supplies a URL sends queries
     * and notifications to one address.
     */
    public String getqueryOrderNotifyUrl() {
        if (orderInfo != null) {
            String urlOfPlatform = orderInfo.get("platform_notify_url");
            if (!TextUtils.isEmpty(urlOfPlatform)) {
                return urlOfPlatform;
            }
        }
        return String.format("%s/v1/notify/googleplayPayNotify/queryOrder", getServerHost());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 支付流程结束后的回调
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Updates arriving outside a pay call are dropped, so purchases made then are only picked
        // up by a later queryPurchases.
        if (!mIsPaying) {
            Log.e(TAG, "不是正常购买状态");
            return;
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Every returned purchase is reported to AppsFlyer whatever its state; only
                // purchased ones are acknowledged below.
                handlePurchase(purchase);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // 购买成功后先确认购买
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                   // Whatever the acknowledge result, subscriptions report 200
                                   // with order id and product id at once, while one-time
                                   // purchases wait for the server notify.
                                   if(mIsSub){
                                       Map<String,String> map = new HashMap<>();
                                       map.put("order_id",purchase.getOrderId());
                                       map.put("sku",purchase.getSku());
                                       sendResult(200, mGson.toJson(map));
                                   }else{
                                       notifyPayResult(BillingClient.SkuType.INAPP, purchase, MAX_NOTIFY_COUNT);
                                   }
                                }
                            }
                    );
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

// Handle an error caused by a user cancelling the purchase flow.
            Log.e(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            sendResult(202, "用户取消");
        } else {
// Handle any other error codes.
            Log.e(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            // Any other response code, including a non-OK code with null purchases, fails with the
            // client's debug message.
            sendResult(201, billingResult.getDebugMessage());
        }


    }


    private void handlePurchase(Purchase purchase) {
        // 通过AppsFlyer校验并上报应用内购买
        HashMap<String, String> linkParamsMap = new HashMap<String, String>();
        // Micros become a float amount, e.g. 4990000 micros gives "4.99"; the price comes from the
        // last product queried in pay, not from the purchase itself.
        String price = "" + curSkuDetails.getPriceAmountMicros() / 1000000f;
        String priceCurrencyCode = curSkuDetails.getPriceCurrencyCode();
        // Validation uses the plugin property "base64EncodedPublicKey" with the purchase's
        // signature and original JSON; the parameter map is empty.
        AppsFlyerLib.getInstance()
                .validateAndLogInAppPurchase(getActivity(), getPropertie("base64EncodedPublicKey"), purchase.getSignature(),
                        purchase.getOriginalJson(), price, priceCurrencyCode, linkParamsMap);

        Log.e(TAG, "sku price = " + price);
        Log.e(TAG, "Got a verified purchase: " + purchase);

    }

    /**
     * Posts the subscription's purchase JSON and signature with an empty trade code to the query
     * URL; a response whose "code" field is 0 reports 30017 with the product id.
     */
    private void  checkSubOrder(Purchase purchase,final int maxNotifyCount){
        final String signature = purchase.getSignature();
        final JSONObject jsonData;
        try {
            jsonData = new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(201, "purchase json error");
            return;
        }
        Log.e(TAG,"sku____"+purchase.getSku()+"\n jsonData___"+jsonData+"\n signature__"+signature);

        //查询订单
        NotifyPayResultAction.request(this, "",getqueryOrderNotifyUrl(), jsonData, signature, new NetResultCallback() {
            @Override
            void onSuccess(JSONObject data) {
                // Response values become strings through getMap, so a numeric code 0 arrives as
                // "0" before parsing; non-zero codes and request failures only log.
                Map<String,String> mapResult = getMap(String.valueOf(data));
                int code = Integer.valueOf(String.valueOf(mapResult.get("code")));

                if(code == 0){
                     sendResult(GOOGLEPLAY_AUTOMATIC_ORDER, purchase.getSku());
                     Logger.e(TAG,"检验订单");
                }
            }

            @Override
            void onFailure(int code, String error) {
                Logger.e(TAG,error);
            }
        });
    }

    /**
     * True only for product ids that queryPurchases found active in this process, since the map is
     * not persisted.
     */
    private boolean isAutoSubs(String sku){

        return mSubSkuMap.containsKey(sku);
    }
    /**
     * 支付完成，通知服务器
     *
     * trade_code优先取developerPayload，没有时取当前订单信息中的trade_code，
     * 仍没有时通过缓存的GooglePlay订单号找回
     */
    private void notifyPayResult(final String type, final Purchase purchase, final int maxNotifyCount) {
        // Unparseable purchase JSON reports 201 at once and is not retried.
        final String signature = purchase.getSignature();
        final JSONObject jsonData;
        try {
            jsonData = new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(201, "purchase json error");
            return;
        }
        //拿到OrderId==trade_code
        String orderId = purchase.getDeveloperPayload();
        // For an active subscription the current order's trade_code replaces the payload, e.g. a
        // renewed subscription bought through pay carries that order's code.
        if(isAutoSubs(purchase.getSku())){
            if(orderInfo != null){
                orderId = orderInfo.get("trade_code");
            }
        }else{
            if(TextUtils.isEmpty(orderId) || orderId == null){
                if(orderInfo != null){
                    orderId = orderInfo.get("trade_code");
                }
            }
        }

        // When no trade code was found, as on a replay after restart with no current order and an
        // empty payload, the cached map is consulted; a found code is recorded and persisted
        // instead.
        if (TextUtils.isEmpty(orderId)) {
            //orderIdReflect为空,代表着，之前没有存过值
            if (!orderIdReflect.isEmpty()) {
                //通过GooglePlayOrderId,拿到Trade_code
                orderId = orderIdReflect.get( purchase.getOrderId() );
            }
        }else{
            //缓存GooglePlayOrderId与Trade_code的对应关系
            //不需要消耗订阅类型的商品，但是这里还是存了ID
            orderIdReflect.put(purchase.getOrderId(), orderId);
            savePreferences(getActivity(), "orderIdReflect", mGson.toJson(orderIdReflect));
        }



        //一次性购买的商品需要消耗，而订阅的不需要
        NotifyPayResultAction.request(this, orderId, getOrderNotifyUrl(), jsonData, signature, new NetResultCallback() {
            @Override
            void onSuccess(JSONObject data) {
                // Cleared before the UI-thread result so later updates from the listener are
                // ignored until the next pay.
                mIsPaying = false;
                //发送回调
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String,String> map = new HashMap<>();
                        map.put("order_id",purchase.getOrderId());
                        map.put("sku",purchase.getSku());
                        sendResult(200, mGson.toJson(map));
                    }
                });

                // One-time purchases are keyed by Google order id, the same order_id sent in the
                // 200 result, which the caller passes to consumeAsync.
                if (type.equals(BillingClient.SkuType.INAPP)) {
                    //消耗由调用方通过consumeAsync触发，这里先存下消耗参数
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    consumeParamsList.put(purchase.getOrderId(),consumeParams);
                } else {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    Log.e(TAG, "订阅成功");
                                }
                            });
                }
            }
            @Override
            void onFailure( int code, String msg) {
                //支付服务器通知失败
                if (maxNotifyCount > 0) {
                    notifyPayResult(type, purchase, maxNotifyCount - 1);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsPaying = false;
                            sendResult(201, String.format("notify pay result failure, %d | %s", code, msg));
                        }
                    });
                }
            }
        });
    }

    /**
     * 调用此方法消耗订单。
     */
    @YFunction(name = "consumeAsync")
    public void consumeAsync(final String orderId) {
        //通过orderId找回ConsumeParams
        ConsumeParams consumeParams = consumeParamsList.get(orderId);

        // Params are looked up by the Google order id that the 200 result carried; the callback
        // removes the cached trade code mapping and persists the smaller map.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.e(TAG, "消耗成功");
                orderIdReflect.remove(orderId);
                savePreferences(getActivity(), "orderIdReflect", mGson.toJson(orderIdReflect));
            }
        });
        // The pending entry is removed right after dispatch, before the consume response arrives.
        consumeParamsList.remove(orderId);
    }


    /**
     * Copies each entry into a JSON object; returns null if any put throws.
     */
    public String parseMapToString(Map<String, String> map) {
        JSONObject jsonObject = null;
        String str = null;
        try {
            jsonObject = new JSONObject();
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            for (Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return str;
    }

    /**
     * Returns null for null input or invalid JSON; each value passes through getString, so numbers
     * and nested values become their text form.
     */
    public static Map<String, String> getMap(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            Map<String, String> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.getString(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes to the private "GooglePlayInterface" file; apply commits asynchronously and any
     * exception is only printed.
     */
    public static void savePreferences(Context context, String key, String values) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("GooglePlayInterface", Context.MODE_PRIVATE).edit();

            editor.putString(key, values);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key was never saved, which getMap passes through as null.
     */
    public static String getPreferences(Context context, String key) {
        return context.getSharedPreferences("GooglePlayInterface", Context.MODE_PRIVATE).getString(key, null);
    }

}
