package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's deferred app link: the link that the activity was started with
 * (its intent's data), or null, handed over on the main thread after the fetch returns.
 */
public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final Uri link = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    /** Links here carry no promotion. */
    public String getPromotionCode() {
        return null;
    }
}
