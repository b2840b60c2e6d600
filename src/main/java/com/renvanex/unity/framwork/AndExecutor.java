package com.renvanex.unity.framwork;

import android.content.Context;

/**
 * A bridge that Unity reaches through UnityExtension.invoke.
 */
public interface AndExecutor {

    void onInit(Context context);

    /**
     * Returns the answer to Unity, or null when the call is not this executor's.
     */
    String onInvoke(String clazz, String method, Object... params);
}
