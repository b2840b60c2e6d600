package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's choice of login screen.
 */
public enum LoginBehavior { NATIVE_WITH_FALLBACK }
