package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API methods.
 */
public enum HttpMethod { GET }
