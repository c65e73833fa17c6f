/*
 * Clears the capture activity's animationRunning flag when a hint animation ends, so
 * BaseCaptureActivity.onFaceMessage resumes updating hint text and starting animations.
 */
package com.ralnevio.facesdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
    
    final BaseCaptureActivity activity;
    
    AnimationEndListener(BaseCaptureActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.animationRunning = false;
    }
}
