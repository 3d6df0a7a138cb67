/*
 * Helpers that build and start Android view animations. The property-animator path feeds a
 * sequence of Anim points through AnimEvaluator, which blends x and y linearly, and hands each
 * interpolated Anim to the caller's update listener. The view-animation helpers create translate,
 * alpha, rotate, scale, XML-loaded or combined animations, attach the caller's listener, start
 * them on the view when one is given and return them. Translate also adds its end offset to a
 * FrameLayout child's margins when it finishes, so the moved position lasts after the animation is
 * cleared.
 */
package com.cybeRel;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Locale;

public class lxAnimation {
    /**
     * A 2D point used as an animator keyframe; vl is set only by the one-argument constructor and
     * is read only by toString.
     */
    public static class Anim {
        public float x;
        public float y;
        private float vl;

        public Anim(float v) {
            this.vl = v;
        }

        public Anim(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "vl:%8.4f  x:y =%8.2f:%-8.2f", vl, x, y);
        }
    }

    //按进度在起点和终点之间线性插值
    public static class AnimEvaluator implements TypeEvaluator<Anim> {

        @Override
        public Anim evaluate(float fraction, Anim startValue, Anim endValue) {
            // The fraction goes into vl so toString shows progress; start and end points are left
            // untouched and a new Anim is made for every frame.
            Anim anim = new Anim(fraction);

            // Example: fraction 0.25 from x 0 to x 200 gives 0 + 0.25 * 200 = 50.
            anim.x = startValue.x + (fraction * (endValue.x - startValue.x));//计算当前x+y 值
            anim.y = startValue.y + (fraction * (endValue.y - startValue.y));

            return anim;
        }

    }


    //valueanimator  在固定时间 内产生 var Obj=ValueAnimator.OfObject(new AnimEvaluator(),startY,endY)
    //其中 startY,endY 为  Anim 对象为 绝对坐标，若是 view 则为 以左上角开始的位置
    //最后的更新 配置 其中anim 为当前更新的数据 setMargins ((int)anim.x,(int)anim.y,0,0);
    //如果这里使用 左上角为 查看view  绝对位置则以view.getLeft() view getTop() 为 坐标
    public static void Animator(long TimeMs, final ValueAnimator.AnimatorUpdateListener EvaluatorCbk, Animator.AnimatorListener aniCbk, final Object... Objs) {

        // With more than two Anims the animator passes through each in order, splitting the
        // duration evenly among the segments and calling the evaluator within each segment.
        ValueAnimator ani = ValueAnimator.ofObject(new AnimEvaluator(), Objs);

        ani.setDuration(TimeMs);
        // Linear timing makes the fraction grow evenly with time, so the point moves at constant
        // speed along each segment.
        ani.setInterpolator(new LinearInterpolator());

        // Each frame's interpolated Anim reaches this listener through getAnimatedValue().
        ani.addUpdateListener(EvaluatorCbk);

        if (aniCbk != null) {
            ani.addListener(aniCbk);
        }

        ani.start();

    }

    //point animator
    public static void Animator(long TimeMs, final ValueAnimator.AnimatorUpdateListener EvaluatorCbk, Animator.AnimatorListener aniCbk, final List<Anim> Anims) {
        // toArray yields Object[], which is passed on as the varargs array, so the list elements
        // become the keyframes in list order.
        Animator(TimeMs, EvaluatorCbk, aniCbk, Anims.toArray());
    }

    //create translate animation
    public static class Translate extends TranslateAnimation {
        /**
         * The constructor deltas are copied here so the end listener can read edx and edy later.
         */
        public float sdx = 0;
        public float sdy = 0;
        public float edx = 0;
        public float edy = 0;

        /**
         * Cbk, mView and Obj travel with the animation so the shared listener can reach them by
         * casting; Obj is stored for callers and not read in this file.
         */
        public Animation.AnimationListener Cbk;
        public View mView;
        public Object Obj;

        public Translate(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
            sdx = fromXDelta;
            sdy = fromYDelta;
            edx = toXDelta;
            edy = toYDelta;
        }
    }

    public static Animation Translate(final float sdx, float edx, float sdy, float edy, long time, View view, Object Obj, final Animation.AnimationListener cbk) {

        Animation ant = new Translate(sdx, edx, sdy, edy);

        ((Translate) ant).Cbk = cbk;
        ((Translate) ant).mView = view;
        ((Translate) ant).Obj = Obj;

        ant.setDuration(time);
        // Fill-after holds the shifted image until the end listener clears it and commits the
        // offset into layout margins.
        ant.setFillAfter(true);
        ant.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Translate tmp = (Translate) animation;

                if (tmp.Cbk != null) {
                    tmp.Cbk.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Translate tmp = (Translate) animation;

                if (tmp.mView != null) {
                    // Clearing first drops the fill-after offset; without it the view would be
                    // drawn shifted twice once the margins change.
                    tmp.mView.clearAnimation();

                    ViewGroup.LayoutParams lp = tmp.mView.getLayoutParams();
                    // Only FrameLayout params get the shift; in other layouts the view snaps back
                    // after clearing. Example: leftMargin 10 with edx 40.7 becomes 50, since the
                    // delta is truncated to int.
                    if (lp instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                        flp.leftMargin += (int) tmp.edx;
                        flp.topMargin += (int) tmp.edy;
                        lp = flp;
                    }

                    tmp.mView.setLayoutParams(lp);
                }

                // The caller's end callback runs after the margins are updated, so it sees the
                // final position.
                if (tmp.Cbk != null) {
                    tmp.Cbk.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Translate tmp = (Translate) animation;

                if (tmp.Cbk != null) {
                    tmp.Cbk.onAnimationRepeat(animation);
                }
            }
        });

        // With a null view the animation is only built and returned, for the caller to start later
        // or combine through Set.
        if (view != null) {
            view.startAnimation(ant);
        }

        return ant;
    }

    public static Animation Alpha(float sval, float eval, long time, View view, final Animation.AnimationListener cbk) {
        Animation ant = new AlphaAnimation(sval, eval);
        ant.setDuration(time);
        ant.setAnimationListener(cbk);
        // Restart with infinite repeats makes the fade jump back to sval each cycle and keep
        // running until the view's animation is cleared or cancelled.
        ant.setRepeatMode(Animation.RESTART);
        ant.setRepeatCount(Animation.INFINITE);

        if (view != null) {
            view.startAnimation(ant);
        }

        return ant;
    }

    public static Animation Rotate(float sdv, float edv, float px, float py, long time, View view, final Animation.AnimationListener cbk) {
        // With this constructor the pivot px, py is in pixels from the view's left and top edges,
        // not a fraction of its size.
        Animation ant = new RotateAnimation(sdv, edv, px, py);
        ant.setDuration(time);
        ant.setFillAfter(true);
        ant.setInterpolator(new AccelerateInterpolator());//设置插值器
        ant.setAnimationListener(cbk);

        if (view != null) {
            view.startAnimation(ant);
        }

        return ant;
    }

    public static Animation Scale(float sx, float ex, float sy, float ey, long time, View view, final Animation.AnimationListener cbk) {
        // This constructor scales about the view's top-left corner, since no pivot is given.
        Animation ant = new ScaleAnimation(sx, ex, sy, ey);
        ant.setDuration(time);
        ant.setAnimationListener(cbk);

        if (view != null) {
            view.startAnimation(ant);
        }

        return ant;
    }

    public static Animation LoadAnim(Context cntx, int ani_rid, View view, final Animation.AnimationListener cbk) {
        Animation ant = AnimationUtils.loadAnimation(cntx, ani_rid);
        ant.setAnimationListener(cbk);

        if (view != null) {
            view.startAnimation(ant);
        }

        return ant;
    }

    public static Animation Set(View view, final Animation.AnimationListener cbk, Animation... Anims) {
        // Passing true makes every child use the set's interpolator.
        final AnimationSet Aset = new AnimationSet(true);

        // The set takes the longest child duration, e.g. children of 300 ms and 500 ms give 500
        // ms; setting it on the set also applies it to each child. With no animations it is 0.
        long max_delay = 0;

        if (Anims != null) {
            for (Animation ant : Anims) {
                Aset.addAnimation(ant);

                long lnt = ant.getDuration();
                if (lnt > max_delay) {
                    max_delay = lnt;
                }
            }
        }

        Aset.setDuration(max_delay);
        Aset.setAnimationListener(cbk);

        if (view != null) {
            view.startAnimation(Aset);
        }

        return Aset;
    }
}
