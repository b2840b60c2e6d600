package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's game request dialog: starts the game-request screen with the
 * message, the action and the recipients.
 */
public class GameRequestDialog {
    private static final int REQUEST_CODE = 64213;

    public static final class Result {
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<Result>() {
            @Override
            public Result read(Intent data) {
                // The returned data is ignored and Result carries nothing in this stub, whereas
                // the SDK's result gives the request id and its recipients.
                return new Result();
            }
        });
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(FacebookActivity.screen(activity, "game_request")
                .putExtra("message", content.getMessage())
                .putExtra("action_type", String.valueOf(content.getActionType()))
                .putStringArrayListExtra("recipients", new ArrayList<>(content.getRecipients())), REQUEST_CODE);
    }
}
