// Stand-in for Trigger (and the JobTrigger it makes) of the Firebase Job Dispatcher
// (com.firebase:firebase-jobdispatcher, not served here): an execution window in seconds from now.
package com.firebase.jobdispatcher;

public class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
