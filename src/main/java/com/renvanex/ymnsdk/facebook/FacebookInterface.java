/*
 * Links the Facebook SDK to the host channel framework for login, logout, share and game-request
 * dialogs, app event logging, deferred deep links and friend lists, reporting outcomes through
 * sendResult or YmnDataBuilder with integer codes. onInit must run first. It fetches the deferred
 * deep link, creates the event logger, logs a launch event, and creates the CallbackManager that
 * the share, game-request and login callbacks register with. onActivityResult passes every
 * activity result to that CallbackManager, which is how dialog and login outcomes reach their
 * callbacks. Login reuses a current unexpired token or else runs the login flow, and either way
 * then fetches the profile with a Graph "me" request.
 */
package com.renvanex.ymnsdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.platform.jssupport.NativeSupport;
import com.renvanex.ymnsdk.feature.YmnDataBuilder;
import com.renvanex.ymnsdk.feature.plugin.YmnChannelInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class FacebookInterface extends YmnChannelInterface {
    private final String TAG = "FacebookInterface";
    /**
     * Static, so it is shared by all instances. It is created in onInit, and onActivityResult and
     * doLogin use it, so onInit has to run before either of them.
     */
    private static CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private GameRequestDialog  requestDialog;
    private AppEventsLogger mLogger;

    private final static int CODE_GET_DEEPLINK = 0x842; //获取deeplink
    /**
     * getLogindata sends this code in both its branches, including when the profile object is
     * missing.
     */
    private final static int CODE_LOGIN_SUCCESS_WITHOUT_SERVICE = 0x848; //登录成功 不和服务端交互


    private static final int CODE_GET_FRIENDLIST_SUCCESS = 0x7d1;  //获取游戏好友成功
    private static final int CODE_GET_FRIENDLIST_FAILED = 0x7d2;  //获取游戏好友失败

    /**
     * Names under which the host calls the annotated methods.
     */
    private static final String FUNCTION_FACEBOOK_SHARE = "facebook_share";  //分享
    private static final String FUNCTION_FACEBOOK_REQUEST = "facebook_request";  //游戏请求
    private static final String FUNCTION_FACEBOOK_LOGEVENT = "facebook_logevent";  //事件上报
    private static final String FUNCTION_FACEBOOK_GET_FRIENDLIST = "facebook_get_friendlist";  //获取facebook好友

    private static final String FUNCTION_FACEBOOK_GET_DEEPLINK = "facebook_get_deeplink";  //获取deeplink

    /**
     * Sent by the share dialog callback registered in onInit; success carries the post id as its
     * message.
     */
    private final static int CODE_SHARE_SUCCESS = 0x83f; //分享成功
    private final static int CODE_SHARE_FAILED = 0x840; //分享失败
    private final static int CODE_SHARE_CANCEL = 0x841; //取消分享


    @Override
    public void onInit(final Context context) {
        super.onInit(context);
        // Only starts an asynchronous fetch, so it does not depend on the logger or
        // CallbackManager created below.
        getDeepLink();

        // Must exist before onAppLaunchEvent, because facebook_logevent calls logEvent on it.
        mLogger = AppEventsLogger.newLogger(getActivity());

        onAppLaunchEvent(); //上报app启动

        // Created before any dialog or login callback registers with it.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        sendResult(CODE_SHARE_SUCCESS, result.getPostId()); //分享成功
                    }
                    @Override
                    public void onCancel() {
                        sendResult(CODE_SHARE_CANCEL, "share cancel");
                    }
                    @Override
                    public void onError(FacebookException error) {
                        sendResult(CODE_SHARE_FAILED, "share error | " + error.getMessage());
                    }
                });

        // The inited flag is set before the game request dialog is created. The remaining steps
        // run synchronously, so they still finish before onInit returns.
        setInited(true);
        setIniting(false);

        //游戏请求

        requestDialog = new GameRequestDialog(getActivity());
        // All three callbacks are empty, so facebook_request never sends a result code for the
        // dialog outcome.
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {

                    }
                    @Override
                    public void onCancel() {

                    }
                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    //在完成sdk初始化 就开始发送app启动事件
    private void onAppLaunchEvent(){
        try{
            // The params are built as JSON and turned into a string, then facebook_logevent parses
            // that string again with getMap before logging.
            JSONObject eventParams = new JSONObject();
            eventParams.put("mediaSource", NativeSupport.getUserMediaSource());

            facebook_logevent("app_activity_launch", eventParams.toString());
        } catch (JSONException e) {
            // If put throws, the launch event is not logged at all.
            e.printStackTrace();
        }
    }

    /////  获取DeepLink的方法
    @YFunction(name = FUNCTION_FACEBOOK_GET_DEEPLINK)
    public void getDeepLink() {
        // Asynchronous. The SDK calls the handler with null when there is no deferred link, and in
        // that case no code reaches the host.
        AppLinkData.fetchDeferredAppLinkData(getContext(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null){
                            Logger.d(TAG, "DeepLinkUri = "+appLinkData.getTargetUri());
                            Logger.d(TAG, "DeepLinkCode = "+appLinkData.getPromotionCode());
                            sendResult(CODE_GET_DEEPLINK, appLinkData.getTargetUri().toString());
                        }

                    }
                });
    }


    @Override
    public void login(){
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token leads to the interactive login. Otherwise the cached token
        // goes straight to the profile request, with no login UI.
        if (accessToken == null || accessToken.isExpired()){
            doLogin();
        }else {
            getLogindata(accessToken);
        }
    }

    protected void doLogin(){
        //添加监听事件
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        getLogindata(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error send the literal codes 106 and 105; logout uses 107.
                        sendResult(106, "onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        sendResult(105, error.getMessage());
                    }
                });
        LoginManager loginManager = LoginManager.getInstance();
        // Each setter receives the manager's current value, so audience and login behavior stay as
        // they were.
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        // Asks for the public_profile and user_friends read permissions. The result comes back
        // through onActivityResult to the callback registered above.
        loginManager.logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends"));
    }

    private void getLogindata(final AccessToken accessToken) {
        // The callback receives a null object when the request fails, and the branch below handles
        // that case.
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // gid and uid both hold the token's user id, and name fills both uname and
                        // username. optString gives "" for a missing field.
                        if (null != object) {
                            YmnDataBuilder.createJson(FacebookInterface.this)
                                    .append("gid",accessToken.getUserId())
                                    .append("uid",accessToken.getUserId())
                                    .append("uname", object.optString("name"))
                                    .append("username", object.optString("name"))
                                    .append("email", object.optString("email"))
                                    .append("gender", object.optString("gender"))
                                    .append("headimgurl", object.optJSONObject("picture").optJSONObject("data").optString("url"))
                                    .append("platform_name",  "facebook")
                                    .sendResult(CODE_LOGIN_SUCCESS_WITHOUT_SERVICE);
                        }else{
                            // Still reports login success, with uid set and the profile fields
                            // left empty, so the host learns of the login even without profile
                            // data.
                            YmnDataBuilder.createJson(FacebookInterface.this)
                                    .append("gid",  "")
                                    .append("username", "")
                                    .append("headimgurl",  "")
                                    .append("platform_name","facebook")
                                    .append("uid",accessToken.getUserId())
                                    .sendResult(CODE_LOGIN_SUCCESS_WITHOUT_SERVICE);
                        }

                    }
                });
        Bundle parameters = new Bundle();
        // Of these fields, only name, email, gender and picture are read in the callback.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture.type(normal),locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //每次都被调用，直接使用
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @YFunction(name = "logout")
    public void logout() {
        super.logout();
        // Clears the current token, so the next login call goes through doLogin.
        LoginManager.getInstance().logOut();
        // Sent synchronously right after logOut, without waiting for any callback.
        sendResult(107, "logout success");
    }

    @YFunction(name = "facebook_logevent")
    public void facebook_logevent(String eventName, String eventParams) {
        // For a null or empty parameter string, the event is logged without parameters.
        if (!TextUtils.isEmpty(eventParams)) {
            // If the JSON is malformed, getMap returns null and the event is still logged, with an
            // empty Bundle.
            Map<String, Object> paramsMap = getMap(eventParams);
            Bundle parameters = new Bundle();
            if (paramsMap != null) {
                Iterator<String> iterator = paramsMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String paramName = iterator.next();
                    Log.e("eventType === ", paramName);
                    // Every value is stored as text through String.valueOf. For example,
                    // {"level":3} becomes level="3", and a nested object becomes its JSON text.
                    parameters.putString(paramName, String.valueOf(paramsMap.get(paramName)));
                }
            }

            Logger.d("eventName ===  " + eventName + "eventParams  ====   " + eventParams);

            mLogger.logEvent(eventName, parameters);
        } else {
            Logger.d("eventName ===  " + eventName);
            mLogger.logEvent(eventName);
        }
    }


    /**
     * @param json 将json格式的字符串转成Map对象
     * @return Map<String, Object>，解析失败时为null
     */
    public static Map<String, Object> getMap(String json) {
        // HashMap, so key order from the JSON is not kept.
        Map<String, Object> valueMap = new HashMap<>();
        try {
            JSONObject jsonOBJ = new JSONObject(json);
            Iterator<String> keyIter = jsonOBJ.keys();
            String key;
            Object value;

            while (keyIter.hasNext()) {
                key = keyIter.next();
                // get returns raw values: nested objects and arrays stay JSONObject or JSONArray,
                // and JSON null becomes JSONObject.NULL.
                value = jsonOBJ.get(key);
                valueMap.put(key, value);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            // On a parse error the keys already collected are dropped and null is returned
            // instead.
            return null;
        }

        return valueMap;
    }

    @YFunction(name = FUNCTION_FACEBOOK_GET_FRIENDLIST)
    public void facebookGetFriendlist(){
        Bundle params = new Bundle();
        // Asks for each friend's id, name and normal-size picture.
        params.putString("fields","id,name,picture.type(normal)");
        // The current token is used as is, and the raw response body is passed on unparsed. FAILED
        // is sent when the response is null or carries an error, such as an expired token.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                 "/me/friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
        /* handle the result */
                        if (response != null && response.getError() != null){
                            sendResult(CODE_GET_FRIENDLIST_FAILED, response.getError().getErrorMessage());
                        }else if (response != null){
                            sendResult(CODE_GET_FRIENDLIST_SUCCESS, response.getRawResponse());
                        }else {
                            sendResult(CODE_GET_FRIENDLIST_FAILED, "response is null");
                        }

                    }
                }
        );
        request.executeAsync();
    }

    /**
     * Paths starting with "http" (https included) are fetched over HttpURLConnection; any other
     * path is parsed as a Uri and opened through the ContentResolver. The result is null when the
     * stream cannot be opened, the URL is malformed, or the data cannot be decoded.
     */
    private static Bitmap decodeUriAsBitmap(Activity activity,String path){
        Bitmap bitmap = null;
        if (!path.startsWith("http")){
            try (InputStream imageStream = activity.getContentResolver().openInputStream(Uri.parse(path))) {
                bitmap = BitmapFactory.decodeStream(imageStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            URL url = null;
            try {
                url = new URL(path);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.connect();
                try (InputStream fbImageStream=con.getInputStream()) {
                    bitmap= BitmapFactory.decodeStream(fbImageStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is released whether the read succeeded or threw.
                if (con != null) {
                    con.disconnect();
                }
            }
        }
        return bitmap;
    }

    //分享..............
    @YFunction(name = FUNCTION_FACEBOOK_SHARE)
    public void facebookShare(String shareType, String content, String msg){
        // A non-numeric shareType throws NumberFormatException before any dialog opens.
        switch (Integer.valueOf(shareType)){
            // Types: 1 is a link, 2 a photo from a path or URL, 3 a local video, and 4 a link with
            // a quote.
            case 1:
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(content))
                .build();
                shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
                break;
            case 2:
                // The image is decoded synchronously on the calling thread before the dialog is
                // built.
                Bitmap imageToShare = decodeUriAsBitmap(getActivity(), content);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(imageToShare)
                        .build();
                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                shareDialog.show(photoContent, ShareDialog.Mode.AUTOMATIC);
                break;
            case 3:
                // content must be a local video Uri, since it is passed to setLocalUrl.
                Uri videoFileUri = Uri.parse(content);
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(videoFileUri)
                        .build();
                ShareVideoContent videoContent = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();
                shareDialog.show(videoContent, ShareDialog.Mode.AUTOMATIC);
                break;
            case 4:
                // msg is used only here, as the quote; the other types ignore it.
                ShareLinkContent quoteLinkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(content))
                        .setQuote(msg)
                        .build();
                shareDialog.show(quoteLinkContent, ShareDialog.Mode.AUTOMATIC);
                break;
            default:
                // An unknown type is only logged, and no share result code is sent.
                Logger.e(TAG, "shareType is not exist");
        }
    }

    /**
     * @param recipients     uid 游戏好友列表，JSONArray
     * @param text           游戏描述
     */
    //游戏请求..............
    @YFunction(name = FUNCTION_FACEBOOK_REQUEST)
    private void facebookRequest(String recipients, String text) {
        try {
            // recipients must be a JSON array string. For example, ["123","456"] gives the uids
            // list ["123","456"].
            JSONArray mJSONArray = new JSONArray(recipients);
            List<String> uids = new ArrayList<>();
            for (int i = 0; i < mJSONArray.length(); i++) {
                uids.add(mJSONArray.getString(i));
            }
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(text)
                    .setActionType(GameRequestContent.ActionType.TURN)
                    .setRecipients(uids)
                    .build();
            requestDialog.show(content);

        } catch (JSONException e) {
            // For invalid recipients JSON, no dialog opens and no result code is sent.
            e.printStackTrace();
        }
    }

    @Override
    public String getPluginId(){
        return "30017";
    }

    @Override
    public String getPluginName(){
        return "facebook";
    }

    @Override
    public int getPluginVersion(){
        return 30;
    }


    @Override
    public String getSdkVersion(){
        return "4.40.0";
    }
}
