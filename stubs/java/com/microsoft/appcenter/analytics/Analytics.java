// Stand-in for the Microsoft App Center SDK (com.microsoft.appcenter), which no registry serves
// here. Written from the app's call AppCenter.start(app, secret, Analytics.class, Crashes.class):
// it records and logs the start; nothing is sent.
package com.microsoft.appcenter.analytics;

public final class Analytics {

    private Analytics() {
    }
}
