// Stand-in for the Alibaba feedback SDK's com.alibaba.sdk.android.feedback.impl.FeedbackAPI: there
// is no feedback service here; the feedback fragment is an empty page.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.concurrent.Callable;

public class FeedbackAPI {
    public static Activity activity;

    private static Fragment feedbackFragment;

    public static void setTranslucent(boolean translucent) {
    }

    public static Fragment getFeedbackFragment() {
        if (feedbackFragment == null) {
            feedbackFragment = new Fragment();
        }
        return feedbackFragment;
    }

    /** The fragment is ready at once, so success is called right away. */
    public static void setFeedbackFragment(Callable success, Callable fail) {
        try {
            if (success != null) {
                success.call();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanFeedbackFragment() {
        feedbackFragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }
}
