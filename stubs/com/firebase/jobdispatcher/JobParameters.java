// Stand-in for JobParameters of the Firebase Job Dispatcher (com.firebase:firebase-jobdispatcher,
// not served here): the service class name and tag of the job being run.
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String service;
    private final String tag;

    JobParameters(String service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public String getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }
}
