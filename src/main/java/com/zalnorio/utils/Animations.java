/*
 * Provides static helpers that animate Android views and swap an ImageView's drawable. The public
 * setDrawable shrinks the old image to nothing, then a listener hides the view and hands off to a
 * private overload that sets the new image and grows it back. The fade and slide helpers each
 * build one AlphaAnimation or TranslateAnimation, attach the caller's listener and an optional
 * start offset, and attach it to the view. The no-delay overloads pass a default delay through to
 * their four-argument forms. No state is kept between calls.
 */
package com.zalnorio.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Helpers for fade, scale and slide view animations.
 */
public class Animations {

    public static final String TAG = Animations.class.getSimpleName();

    /**
     * Passed as the animation argument to setDrawable to swap the image at once, with no
     * animation.
     */
    public static final int NOANIM = 0;
    /**
     * Fade in/out animation
     */
    public static final int FADE = 1;
    /**
     * Animation of narrowing and expanding.
     */
    public static final int SCALE = 2;

    /**
     * Returns at once when the view already holds the same Drawable instance. NOANIM sets the
     * drawable directly. SCALE runs a shrink, and only when it ends swaps in the new drawable and
     * grows it, so the total time is twice the duration.
     */
    public static void setDrawable(final ImageView imageView, final Drawable newDrawable,
                                   int animation, final int duration) {

        // This is a reference comparison, so an equal but separate Drawable object still goes
        // through the animation.
        if (imageView.getDrawable() == newDrawable) {
            return;
        }

        switch (animation) {
            case NOANIM: {
                imageView.setImageDrawable(newDrawable);
                break;
            }
            case SCALE: {
                Animation animOut = drawableScaleDown(duration);
                // setAnimation queues the animation for the view's next draw rather than starting
                // it on this call.
                imageView.setAnimation(animOut);
                animOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The shrink does not fill after, so the view would snap back to full size
                        // showing the old image; hiding it covers that one frame before the swap.
                        imageView.setVisibility(View.INVISIBLE);
                        // With three arguments this calls the private overload below, not the
                        // public method, so there is no recursion.
                        setDrawable(imageView, newDrawable,  duration);
                    }
                });
                break;
            }
        }

    }

    /**
     * Sets the new image, makes the view visible again and scales it from zero to full size around
     * its centre over the given duration.
     */
    private static void setDrawable(ImageView imageView, Drawable drawable, int duration) {
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
        Animation animIn = drawableScaleUp(duration);
        imageView.setAnimation(animIn);

    }

    /**
     * Fades any View from transparent to opaque. The fade begins on the first frame drawn after
     * the call and is held back by delay milliseconds. The listener receives that animation's
     * start, repeat and end events.
     */
    public static void drawableFadeIn(View panel, Animation.AnimationListener al, int duration, long delay) {
        AnimationSet set = new AnimationSet(false);
        Animation animation;
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        animation.setAnimationListener(al);
        animation.setStartOffset(delay);
        panel.setAnimation(animation);
        animation.start();
    }

    /**
     * Because fillAfter is not set, the view is drawn opaque again when the fade ends unless it is
     * hidden, for example from the listener's onAnimationEnd.
     */
    public static void drawableFadeOut(View panel, Animation.AnimationListener al, int duration, long delay) {
        AnimationSet set = new AnimationSet(false);
        Animation animation;
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        animation.setAnimationListener(al);
        animation.setStartOffset(delay);
        panel.setAnimation(animation);
        animation.start();
    }

    /**
     * The pivot is half the view's own size on each axis, so a 200 by 100 view shrinks toward the
     * point (100, 50).
     */
    private static Animation drawableScaleDown(int duration) {
        Animation animation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * This mirrors drawableScaleDown, growing from zero to full size around the same centre pivot.
     */
    private static Animation drawableScaleUp(int duration) {
        Animation animation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Same as the four-argument form with no start offset.
     */
    public static void slideInFromBottom(final ViewGroup panel, Animation.AnimationListener al, int duration){
        slideInFromBottom(panel, al, duration, 0);
    }

    /**
     * The Y offset runs from 1.0 to 0.0 of the view's own height, so a 300 px tall panel starts
     * 300 px below its laid-out position and ends in place. X does not move.
     */
    public static void slideInFromBottom(final ViewGroup panel, Animation.AnimationListener al, int duration, long delay){

        AnimationSet set = new AnimationSet(false);
        Animation animation;
        animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        animation.setAnimationListener(al);
        animation.setStartOffset(delay);
        panel.setAnimation(animation);
        animation.start();

    }

    public static void slideInFromTop(final View editContainer, Animation.AnimationListener al, int duration){
        slideInFromTop(editContainer, al, duration, 0);
    }

    /**
     * Y runs from -1.0 to 0.0 of the view's height, so the view starts one full height above its
     * position and slides down into place.
     */
    public static void slideInFromTop(final View editContainer, Animation.AnimationListener al, int duration, long delay){

        AnimationSet set = new AnimationSet(false);
        Animation animation;
        animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F,Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        animation.setAnimationListener(al);
        animation.setStartOffset(delay);
        editContainer.setAnimation(animation);
        animation.start();

    }

    public static void slideOutToBottom(final View editContainer, Animation.AnimationListener al, int duration){

        // Unlike the other short overloads, this passes a start offset of 1 ms rather than 0.
        slideOutToBottom(editContainer, al, duration, 1);
    }

    /**
     * Y moves from 0.0 to 1.0 of the view's height, ending one height below. With no fillAfter the
     * view is drawn back at its position afterwards unless the caller hides it.
     */
    public static void slideOutToBottom(final View panel, Animation.AnimationListener al,
                                        int duration, long delay){

        AnimationSet set = new AnimationSet(false);
        Animation animation;
        animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        animation.setAnimationListener(al);
        animation.setStartOffset(delay);
        panel.setAnimation(animation);
        animation.start();
    }

    public static void slideOutToTop(final View editContainer, Animation.AnimationListener al, int duration){

        slideOutToTop(editContainer, al, duration, 0);
    }

    /**
     * Y moves from 0.0 to -1.0 of the view's height, so the view slides up by its own height.
     */
    public static void slideOutToTop(final View editContainer, Animation.AnimationListener al, int duration, long delay){

        AnimationSet set = new AnimationSet(false);
        Animation animation;
        animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        animation.setAnimationListener(al);
        animation.setStartOffset(delay);
        editContainer.setAnimation(animation);
        animation.start();

    }

}
