/*
 * ListView that limits vertical overscroll to a density-scaled distance instead of the platform
 * value. overScrollBy replaces only the Y limit passed by the framework with the stored value, and
 * leaves the X limit as given. A separate method sets a new distance and also writes it by
 * reflection into the private overscroll field of the context's ViewConfiguration.
 */
package com.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Mylistview extends ListView{
    private float mMaxYOverscrollDistance;
    /**
     * Limit in dp, turned into pixels by initBounceListView.
     */
    private final static float MAX_Y_OVERSCROLL_DISTANCE = 200;
    /**
     * The one- and two-argument constructors chain down to the three-argument one, so
     * initialization runs more than once; the result depends only on density, so it is the same
     * each time.
     */
    public Mylistview(Context context) {
        this(context, null);
        initBounceListView();
    }

    public Mylistview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initBounceListView();
    }

    public Mylistview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBounceListView();
    }

    //直接修改overscroll的距离来实现Bounce效果
    private void initBounceListView(){
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you get similar behaviors no matter what the screen size

        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final float density = metrics.density;

        // At density 2.0 the limit is 400 px; the int cast drops any fraction before the value is
        // stored in the float.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }
    /**
     * Only the Y limit is replaced; the X limit and all other arguments pass through unchanged.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        //replace the incoming maxOverScrollY with our own custom variable mMaxYOverscrollDistance
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, (int) mMaxYOverscrollDistance, isTouchEvent);
    }

    //通过反射修改全局overscroll距离
    public boolean configGlobalMaxOverScrollDistance(Context ctx, int pixelsInDip) {
        try {
            // pixelsInDip is in dp, e.g. 50 at density 3.0 gives 150 px.
            int val = (int) (ctx.getResources().getDisplayMetrics().density * pixelsInDip);
            mMaxYOverscrollDistance = val;
            ViewConfiguration cfg = ViewConfiguration.get(ctx);
            Field f = ViewConfiguration.class.getDeclaredField("mOverscrollDistance");
            // The field is private, so it must be made accessible before setInt can write it.
            if (!f.isAccessible() || !Modifier.isPublic(f.getModifiers())) {
                f.setAccessible(true);
            }
            f.setInt(cfg, val);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
