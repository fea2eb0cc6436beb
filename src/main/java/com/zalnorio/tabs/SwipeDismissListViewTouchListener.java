package com.zalnorio.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user swipe a ListView row sideways to dismiss it. A row that is dragged more than half
 * the list's width, or flung sideways, slides out and is reported through
 * DismissCallbacks.onDismiss; otherwise it slides back. Set it with setOnTouchListener, and set
 * makeScrollListener() as the scroll listener so swipes are ignored while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private boolean paused;
    private boolean swiping;
    private float downX;
    private float downY;
    private int downPosition;
    private View downView;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only fast flicks count. A scaled minimum of 50 px/s
        // becomes 800 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paused only while a finger scrolls the list; a fling or idle state re-enables
                // swiping.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture that starts during a scroll is ignored.
                if (paused) {
                    return false;
                }
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                downView = downPosition == ListView.INVALID_POSITION
                        ? null : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                // A velocity tracker exists only for a dismissable row. MOVE and UP use it as the
                // sign of a candidate swipe.
                if (downView != null && callbacks.canDismiss(downPosition)) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returns false so the list still gets the down event for clicks and scrolling.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                // Horizontal movement must pass the slop, and vertical movement must stay under
                // half of it. With dx 40, dy 15 starts a swipe and dy 25 does not.
                if (!swiping && Math.abs(dx) > slop
                        && Math.abs(event.getRawY() - downY) < Math.abs(dx) / 2) {
                    swiping = true;
                    // Keeps parent views from taking over the gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // A synthetic cancel makes the list drop its pressed state and any pending
                    // click or long press on the row.
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    // Fades to fully transparent at half the list width. Width 1000 and dx 250
                    // give alpha 0.5.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / listView.getWidth()));
                    // Consumed so the list does not scroll while the row is dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    float upDx = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    // Pixels per second, the same unit as the fling limits.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    boolean fling = Math.abs(vx) >= minFlingVelocity && Math.abs(vx) <= maxFlingVelocity
                            && (vx < 0) == (upDx < 0);
                    // A CANCEL never dismisses; the row slides back.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(upDx) > listView.getWidth() / 2 || fling)) {
                        dismiss(downView, downPosition, upDx > 0);
                    } else {
                        downView.animate().translationX(0).alpha(1).setDuration(animationTime)
                                .setListener(null);
                    }
                }
                // Reset on every UP or CANCEL, so the next DOWN starts clean.
                velocityTracker.recycle();
                velocityTracker = null;
                downView = null;
                swiping = false;
                break;
        }
        return false;
    }

    private void dismiss(final View row, final int position, boolean toRight) {
        row.animate().translationX(toRight ? listView.getWidth() : -listView.getWidth()).alpha(0)
                .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so later animations of this recycled row do not call
                        // onDismiss again.
                        row.animate().setListener(null);
                        // Always one position; the array form allows several sorted from highest
                        // down.
                        callbacks.onDismiss(listView, new int[]{position});
                        // The row view is recycled for whatever the adapter shows next.
                        row.setTranslationX(0);
                        row.setAlpha(1);
                    }
                });
    }
}
