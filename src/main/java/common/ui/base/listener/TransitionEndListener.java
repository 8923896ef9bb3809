/*
 * Gives all five TransitionListener callbacks empty bodies, so a subclass overrides only the
 * events it handles. @TargetApi(21) only silences lint's API-level checks; callers still need a
 * platform that provides android.transition.
 */
package common.ui.base.listener;

import android.annotation.TargetApi;
import android.transition.Transition;

/**
 * Transition.TransitionListener 的空实现，只需覆写关心的回调（通常是 onTransitionEnd）
 */
@TargetApi(21)
public abstract class TransitionEndListener implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
