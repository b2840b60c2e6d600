package com.ironsource.mediationsdk.model;

/**
 * Stand-in for IronSource's ad placement: the default one.
 */
public class Placement {
}
