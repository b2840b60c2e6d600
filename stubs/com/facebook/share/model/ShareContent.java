package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's shared content; its text is what the share screen shows.
 */
public abstract class ShareContent {
}
