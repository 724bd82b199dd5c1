// Stand-in for Lifetime of the Firebase Job Dispatcher (com.firebase:firebase-jobdispatcher, not served here).
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;
}
