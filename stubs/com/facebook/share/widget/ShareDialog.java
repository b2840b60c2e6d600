package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's share dialog: starts the share screen with the content's text in
 * the "content" extra; the screen answers with the post id in the "post_id" extra.
 */
public class ShareDialog {
    private static final int REQUEST_CODE = 64207;

    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data.getStringExtra("post_id"));
            }
        });
    }

    public void show(ShareContent content, Mode mode) {
        activity.startActivityForResult(FacebookActivity.screen(activity, "share")
                .putExtra("mode", mode.name())
                .putExtra("content", content.toString()), REQUEST_CODE);
    }
}
