// Stand-in for the Crashlytics crash reporting library (not the real library): a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
