package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's audience of what the app posts.
 */
public enum DefaultAudience { FRIENDS }
