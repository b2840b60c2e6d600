package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's screens (login, share, game request): no Facebook app or server
 * is here, so the screen shows nothing; the person's answer comes back as its result, through the
 * starting activity's onActivityResult to CallbackManager.
 */
public class FacebookActivity extends Activity {

    /** A screen of the given kind ("login", "share" or "game_request"). */
    public static Intent screen(Context context, String kind) {
        return new Intent(context, FacebookActivity.class).putExtra("screen", kind);
    }
}
