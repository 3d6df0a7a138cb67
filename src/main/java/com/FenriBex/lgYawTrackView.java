/*
 * Draws a heading track: a background image, a marker image placed on a circle by setPYaw and
 * rotated by setDYaw, and a second image at the bottom centre. setLayoutParams stores the size,
 * and setFrame derives the marker side btH, the radius r and MaxR, then places the marker at 90
 * degrees. setRadius rescales r between 0 and MaxR from a distance clamped to 0..Maxdis; the new r
 * only takes effect on the next setPYaw call. degree keeps the last rotation, so each setDYaw
 * starts from the previous angle.
 */
package com.FenriBex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

//水平航向
public class lgYawTrackView extends FrameLayout {
    private ImageView YawImg, ThImg, lampImg, bgImg;
    private FrameLayout MainV;
    private Context Cntx;
    private float degree;
    private float mW, mH;
    /**
     * This distance maps to the full radius MaxR in setRadius.
     */
    private float Maxdis = 10;
    /**
     * r is the radius setPYaw currently uses. MaxR is the full radius and also the centre offset
     * in setPYaw. btH is the side length of the marker and the bottom image.
     */
    private float r = 0, btH = 0, MaxR = 0;
    public lgYawTrackView(Context context) {
        super(context);
        init(context);
    }

    public lgYawTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lgYawTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lg_yaw_track, this, true);
        MainV = view.findViewById(R.id.lgYawTrackMainV);
        lampImg = view.findViewById(R.id.lgYawTracklampImg);
        lampImg.setVisibility(INVISIBLE);
        ThImg = view.findViewById(R.id.lgYawTrackThImg);
        bgImg = view.findViewById(R.id.lgYawTrackBgImg);
        YawImg = view.findViewById(R.id.lgYawTrackYawImg);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        this.mH = params.height;
        this.mW = params.width;
        setFrame();
        setDYaw(0);

    }

    /**
     * Example with mH 100: btH is 25 and r is 75. The background sits at (12.5, 12.5) with size
     * 150x75. ThImg's left edge is 75+12.5-12.5 = 75 and its top is 75+12.5-25 = 62.5.
     */
    private void setFrame() {
        btH = mH * 0.25f;
        r = mH - btH;
        MaxR = r;
        cybeRel.setViewFLayout(btH / 2, btH / 2, r * 2, r, bgImg);
        cybeRel.setViewFLayout(0, 0, btH, btH, YawImg);
        cybeRel.setViewFLayout(r + btH / 2 - btH / 2, r + btH / 2 - btH, btH, btH, ThImg);
        setPYaw(90);
    }

    /**
     * Angles above 180 are reduced. For 270, floor(0.75) is 0, so 180 is subtracted and gives 90.
     * For 450, floor(1.25) is 1, so 360 is subtracted and gives 90.
     */
    public void setPYaw(float Yaw) {
        if (Yaw > 180) {
            Yaw -= (180 * (Math.floor(Yaw / 360) + 1));
        }
        // With r = MaxR, Yaw 90 gives T = 0 and L = 75 for r 75.
        float T = (float) (MaxR - r * Math.sin(Yaw * 2 * Math.PI / 360));
        // With MaxR and r both 75, Yaw 0 gives L 0 and T 75, and Yaw 180 gives L 150 and T 75, so
        // 0 to 180 sweeps left to right over the top. A smaller r from setRadius pulls the marker
        // towards (MaxR, MaxR).
        float L = (float) (MaxR - r * Math.cos(Yaw * 2 * Math.PI / 360));
        Log.d("dd", "setPYaw: " + L + "   " + T + "     " + r + "    " + Yaw);
        cybeRel.setViewFLayout(L, T, btH, btH, YawImg);
    }

    /**
     * A zero-duration animation with fillAfter makes the marker jump to Yaw and stay there. The
     * rotation pivots on the image centre and starts from the stored degree.
     */
    public void setDYaw(float Yaw) {
        Log.d("setDyaw", "setDYaw: " + degree + "  yaw:" + Yaw);
        Animation a = new RotateAnimation(degree, Yaw, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setFillAfter(true);
        a.setDuration(0);
        a.setRepeatCount(0);
        a.setInterpolator(new LinearInterpolator());
        a.setDetachWallpaper(true);
        YawImg.startAnimation(a);
        // The new angle is stored after the animation starts, so the next call rotates from this
        // angle.
        degree = Yaw;
    }

    /**
     * Example: 15 is clamped to 10, giving r = MaxR; 5 gives MaxR/2; -3 is clamped to 0, giving r
     * 0. The marker does not move until setPYaw is called again.
     */
    public void setRadius(float res) {
        Log.d("ddd", "setRadius: " + res);
        if (res >= Maxdis) res = Maxdis;
        if (res <= 0) res = 0;
        Log.d("ddd", "setRadius: " + res + "  r:" + r);
        r = MaxR * (res / Maxdis);
        Log.d("ddd", "setRadius: " + r + "   dis:" + res);
    }

    /**
     * Maps -180..180 onto 0..360. For example, 90 stays 90, -90 becomes 270, and anything outside
     * the range returns 0.
     */
    private float transte360(float Yaw) {
        if (Yaw >= 0 && Yaw <= 180)
            return Yaw;
        if (Yaw <= 0 && Yaw >= -180)
            return 360 + Yaw;
        return 0;
    }
}
