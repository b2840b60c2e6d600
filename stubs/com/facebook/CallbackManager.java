package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager: hands a screen's answer to the callback
 * registered for that screen's request code. RESULT_OK calls onSuccess, RESULT_CANCELED onCancel,
 * and an "error" extra onError with its text.
 */
public class CallbackManager {

    /** Reads a screen's answer into what onSuccess gets. */
    public interface Answer<T> {
        T read(Intent data) throws Exception;
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <T> void register(int requestCode, FacebookCallback<T> callback, Answer<T> answer) {
        registrations.put(requestCode, new Registration<>(callback, answer));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static final class Registration<T> {
        private final FacebookCallback<T> callback;
        private final Answer<T> answer;

        Registration(FacebookCallback<T> callback, Answer<T> answer) {
            this.callback = callback;
            this.answer = answer;
        }

        void deliver(int resultCode, Intent data) {
            if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else {
                T result;
                try {
                    result = answer.read(data);
                } catch (Exception e) {
                    callback.onError(new FacebookException("unreadable answer: " + e));
                    return;
                }
                callback.onSuccess(result);
            }
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
