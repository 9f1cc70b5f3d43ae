/*
 * Stand-in for the crash-reporting kit, which no package registry serves: an empty kit that
 * MyApplication hands to Fabric.with.
 */
package com.crashlytics.android;

/**
 * Unlike the real kit, this class extends nothing and has no methods.
 */
public class Crashlytics {
}
