package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for IronSource's error: ads always fill here, so none is ever made.
 */
public class IronSourceError {
}
