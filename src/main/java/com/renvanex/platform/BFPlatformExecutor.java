/*
 * Bridges calls from Unity to the platform SDK singletons (PlatformSdk, UserInterface,
 * PaymentInterface) through the AndExecutor hooks. onInit stores the activity in a static field,
 * registers a listener that turns each SDK callback into a string map for Unity, then posts SDK
 * initialisation to the UI thread. onInvoke matches a method name plus an exact argument count and
 * type, runs the wrapper, and returns query results as strings or null. onInit must run before
 * callFunction(String), which posts work to the stored activity.
 */
package com.renvanex.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renvanex.unity.framwork.AndExecutor;
import com.renvanex.unity.framwork.UnityExtension;

import java.util.HashMap;
import java.util.Map;

public class BFPlatformExecutor implements AndExecutor {
    /**
     * Static, so the activity saved by onInit is shared by every instance; callFunction(String)
     * dereferences it and fails if onInit has not run.
     */
    private static Activity mActivity;

    @Override
    public void onInit(Context context) {
        mActivity = (Activity) context;

        PlatformSdk.getInstance();
        // Every SDK callback becomes a map of strings, e.g. code 3 with message "done" gives
        // {"code":"3", "massage":"done", "class":"com.renvanex.platform.BFPlatformExecutor"}, keys
        // spelled exactly as Unity reads them.
        PlatformSdk.setListener(new PlatformSdkListener() {
            @Override
            public void onCallBack( int code, String message ) {
                Map<String,String> params = new HashMap<String, String>();
                params.put("code",String.valueOf( code) );
                params.put("massage", message );
                params.put("class", "com.renvanex.platform.BFPlatformExecutor" );
                UnityExtension.sendToUnity( params );
            }
        });

        // The init call is queued, not run inline, so it happens after onInit returns; the
        // listener above is already registered by then.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                PlatformSdk.getInstance().init( mActivity );
            }
        });
    }

    @Override
    public String onInvoke(String clazz, String method, Object... params) {
        // A class name other than this class's canonical name returns null at once, without
        // logging or reporting an error.
        if ( !BFPlatformExecutor.class.getCanonicalName().equals( clazz ) ){
            return null;
        }
        showLog( clazz, method, params );
        // A known method name with the wrong argument count or type matches no inner branch and
        // falls through to return null silently; only unknown names reach mathedError.
        if( "login".equals( method ) ){
            if( params.length == 0 ){
                Log.v("Aderan","调用login");
                this.login();
            }
        }else if( "thirdLogin".equals( method ) ){
            if( params.length == 0 ){
                Log.v("Aderan","调用login");
                this.thirdLogin();
            }
        }else if( "payForProduct".equals( method ) ){
            // The Map argument is copied into a String-to-String map; a non-String key or value
            // throws ClassCastException during the copy.
            if( params.length == 1 && params[0] instanceof Map ){
                Log.v("Aderan","调用pay");
                this.payForProduct( convertToStrMap( (Map<Object, Object>) params[0] ) );
            }
        }else if( "thirdPay".equals( method ) ){
            if( params.length == 1 && params[0] instanceof Map ){
                Log.v("Aderan","调用pay");
                this.thirdPay( convertToStrMap( (Map<Object, Object>) params[0] ) );
            }
        }else if( "isLogined".equals( method ) ){
            if( params.length == 0 ){
                Log.v("Aderan","调用isLogined");
                // onInvoke can only return strings, so booleans cross as the text "true" or
                // "false".
                return this.isLogined()? "true": "false";
            }
        }else if( "getUserId".equals( method ) ){
            if( params.length == 0 ){
                Log.v("Aderan","调用getUserId");
                return this.getUserId();
            }
        }else if( "getPlatformId".equals( method ) ){
            if( params.length == 0 ){
                Log.v("Aderan","调用getPlatformId");
                return this.getPlatformId();
            }
        }else if( "getPlatformName".equals( method ) ){
            if( params.length == 0 ){
                Log.v("Aderan","调用getPlatformName");
                return this.getPlatformName();
            }
        }else if( "getPlatformVersion".equals( method ) ){
            if( params.length == 0 ){
                Log.v("Aderan","调用getPlatformVersion");
                return this.getPlatformVersion();
            }
        }else if( "isSupportFunction".equals( method ) ){
            if( params.length == 1 && params[0] instanceof String ){
                Log.v("Aderan","isSupportFunction");
                return this.isSupportFunction( (String) params[0] )? "true": "false";
            }
        }else if( "callFunction".equals( method ) ){
            // Three shapes are accepted: one String runs on the UI thread, no arguments reports an
            // error, and more arguments treat the first as the function name and the rest as
            // String parameters.
            if( params.length == 1 && params[0] instanceof String ){
                Log.v("Aderan","callFunction without parms");
                this.callFunction( (String) params[0] );
            }else if( params.length == 0 ){
                UnityExtension.mathedError( clazz, method ,"callFunction:参数异常");
            }else{
                // Example: ("share", "a", "b") gives newParams ["a", "b"]; any non-String among
                // the trailing arguments reports an error and stops before calling anything.
                String[] newParams = new String[ params.length - 1 ];
                for ( int i = 0; i < newParams.length; i++ ){
                    if ( params[ i+1 ] instanceof String ){
                        newParams[i] = (String)params[ i+1 ];
                    }else{
                        UnityExtension.mathedError( clazz, method ,"callFunction:参数异常");
                        return null;
                    }
                }
                // A non-String first argument calls nothing and reports no error.
                if ( params[0] instanceof String ){
                    this.callFunction( (String) params[0], newParams );
                }
                return null;
            }
        }else{
            UnityExtension.mathedError( clazz, method ,"未找到方法，请仔细检查类、方法、参数.");
        }
        return null;
    }

    /**
     * Builds a new HashMap by casting each key and value to String; null values are copied as
     * null.
     */
    private static Map<String, String> convertToStrMap( Map<Object, Object> map ){
        Map<String, String> newMap = new HashMap<String, String>();
        for ( Object key: map.keySet() ){
            newMap.put( (String) key, (String)map.get(key) );
        }
        return newMap;
    }

    public String getPlatformId() {
        return PlatformSdk.getInstance().getPlatformId();
    }

    public String getPlatformName() {
        return PlatformSdk.getInstance().getPlatformName();
    }

    public String getPlatformVersion() {
        return PlatformSdk.getInstance().getPlatformVersion();
    }

    public void login() {
        UserInterface.getInstance().login();
    }

    public boolean isLogined() {
        return UserInterface.getInstance().isLogined();
    }

    public String getUserId() {
        return UserInterface.getInstance().getUserId();
    }

    public void thirdLogin(){
        // Passes the listener held by PaymentInterface, so third-party login results go wherever
        // that listener sends them.
        UserInterface.getInstance().thirdLogin( PaymentInterface.getListener() );
    }

    public boolean isSupportFunction( String func ) {
        return UserInterface.getInstance().isSupportFunction( func );
    }

    /**
     * Posts the call to the UI thread and returns before it runs; the argument-taking overload
     * below runs on the caller's thread instead.
     */
    public void callFunction( final String func ) {
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                UserInterface.getInstance().callFunction( func );
            }
        });
    }

    public void callFunction( String func, String[] parames ) {
        UserInterface.getInstance().callFunction( func, parames );
    }

    public void payForProduct( Map<String, String> params ) {
        PaymentInterface.getInstance().payForProduct( params );
    }

    public void thirdPay( Map<String, String> params ) {
        PaymentInterface.getInstance().thirdPay( params, PaymentInterface.getListener() );
    }


    /**
     * Writes one debug entry listing the class, the method and each argument indexed from 0,
     * separated by CRLF line breaks.
     */
    private void showLog(String clazz, String method, Object... params) {
        StringBuilder sBuild = new StringBuilder();
        sBuild.append("类名:" + clazz + "\r\n");
        sBuild.append("方法:" + method + "\r\n");
        for (int i = 0; i < params.length; i++) {
            sBuild.append("\t参数" + i + ":" + params[i].toString() + "\r\n");
        }
        Log.d("Aderan",sBuild.toString());
    }


}
