/* Stand-in for Play in-app review, which this machine lacks: only the members AndroidLauncher calls. The flow completes at once and shows nothing. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
