/* Stand-in for Play in-app review, which this machine lacks: only the members AndroidLauncher calls. The flow completes at once and shows nothing. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        return Tasks.forResult(null);
    }
}
