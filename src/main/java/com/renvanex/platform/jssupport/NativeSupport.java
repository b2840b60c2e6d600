/*
 * Static helpers that give the game side access to device features: vibration, clipboard, sharing,
 * e-mail, the store page and a social page. They also store key-value pairs in the
 * "native_support" preferences, read attribution fields from the JSON saved there under
 * "ConversionData", and forward analytics events to AppsFlyer. Almost every method uses the
 * activity stored by init, so init must be called first. sendToUnity sends messages with the same
 * map layout as BFPlatformExecutor's SDK listener.
 */
package com.renvanex.platform.jssupport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.renvanex.unity.framwork.UnityExtension;
import com.renvanex.ymnsdk.YmnSdk;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSupport {

    private static final int APPSFLYER_GET_LINK_FAIL = 12501;
    private static final int APPSFLYER_GET_LINK_SUCCESS = 12500;
    public final static String TAG = "NativeSupport";
    /**
     * Set only by init and read by nearly every method; it stays null until init runs.
     */
    private static Activity activity;
    private static String token;

    /**
     * The activity is stored before YmnSdk.initialize, so it is already available to the other
     * helpers when that call runs.
     */
    public static void init( Activity activity ){
        NativeSupport.activity = activity;
        YmnSdk.initialize(activity);
    }

    public static String getFirebaseToken() {
        // Replaces null with an empty string, so callers never receive null from this method.
        if (token==null) {
            token = "";
        }
        return token;
    }

    public static void vibrate(String time) {
        // Null or empty input does nothing; otherwise the text is a duration in milliseconds, e.g.
        // "200" vibrates for 200 ms, and non-numeric text throws NumberFormatException, which the
        // catch below only prints.
        if (TextUtils.isEmpty(time)) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(Long.parseLong(time));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId() {
        // Returns null when nothing has been saved under "deviceId".
        return getPreferences(activity, "deviceId");
    }

    /**
     * apply() writes the change in the background; any exception is printed and not passed to the
     * caller.
     */
    public static void savePreferences(Context context, String key, String value) {
        try {
            context.getSharedPreferences("native_support", Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPreferences(Context context, String key) {
        // Reads the same "native_support" file that savePreferences writes; a missing key gives
        // null.
        return context.getSharedPreferences("native_support", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public static void gotoRate() {
        try {
            // Tries the store app first, then the web listing; if neither intent resolves to an
            // activity, nothing opens.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                Intent httpIntent = new Intent(Intent.ACTION_VIEW);
                httpIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                if (httpIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(httpIntent);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "GoogleMarket Intent not found");
        }
    }

    public static void shareWithSys(String str) {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,str);
        intent.setType("text/plain");
        // Wraps the send intent in a chooser so the user picks the target app each time.
        activity.startActivity(Intent.createChooser(intent,"Share"));
    }

    public static void toEmail(String address, String subject, String uid, String loginType ) {
        Log.i("NativeSupoort", "uid = " + uid);
        // The body carries the device id, user id, login type, version name, OS release and device
        // model, so feedback can be matched to a device and account.
        String deviceInfoMessage = "Feedback:\n\n\n\n********** DO NOT DELETE **********" + "\nDevice id : " + getDeviceId()
                + "\nUser id : " + uid + "\nLogin Type: " + loginType + "\nVersion : " + getClientVersionName()
                + "\nPlatform : " + "android" + "\nOS Version : " + android.os.Build.VERSION.RELEASE + "\nDevice Model : "
                + android.os.Build.MODEL + "\n***********************************";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, deviceInfoMessage);
        activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    public static void onEvent(String actionName) {}

    public static void onEvent(String actionName, String jsonStr) {
        Log.i(TAG, String.format("BaseSdk.onEvent(%s, %s)", actionName, jsonStr));
        appsFlyerEvent(actionName,jsonStr);
    }


    /**
     * Three event names get special handling and every other name is forwarded with its JSON value
     * parsed into a map; e.g. "rewardAd_not_fill" with {"type":"banner"} logs
     * "rewardAd_not_fill_banner" with no data and then "rewardAd_not_fill" with type=banner.
     */
    public static void appsFlyerEvent(String eventType, String value) {
        boolean onUtmRewardAdNotFill = eventType.equals("rewardAd_not_fill");
        boolean onUtmWatchVideo = eventType.equals("watch_video_success");
        boolean onUtmInterstitialAd = eventType.equals("interstitial_event");

        if (onUtmRewardAdNotFill) {
            try {
                String type = new JSONObject(value).optString("type");
                AppsFlyerLib.getInstance().logEvent(activity, "rewardAd_not_fill_" + type, null);
                Map<String, Object> data = new HashMap<>();
                data.put("type", type);
                AppsFlyerLib.getInstance().logEvent(activity, "rewardAd_not_fill", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (onUtmWatchVideo) {
            try {
                // Logs three events: "ad_type_" plus the type, "af_ad_view" marked rewardVideo,
                // and the original event name with that same data.
                String stype = new JSONObject(value).optString("type");
                AppsFlyerLib.getInstance().logEvent(activity, "ad_type_" + stype, null);
                Map<String, Object> data = new HashMap<>();
                data.put("af_adrev_ad_type", "rewardVideo");
                AppsFlyerLib.getInstance().logEvent(activity, "af_ad_view", data);
                AppsFlyerLib.getInstance().logEvent(activity, eventType, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (onUtmInterstitialAd) {
            // The value is not read for interstitial events; only a fixed "af_ad_view" event is
            // logged.
            Map<String, Object> data = new HashMap<>();
            data.put("af_adrev_ad_type", "interstitial");
            AppsFlyerLib.getInstance().logEvent(activity, "af_ad_view", data);
        } else {
            try {
                // Text that is not valid JSON throws JsonSyntaxException and no event is logged;
                // any other exception is not caught here.
                Map<String, Object> data = new Gson().fromJson(value, Map.class);
                AppsFlyerLib.getInstance().logEvent(activity, eventType, data);
            }catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getClientVersion() {
        PackageManager p = activity.getPackageManager();
        // "100" is returned if the package lookup fails; otherwise the version code is returned as
        // decimal text.
        String version = "100";
        try {
            PackageInfo pi = p.getPackageInfo(activity.getPackageName(), 0);
            version = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getClientVersionName() {
        PackageManager p = activity.getPackageManager();
        // "0" is returned if the package lookup fails.
        String version = "0";
        try {
            PackageInfo pi = p.getPackageInfo(activity.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getLanguage() {
        Locale locale;
        // On API 24 and later the first entry of the user's locale list is used; the result looks
        // like "en_US", or "en_" when no country is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Exceptions are declared and left to the caller, unlike the other helpers, which print them.
     */
    public static void copyTextToClipboard(String copyText) throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", copyText);
        clipboard.setPrimaryClip(clip);
    }

    public static String getLinkInviterId() {
        Log.d(TAG, "getLinkInviterId");
        // Returns "" when no conversion data is stored or it is not valid JSON; optString also
        // gives "" when the key is absent.
        String conversion = getPreferences(activity, "ConversionData");
        if (conversion == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(conversion);
            Log.d(TAG, "af_referrer_customer_id = " + jsonObject.optString("af_referrer_customer_id"));
            return jsonObject.optString("af_referrer_customer_id");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void gotoFBHomePage() {
        try {
            // Throws when the Facebook app is not installed, falling back to the web page
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
        } catch (Exception e) {
            // Reached when the app lookup or the app intent throws; the web page opens only if
            // some activity can handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.facebook.com/ExampleGamePage/"));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    public static String getUserMediaSource() {
        String conversion = getPreferences(activity, "ConversionData");
        if (conversion == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(conversion);
            String s = jsonObject.optString("af_status");
            // Organic installs return "Organic" itself; otherwise media_source is returned, e.g.
            // {"af_status":"Non-organic","media_source":"x"} gives "x".
            if ("Organic".equals(s)) {
                return s;
            }
            return jsonObject.optString("media_source");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Uses the same keys and class value as BFPlatformExecutor's SDK listener, so these messages
     * reach Unity in the same layout as SDK callbacks.
     */
    public static void  sendToUnity( int code, String message ){
        Map<String,String> params = new HashMap<String, String>();
        params.put("code",String.valueOf( code) );
        params.put("massage", message );
        params.put("class", "com.renvanex.platform.BFPlatformExecutor" );
        UnityExtension.sendToUnity( params );
    }

}
