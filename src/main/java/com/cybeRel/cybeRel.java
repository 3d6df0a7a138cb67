/*
 * Static helpers for an Android app: device and storage facts, view layout and background styling,
 * window and notch handling, media store lookups for sharing, file and time conversions, and
 * SharedPreferences storage. Nearly every member is static and works alone. Shared state is
 * limited to the single tracked toast in mToast and the last-call timestamp in showTimeMs. The
 * share methods and getPathOfSystem all go through getVideoContentUri or getImageContentUri to
 * turn a file path into a media store Uri. Those two lookups can insert a row when the path is not
 * yet known. The notch and navigation bar checks combine resource values, system settings and
 * reflective calls into vendor-specific classes, and each failure falls back to false or 0.
 */
package com.cybeRel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MiladRc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class cybeRel {
    private static final String TAG = "cybeRel";
    /**
     * Feature flag passed to the reflective isFeatureSupport call in hasNotchAtVivo.
     */
    public static final int VIVO_NOTCH = 0x00000020;
    public static final int VIVO_FILLET = 0x00000008;

    /**
     * Index into the volume path array returned by getStoragePath, used by getStorageInfo,
     * lgShowDevInFo and getDeviceInfo.
     */
    public static final int INTERNAL_STORAGE = 0;
    public static final int EXTERNAL_STORAGE = 1;

    /**
     * Secure settings key read by vivoNavigationGestureEnabled; any value other than
     * NAVIGATION_GESTURE_OFF counts as gestures enabled.
     */
    private static final String NAVIGATION_GESTURE = "navigation_gesture_on";
    private static final int NAVIGATION_GESTURE_OFF = 0;
    /**
     * Global settings key read by xiaomiNavigationGestureEnabled; a nonzero value counts as
     * full-screen gestures enabled.
     */
    private static final String XIAOMI_FULLSCREEN_GESTURE = "force_fsg_nav_bar";

    /**
     * Suffix appended to a video path to name its thumbnail file, so "/x/v.mp4" gets
     * "/x/v.mp4.pic".
     */
    public static final String PICSTR = ".pic";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * The single toast shared by lgShowMsg, lgShowLongMsg and lgMsgCancel; each new message
     * cancels the one held here so toasts replace each other instead of queueing.
     */
    public static Toast mToast = null;


    static public boolean isPad(Context context) {
        // Masks out the screen size bucket, so both the large and xlarge buckets return true and
        // small or normal return false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static public String getDevManufacturer() {
        return Build.MANUFACTURER;
    }

    static public String getDevProduct() {
        return Build.PRODUCT;
    }

    static public String getDevBrand() {
        return Build.BRAND;
    }

    static public String getDevCpu() {
        return Build.CPU_ABI;
    }

    static public String getDevCpu2() {
        return Build.CPU_ABI2;
    }

    static public String getDevModel() {
        return Build.MODEL;
    }

    static public String getDevBoard() {
        return Build.BOARD;
    }

    static public String getDevDevice() {
        return Build.DEVICE;
    }

    static public String getDevDisplay() {
        return Build.DISPLAY;
    }

    static public String getDevSerial() {
        return Build.SERIAL;
    }

    static public String getDevHost() {
        return Build.HOST;
    }

    static public int getDevSDK() {
        return Build.VERSION.SDK_INT;
    }

    static public String getDevSysVersion() {
        return Build.VERSION.RELEASE;
    }

    static public String getDevLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static public boolean isSdCarMount() {
        // Checks only the primary external storage state; any state other than mounted, including
        // read-only, returns false.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }

    // Reads the volume paths through the hidden StorageManager.getVolumePaths() method.
    static public String getStoragePath(Context ctx, int n) {
        StorageManager mStorageManager = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePaths = mStorageManager.getClass().getMethod("getVolumePaths");
            String[] result = (String[]) getVolumePaths.invoke(mStorageManager);


            // An index past the end of the array returns null rather than throwing; reflection or
            // invoke failures also return null.
            return result.length > n ? result[n] : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a fixed message instead of sizes when external storage is not mounted or no volume
     * exists at index n.
     */
    static public String getStorageInfo(Context ctx, int n){
        String mountPath = getStoragePath(ctx, n);
        if (!cybeRel.isSdCarMount()||mountPath==null||TextUtils.isEmpty(mountPath)) {
            return "无外置SD卡";
        }
        File pathFile = new File(mountPath);
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockCount = statFs.getBlockCountLong();
        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();

        // Sizes are block count times block size, e.g. 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000 bytes before formatting.
        long totalSize = blockCount*blockSize;

        long availSize = availableBlocks*blockSize;
        // Formatter.formatFileSize turns the byte counts into human-readable strings in the form
        // "available/total".
        return String.format(Locale.ENGLISH,"可用/总共:%s/%s",Formatter.formatFileSize(ctx, availSize),Formatter.formatFileSize(ctx,totalSize));
    }

    static public String getRAMInfo(Context ctx){
        // MemoryInfo is filled in place by getMemoryInfo; totalMem is the device total and
        // availMem is what the system reports as currently free.
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long total = memoryInfo.totalMem;
        long avail = memoryInfo.availMem;
        return String.format(Locale.ENGLISH,"可用/总共:%s/%s",Formatter.formatFileSize(ctx, avail),Formatter.formatFileSize(ctx,total));
    }

    /**
     * Writes each device property at warning level under TAG. The storage lines depend on
     * getStorageInfo, so they show the fixed message when storage is absent.
     */
    static public void lgShowDevInFo(Context ctx){
        Log.w(TAG, "手机主板: " + cybeRel.getDevBoard());
        Log.w(TAG, "硬件序列: " + cybeRel.getDevSerial());
        Log.w(TAG, "系统语言: " + cybeRel.getDevLanguage());
        Log.w(TAG, "产品名称: " + cybeRel.getDevProduct());
        Log.w(TAG, "设备驱动: " + cybeRel.getDevDevice());
        Log.w(TAG, "厂商名称: " + cybeRel.getDevManufacturer());
        Log.w(TAG, "手机品牌: " + cybeRel.getDevBrand());
        Log.w(TAG, "手机型号: " + cybeRel.getDevModel());

        Log.w(TAG, "SDK版本: " + cybeRel.getDevSDK());
        Log.w(TAG, "系统版本: " + cybeRel.getDevSysVersion());
        Log.w(TAG, "内置存储: " + cybeRel.getStorageInfo(ctx,INTERNAL_STORAGE));
        Log.w(TAG, "外置存储: " + cybeRel.getStorageInfo(ctx,EXTERNAL_STORAGE));
        Log.w(TAG, "ARM信息: " + cybeRel.getRAMInfo(ctx));

        Log.w(TAG, "APP版本: v22.09.08(8)");
    }

    public static String getDeviceInfo(Context ctx) {
        // Builds a multi-line report, with each entry starting on a new line, closed by a
        // separator line; the app name comes from the string resource.
        StringBuffer sb = new StringBuffer();
        sb.append("\n" + "内置存储:" + cybeRel.getStorageInfo(ctx,INTERNAL_STORAGE));
        sb.append("\n" + "ARM信息:" + cybeRel.getRAMInfo(ctx));
        sb.append("\n" + "系统语言:" + cybeRel.getDevLanguage());
        sb.append("\n" + "手机品牌:" + Build.BRAND);
        sb.append("\n" + "手机型号:" + Build.MODEL);
        sb.append("\n" + "Cpu架构2:" + Build.CPU_ABI2);
        sb.append("\n" + "Cpu架构:" + Build.CPU_ABI);

        sb.append("\n" + "系统版本:" + cybeRel.getDevSysVersion());
        sb.append("\n" + "SDK版本:" + cybeRel.getDevSDK());

        sb.append("\n" + "APP名称:" + ctx.getString(R.string.app_name));
        sb.append("\n" + "APP包名:com.MiladRc");
        sb.append("\n" + "APP版本:v22.09.08(8)");
        sb.append("\n" + "++++++++++++++++++++++++++++++\n");
        return sb.toString();
    }

    static public boolean isMainThread(){
        // True only when the calling thread's looper is the main looper; a worker thread without a
        // looper gets null here and returns false.
        return Looper.getMainLooper()==Looper.myLooper();
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.txt" gives "txt". With no dot, or a dot as
     * the final character ("name."), the whole input is returned unchanged; null and empty are
     * returned as given.
     */
    static public String getExtensionName(String filename){
        if((filename!=null)&&(filename.length()>0)) {
            int dot = filename.lastIndexOf('.');
            if((dot >-1) && (dot < (filename.length() - 1))) return (filename.substring(dot + 1));
        }
        return filename;
    }

    static public String getFileType(String fname) {
        String[] fts=null;
        // split drops trailing empty pieces, so "a.txt" gives "txt", "abc" gives "abc", "a." gives
        // "a", and "." yields an empty array and therefore null.
        if (fname != null && !fname.equals(""))fts=fname.split("\\.");
        return (fts!=null && fts.length>0)? fts[fts.length-1] :null;
    }

    /**
     * Suffix test on the upper-cased path, so ".jpg" matches "IMG.JPG". A type given without a dot
     * also matches any name ending in those letters.
     */
    static public boolean checkFType1(String fpath,String ... ftypes){
        if(TextUtils.isEmpty(fpath)||ftypes==null||ftypes.length==0)return false;
        String fp=fpath.toUpperCase();
        for(String ft:ftypes)if(fp.endsWith(ft.toUpperCase()))return true;
        return false;
    }
    /**
     * Compares the last dot-separated piece against each type, ignoring case; types must be given
     * without a dot, e.g. "mp4", unlike checkFType1.
     */
    public static boolean checkFType(String fpath, String ... ftypes) {
        String fileType=getFileType(fpath);
        if (fileType == null || fileType.equals(""))return false;
        if (ftypes == null || ftypes.length == 0)return false;
        for (String type:ftypes) if (fileType.equalsIgnoreCase(type))return true;
        return false;
    }

    /**
     * Joins a parent and a child with exactly one slash when the parent ends in one: ("/a", "b")
     * and ("/a/", "b") both give "/a/b"; an empty parent returns the child alone.
     */
    static public String getFolderPath(String Pd, String dName) {
        if (TextUtils.isEmpty(Pd))return dName;
        String cs = Pd.substring(Pd.length() - 1, Pd.length());
        String pvp = Pd + "/" + dName;
        if (cs.equals("/"))pvp =Pd + dName ;
        return pvp;
    }

    /**
     * Returns -1 for empty input or an invalid regex, 1 when the pattern matches the whole string,
     * 0 otherwise; Pattern.matches needs the entire string to match, so "a" against "ab" gives 0.
     */
    static public int checkPattern(String mrks, String Str) {
        if (TextUtils.isEmpty(mrks) || TextUtils.isEmpty(Str)) return -1;
        boolean bMth = false;
        try {
            bMth = Pattern.matches(mrks, Str);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return bMth ? 1 : 0;
    }

    /**
     * Builds a mini thumbnail from the video and writes it as PNG next to the video under the
     * PICSTR suffix; returns false when no frame could be extracted or the file could not be
     * created or written.
     */
    static public boolean createVideoThumb(String filePath) {
        Bitmap bmp = ThumbnailUtils.
                createVideoThumbnail(filePath,
                MediaStore.Images.Thumbnails.MINI_KIND);

        if (bmp != null) {
            File ftmp = new File(filePath + PICSTR);
            try {
                ftmp.createNewFile();

            } catch (IOException e1) {
                Log.e(TAG, "CreateThumb: 创建失败："+ ftmp.getPath());
                return false;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(
                        ftmp);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Log.i(TAG, "创建缩略图："+ ftmp.getPath());
                try {
                    fos.flush();
                    fos.close();

                } catch (IOException e) {
                    return false;
                }
            } catch (FileNotFoundException e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Sizes the view and offsets it by left and top margins; the view must sit in a FrameLayout
     * parent for these params to apply.
     */
    public static void setViewFLayout(float x, float y, float w, float h, View View) {
        if (View == null)return;
        FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams((int) w, (int) h);
        Params.setMargins((int) x, (int) y, 0, 0);
        View.setLayoutParams(Params);
    }

    /**
     * Plain ViewGroup params carry only width and height, with no margins.
     */
    public static void setViewLayoutWH(float w, float h, View View) {
        if (View == null)return;
        ViewGroup.LayoutParams Params = new ViewGroup.LayoutParams((int) w, (int) h);
        View.setLayoutParams(Params);
    }

    /**
     * Same as setViewFLayout but for a view inside a LinearLayout.
     */
    public static void setViewLLayout(float x, float y, float w, float h, View View) {
        if (View == null)return;
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams((int) w, (int) h);
        Params.setMargins((int) x, (int) y, 0, 0);
        View.setLayoutParams(Params);
    }

    /**
     * AbsListView params are for list item views and carry only width and height.
     */
    public static void setViewALLayout(float x, float y, float w, float h, View View) {
        if (View == null)return;
        AbsListView.LayoutParams Params = new AbsListView.LayoutParams((int) w, (int) h);
        View.setLayoutParams(Params);
    }

    public static void setViewSLayout(float x, float y, float w, float h, View View) {
        if (View == null)return;
        FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams((int) w, (int) h);
        Params.setMargins((int) x, (int) y, 0, 0);
        View.setLayoutParams(Params);
    }

    /**
     * Same as setViewFLayout but for a view inside a RelativeLayout; no alignment rules are set.
     */
    public static void setViewRLayout(float x, float y, float w, float h, View View) {
        if (View == null)return;
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams((int) w, (int) h);
        Params.setMargins((int) x, (int) y, 0, 0);
        View.setLayoutParams(Params);
    }

    /**
     * Replaces the view's background with a solid-colour rounded rectangle with a stroke of the
     * given width and colour; Radius applies to all four corners.
     */
    public static void setRadius(int BgColor, int SkWidth, int SkColor, float Radius, View View) {
        if (View == null)return;
        GradientDrawable GdDrv = new GradientDrawable();
        GdDrv.setColor(BgColor);
        GdDrv.setCornerRadius(Radius);
        GdDrv.setStroke(SkWidth, SkColor);
        View.setBackground(GdDrv);
    }

    /**
     * Centres the bitmap on a square canvas 20 px larger than its shorter side and draws a white
     * ring. For a 100x80 bitmap the canvas is 100x100, the bitmap is drawn at (0, 10), and a
     * 20-wide stroke of radius 50 centred at (50, 50) spans radii 40 to 60, so about 10 px of
     * white shows inside the edge. The result is then clipped to a circle.
     */
    public static Drawable createRoundImageWithBorder(Context mContext, Bitmap trackBitmap) {
        int BG_PADDING = 20;
        int width = trackBitmap.getWidth();
        int height = trackBitmap.getHeight();
        int maxSize = Math.min(width, height) + BG_PADDING;
        Bitmap roundBgBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBgBitmap);
        canvas.drawBitmap(trackBitmap, (maxSize - width) / 2, (maxSize - height) / 2, null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(BG_PADDING);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, maxSize / 2, paint);

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), roundBgBitmap);
        roundedBitmapDrawable.setGravity(Gravity.CENTER);
        roundedBitmapDrawable.setCircular(true);
        return roundedBitmapDrawable;
    }

    /**
     * Corner radii array follows GradientDrawable.setCornerRadii: eight values, an x/y pair for
     * each corner, starting at top-left and going clockwise.
     */
    public static void setRadius(int BgColor, int skWidth, int SkColor, float[] Radius, View View) {
        if (View == null)return;
        GradientDrawable GdDrv = new GradientDrawable();
        GdDrv.setColor(BgColor);
        GdDrv.setCornerRadii(Radius);
        GdDrv.setStroke(skWidth, SkColor);
        View.setBackground(GdDrv);
    }

    /**
     * Gradient runs left to right through the given colours instead of using a solid fill.
     */
    public static void setRadius(int[] BgColor, int skWidth, int SkColor, float Radius, View View) {
        if (View == null)return;
        GradientDrawable GdDrv = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, BgColor);
        GdDrv.setCornerRadius(Radius);
        GdDrv.setStroke(skWidth, SkColor);
        View.setBackground(GdDrv);
    }

    /**
     * A resource id of 0 for either state makes this return without changing anything; a negative
     * id leaves that state with no drawable.
     */
    public static void setViewClickBg(Context Ctx, View view, int norRid, int preRid) {
        if (Ctx == null || view == null) return;
        if (norRid == 0 || preRid == 0) return;

        StateListDrawable sld = new StateListDrawable();
        Drawable norDr = norRid < 0 ? null : Ctx.getResources().getDrawable(norRid);
        Drawable preDr = preRid < 0 ? null : Ctx.getResources().getDrawable(preRid);

        // StateListDrawable uses the first state set that matches, so pressed-and-enabled must be
        // added before plain enabled; the empty set is the fallback for disabled views.
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, preDr);
        sld.addState(new int[]{android.R.attr.state_enabled}, norDr);
        sld.addState(new int[]{}, norDr);
        view.setBackground(sld);
    }

    /**
     * Same state layering as setViewClickBg, but the result goes to the ImageView's image instead
     * of its background.
     */
    public static void setImgViewClickBg(Context Ctx, ImageView Iv, int norRid, int preRid) {
        if (Ctx == null) return;
        if (norRid == 0 || preRid == 0) return;

        StateListDrawable sld = new StateListDrawable();
        Drawable norDr = norRid < 0 ? null : Ctx.getResources().getDrawable(norRid);
        Drawable preDr = preRid < 0 ? null : Ctx.getResources().getDrawable(preRid);

        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, preDr);
        sld.addState(new int[]{android.R.attr.state_enabled}, norDr);
        sld.addState(new int[]{}, norDr);
        Iv.setImageDrawable(sld);
    }

    public static void setTextClickClr(Context Ctx, TextView Tv, int norClor, int preClor) {
        if (Ctx == null || Tv == null) return;

        // Colours line up with the states array by index: pressed-and-enabled, enabled, then the
        // empty fallback; the pressed entry must come first because the first matching state wins.
        int[] colors = new int[]{preClor, norClor, norClor};
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{};
        ColorStateList colorList = new ColorStateList(states, colors);
        Tv.setTextColor(colorList);
    }

    /**
     * Width in pixels that the text needs on one line with this paint, with no wrapping.
     */
    public static float RefitText(CharSequence text, TextPaint textPaint) {
        float getDesiredWidth = Layout.getDesiredWidth(text, textPaint);
        return getDesiredWidth;
    }

    /**
     * Measures str with the EditText's paint, so the result reflects its current text size and
     * typeface; a null view gives 0.
     */
    public static float RefitText(String str, EditText et) {
        if (et == null) return 0;
        Paint paint = et.getPaint();
        return paint.measureText(str);
    }

    /**
     * Measures the view's current text on one line in pixels; a null view gives 0.
     */
    public static float RefitText(TextView textView) {
        if (textView == null) return 0;
        Paint paint = textView.getPaint();
        String text = textView.getText().toString();
        float textLenght = paint.measureText(text);
        return textLenght;
    }

    /**
     * state true clears fullscreen and lays content out behind a transparent status bar
     * (translucent status below Lollipop), with short-edge cutout mode from P on. state false sets
     * fullscreen and no-limits layout. The navigation bar is set to black on Lollipop and later in
     * both cases.
     */
    public static void setAttributes(Activity Acty, boolean state) {
        Window window = Acty.getWindow();
        if (state) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attrs);
            // Clearing no-limits lets the system bars take their own space again, so the status
            // bar colour set below is visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    /**
     * The boolean has the opposite meaning from setAttributes: here true turns fullscreen and
     * no-limits layout on and false turns them off; cutout mode and bar colours are not touched.
     */
    public static void SetAttributes1(Activity Acty, boolean state) {
        Window window = Acty.getWindow();
        if (!state) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * requestWindowFeature must run before the activity's content view is set, or the framework
     * throws, so this has to be called early in onCreate. It hides the title, status and
     * navigation bars, keeps any visibility flags already set, and lets content extend into a
     * short-edge cutout on P and later.
     */
    public void openFullScreenModel(Activity mAc) {
        mAc.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = mAc.getWindow().getAttributes();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        mAc.getWindow().setAttributes(params);

        int option = mAc.getWindow().getDecorView().getSystemUiVisibility();
        int sysVisibility = (option | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mAc.getWindow().getDecorView().setSystemUiVisibility(sysVisibility);
    }

    /**
     * Picks the image or video lookup by file suffix; paths with other suffixes, a null context or
     * an empty path return null. The lookup may insert a new media store row for a file not yet
     * indexed.
     */
    public static Uri getPathOfSystem(Context Cntx, String mImageFile) {
        if (Cntx == null || mImageFile == null || mImageFile.equals("")) return null;
        Uri url = null;
        if (checkFType1(mImageFile, ".jpg", ".jpeg", ".png")) {
            url = getImageContentUri(Cntx, mImageFile, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (url == null) {
                url = getImageContentUri(Cntx, mImageFile, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        } else if (checkFType1(mImageFile, ".mov", ".avi", ".mp4")) {
            url = getVideoContentUri(Cntx, mImageFile, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            if (url == null) {
                url = getVideoContentUri(Cntx, mImageFile, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        }
        return url;
    }

    /**
     * Copies the image into the media store, using the path as both title and description; returns
     * the new content Uri as a string, or null when the file is not found.
     */
    public static String insertImageToSystem(Context context, String path) {
        String url = null;
        try {
            url =
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), path, path, path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Tries the internal video table first and then the external one, and returns silently when
     * the file does not exist or no Uri can be had.
     */
    public static void ShareVideos(Context Cntx, String vp, String titel) {
        if (Cntx == null || vp == null) return;
        Uri videoUri = getVideoContentUri(Cntx, vp, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (videoUri == null) videoUri = getVideoContentUri(Cntx, vp, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (videoUri == null) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Grant flags let the receiving app read the content Uri without holding storage
        // permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        Cntx.startActivity(Intent.createChooser(shareIntent, titel));
    }

    /**
     * Returns -1 for a null activity or path, -2 when no content Uri can be had for the file, and
     * 0 once the chooser is started for a result under requscode.
     */
    public static int ShareVideos(Activity Act, String vp, String titel, int requscode) {
        if (Act == null || vp == null) return -1;
        Uri videoUri = getVideoContentUri(Act, vp, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (videoUri == null) videoUri = getVideoContentUri(Act, vp, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (videoUri == null) return -2;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        Act.startActivityForResult(Intent.createChooser(shareIntent, titel), requscode);
        return 0;
    }

    /**
     * Paths that do not exist or cannot be resolved in either image table are skipped. Unlike the
     * Activity overload, there is no null or empty check here, so the chooser is started even if
     * no Uri was found.
     */
    public static void ShareImages(Context Cntx, ArrayList<String> imgpaths, String titel) {
        Intent shareIntent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String pic : imgpaths) {
            Uri imgUri = getImageContentUri(Cntx, pic, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (imgUri == null) {
                imgUri = getImageContentUri(Cntx, pic, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            }
            if (imgUri == null) continue;
            imageUris.add(imgUri);
        }
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

        Cntx.startActivity(Intent.createChooser(shareIntent, titel));
    }


    /**
     * Return codes: -1 for null arguments, -2 when none of the paths resolved to a Uri, 0 once the
     * chooser is started for a result.
     */
    public static int ShareImages(Activity Act, ArrayList<String> imgpaths, String titel, int requscode) {
        if (Act == null || imgpaths == null) return -1;

        Intent shareIntent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String pic : imgpaths) {
            Uri imgUri = getImageContentUri(Act, pic, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (imgUri == null)
                imgUri = getImageContentUri(Act, pic, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            if (imgUri == null) continue;
            imageUris.add(imgUri);
        }

        if (imageUris.size() == 0) return -2;

        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

        Act.startActivityForResult(Intent.createChooser(shareIntent, titel), requscode);
        return 0;
    }

    /**
     * Resolves the path through the video tables, internal first, then shares it with the wildcard
     * type; codes match ShareVideos: -1, -2 or 0.
     */
    public static int ShareFile(Activity Act, String vp, String titel, int requcode) {
        if (Act == null || vp == null) return -1;
        Uri fileUri = getVideoContentUri(Act, vp, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (fileUri == null) fileUri = getVideoContentUri(Act, vp, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (fileUri == null) return -2;


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        Act.startActivityForResult(Intent.createChooser(shareIntent, titel), requcode);
        return 0;
    }

    /**
     * Asks the media scanner to index one file through a broadcast with a file Uri.
     */
    public static void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    // Looks the file up in the media store and inserts it when it is not there yet.
    public static Uri getVideoContentUri(Context Cntx, String VideoPath, Uri MediaUri) {
        // Returns null for a null context, empty path, null table Uri or a file that does not
        // exist on disk.
        if (Cntx == null || VideoPath == null || VideoPath.equals("") || MediaUri == null) return null;

        Uri uri = null;
        File file = new File(VideoPath);
        if (!file.exists()) return null;
        String filePath = file.getAbsolutePath();
        // Matches on the DATA column holding the absolute path, so a relative input path is made
        // absolute first to find the existing row.
        Cursor cursor = Cntx.getContentResolver().query(MediaUri, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // Builds the item Uri from the table Uri plus the row id, e.g. a table Uri plus id 42
            // becomes ".../42".
            uri = Uri.withAppendedPath(MediaUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            // No matching row: inserts one carrying only the path, so calling this changes the
            // media store; insert may return null if the provider refuses.
            uri = Cntx.getContentResolver().insert(MediaUri, values);
        }
        return uri;
    }

    /**
     * Same lookup-or-insert flow as getVideoContentUri, but against image columns; unlike that
     * method it does not check MediaUri for null.
     */
    private static Uri getImageContentUri(Context Cntx, String photoPath, Uri MediaUri) {
        if (Cntx == null || photoPath == null || photoPath.equals("")) return null;

        Uri uri = null;
        File file = new File(photoPath);
        if (!file.exists()) return null;
        String filePath = file.getAbsolutePath();
        Cursor cursor = Cntx.getContentResolver().query(MediaUri,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            uri = Uri.withAppendedPath(MediaUri,
                    "" + id);
        } else {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = Cntx.getContentResolver().insert(
                    MediaUri,
                    values);
        }
        return uri;
    }




    /**
     * Cancels and forgets the tracked toast; does nothing when none is showing.
     */
    public static void lgMsgCancel() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
            Log.i(TAG, "lgExitApp3: cancel");
        }
    }



    /**
     * Ignores null or empty messages. Uses the application context so the toast does not keep a
     * reference to an activity.
     */
    public static void lgShowMsg(Context context, String msg) {
        if (context == null || msg == null || msg.equals("")) return;
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Same as lgShowMsg but shows the toast for the long duration.
     */
    public static void lgShowLongMsg(Context context, String msg) {
        if (context == null || msg == null || msg.equals("")) return;
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Tries three sources in turn and moves on only when the previous one gave 0 or less; the last
     * one always gives a positive estimate.
     */
    public static float getBarHeight(Context cntx) {
        float bH = getStatusBarHeight1(cntx);
        if (bH <= 0) bH = getStatusBarHeight2(cntx);
        if (bH <= 0) bH = getStatusBarHeight3(cntx);
        return bH;
    }

    public static int getStatusBarHeight1(Context context) {
        int result = 0;
        // Looks up the framework's public status_bar_height dimension by name; 0 when the resource
        // id cannot be found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Reads the status bar height from the internal R$dimen class via reflection.
    public static int getStatusBarHeight2(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a resource id, read as an int and then resolved to pixels; any
            // failure along the way leaves the result at 0.
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
        }
        return statusBarHeight;
    }

    public static float getStatusBarHeight3(Context context) {
        // 20 dp rounded up to whole pixels, e.g. density 2.75 gives ceil(55.0) = 55.
        return (float) Math.ceil(20 * context.getResources().getDisplayMetrics().density);
    }


    /**
     * Resources of the application context, so strings and colours follow the app-wide
     * configuration rather than one activity's.
     */
    public static Resources getResources(Context context) {
        return context.getApplicationContext().getResources();
    }

    public static String getString(Context context, int resId) {
        return getResources(context).getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static float getDimension(Activity Act, int resId) {
        return Act.getResources().getDimension(resId);
    }


    public static float getDimensionPixelSize(Activity Act, int resId) {
        return Act.getResources().getDimensionPixelSize(resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 on, the colour list is resolved against the context's theme so theme
        // attributes inside it resolve; older versions use the theme-less call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources(context).getColorStateList(resId, context.getTheme());
        }
        return getResources(context).getColorStateList(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }




    /**
     * Deletes any existing file at path first, then writes the bitmap as JPEG at quality 100;
     * failures are printed and not reported to the caller.
     */
    public static void SaveBitmap(Bitmap bm, String path) {
        if (bm == null || path == null) return;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a media scan for the path built as a file Uri; a null path does nothing.
     */
    public static void updateToGallery(Context context, String path) {
        if (path == null) return;
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
        context.sendBroadcast(intent);
    }

    /**
     * If the media store has a row for this exact path, deletes that row and returns true only
     * when exactly one row was removed; otherwise deletes the file directly and returns that
     * result.
     */
    private boolean updateDatabase(Context context, String fPath) {
        boolean result = false;
        if (TextUtils.isEmpty(fPath)) {
            return false;
        }
        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=?",
                new String[]{fPath}, null);
        if (cursor.moveToFirst()) {
            long _id = cursor.getLong(0);
            Uri deleteIdUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);
            if (context.getContentResolver().delete(deleteIdUri, null, null) == 1) {
                result = true;
            }
        } else {
            result = new File(fPath).delete();
        }
        return result;
    }

    /**
     * Writes the bitmap as JPEG, replacing any existing file, then broadcasts a media scan. The
     * broadcast is sent even when the write failed, since write errors are swallowed.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp, String path) {
        if (bmp == null || path == null) return;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }


    /**
     * Time of the previous lgShowByteArray call, shared by all callers; 0 means no call yet.
     */
    private static long showTimeMs = 0;

    // Formats at most 100 bytes and appends the milliseconds since the previous call.
    public static String lgShowByteArray(String Msg, boolean bHex, byte[] Dt, int DtSise) {
        if (Dt == null || DtSise <= 0) return "";
        // Shows at most the smaller of the array length and DtSise, capped at 100. A 150-byte
        // array with DtSise 150 shows 100 bytes and a note that 50 were left out.
        int nCnt = Math.min(Dt.length, DtSise);
        int nShw = Math.min(100, nCnt);
        String RDtStr = "[" + nShw + "/" + Dt.length + "] " + (bHex ? "HEX" : "DEC") + "->{ ";

        for (int i = 0; i < nShw; i++) {
            if (bHex) {
                RDtStr += String.format(Locale.ENGLISH, "%02x ", Dt[i]);
            } else {
                RDtStr += String.format(Locale.ENGLISH, "%-3d ", Dt[i]);
            }
        }
        if (nShw < nCnt)
            RDtStr += " ...(还有" + (nCnt - nShw) + "个字节没显示) ";
        RDtStr += "}";

        long nowTimeMs = System.currentTimeMillis();
        // The first call seeds the timestamp, so it appends 0 and later calls append the gap since
        // the last call from any caller.
        if (showTimeMs == 0) showTimeMs = nowTimeMs;
        RDtStr += (nowTimeMs - showTimeMs);
        showTimeMs = nowTimeMs;


        if (Msg != null) Log.i("lgShowByteArray", Msg + " " + RDtStr);
        return RDtStr;
    }


    /**
     * An empty format falls back to "yyyy-MM-dd HH:mm:ss" in the default time zone; an invalid
     * pattern is logged and gives null.
     */
    public static String TimeLong2Str(String format, long tms) {
        Date date = new Date(tms);
        String timeStr = null;
        try {
            if (TextUtils.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            timeStr = sdf.format(date);
        } catch (Exception e) {
            Log.e(TAG, "TimeLong2Str: 转换失败,可能'format'参数(" + format + ")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
        }
        return timeStr;
    }

    /**
     * Returns 0 for empty arguments or text that does not parse with the pattern, so a result of 0
     * cannot be told apart from the epoch itself.
     */
    public static long TimeStr2Long(String format, String time) {
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(time)) return 0L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    static public double str2Double(String invl) {
        return str2Double(invl, 0);
    }

    /**
     * Returns df for null, empty or unparsable text, e.g. ("abc", 1.5) gives 1.5 and ("2.5", 1.5)
     * gives 2.5.
     */
    static public double str2Double(String invl, double df) {
        try {
            if (!TextUtils.isEmpty(invl)) df = Double.parseDouble(invl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return df;
    }


    /**
     * Same fallback rule as str2Double: df comes back unchanged for empty or unparsable text,
     * including values outside the long range.
     */
    static public long str2Long(String invl, long df) {
        try {
            if (!TextUtils.isEmpty(invl)) df = Long.parseLong(invl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return df;
    }

    /**
     * Picks the unit as floor(log base 1024 of len). For 1536, log10(1536)/log10(1024) is about
     * 1.06, giving group 1 and "1.5 KB". Zero or negative gives "0", and a group above 4 (1024 TB
     * or more) gives "?".
     */
    public static String getSizeStr(long len) {
        if (len <= 0) return "0";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = 0;
        if (len > 0) digitGroups = (int) (Math.log10(len) / Math.log10(1024));
        if (digitGroups < 0 || digitGroups > 4) return "?";

        DecimalFormat dfm = new DecimalFormat("#,##0.#");
        return dfm.format(len / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // Big-endian conversion of up to the given number of bytes starting at ofs.
    public static long Bytes2Long(byte[] data, int ofs, int bytes) {
        // A null array, a negative offset or an offset at or past the end gives 0.
        if (data == null || ofs < 0 || data.length <= ofs) return 0;
        long t = 0;
        // Reads bytes up to the array end, so a short tail just uses fewer bytes. For {0x01, 0x02}
        // from offset 0, t becomes 0x01 then 0x0102 = 258; with more than 8 bytes the earliest
        // ones shift out of the long.
        for (int i = ofs; i < Math.min(data.length, ofs + bytes); i++) {
            t <<= 8;
            t |= data[i] & 0xFF;
        }
        return t;
    }


    // Parses a leading signed integer, clamped to the int range.
    public static long lgString2Number(String str) {
        // null, blank, or text whose first non-sign character is not a digit all give 0.
        if (str == null) return 0;

        str = str.trim();
        if (str.length() == 0) return 0;

        long ans = 0;
        char flag = '+';
        int i = 0;
        if (str.charAt(0) == '+') {
            flag = '+';
            i++;
        } else if (str.charAt(0) == '-') {
            flag = '-';
            i++;
        }

        while (i < str.length() && (str.charAt(i) >= '0' && str.charAt(i) <= '9')) {
            ans = ans * 10 + (str.charAt(i) - '0');
            i++;
            // Stops reading digits once the value reaches the int maximum, so the long accumulator
            // cannot overflow. "9999999999" stops at ten digits and returns 2147483647, and with a
            // leading minus it returns -2147483648.
            if (ans >= Integer.MAX_VALUE) break;
        }
        ans = (flag == '-' ? -ans : ans);
        // Clamping happens after the sign is applied; "  -42abc" returns -42, since trimming
        // removes the spaces and reading stops at the first non-digit.
        if (ans <= Integer.MIN_VALUE) return Integer.MIN_VALUE;
        if (ans >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return ans;
    }

    public static String getWiFiName(Context con) {
        String SSID = null;
        if (con == null) return null;
        ConnectivityManager conManager = (ConnectivityManager)
                con.getApplicationContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conManager != null) {
            try {
                NetworkInfo netInfo = conManager.getActiveNetworkInfo();
                // Only a Wi-Fi active network is used; its extra info holds the SSID wrapped in
                // quotes, which are stripped, so "\"abc\"" becomes abc.
                if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    SSID = netInfo.getExtraInfo();
                    if (SSID != null) {
                        SSID = SSID.replaceAll("\"", "");
                    }
                }
            } catch (Exception e) {
            }
        }

        // Falls back to WifiManager's connection info when the first route found nothing, again
        // removing quotes.
        if (SSID == null) {
            WifiManager wifiManager = (WifiManager) con.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            String wifiSsid = wifiManager.getConnectionInfo().getSSID();
            if (wifiSsid != null)
                SSID = wifiSsid.replaceAll("\"", "");
        }
        return SSID;
    }

    public static int checkHttpUrl(String httpStr) {
        if (TextUtils.isEmpty(httpStr)) return -1;
        String httpHead[] = {
                "http://",
                "https://"
        };
        for (int i = 0; i < httpHead.length; i++) {
            if (httpHead[i].length() < httpStr.length()) {
                String sub = httpStr.substring(0, Math.min(httpHead[i].length(), httpStr.length()));
                if (httpHead[i].equals(sub)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target already in the task:
     * activities above it are closed and it receives the intent through onNewIntent instead of
     * being recreated.
     */
    static public void GotoActivity(Context Cntx, Class<?> cls, Bundle Bndl) {
        if (cls == null || Cntx == null) return;
        Intent intent = new Intent();
        intent.setClass(Cntx, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (Bndl != null) intent.putExtras(Bndl);
        Cntx.startActivity(intent);
    }

    /**
     * Same intent setup as GotoActivity, but started for a result under rscode.
     */
    public static void GotoActivityRs(Activity Cntx, Class<?> cls, Bundle Bndl, int rscode) {
        if (cls == null || Cntx == null) return;
        Intent intent = new Intent();
        intent.setClass(Cntx, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (Bndl != null) intent.putExtras(Bndl);
        Cntx.startActivityForResult(intent, rscode);
    }

    // Strips a leading byte order mark.
    static public String JSONTokener(String in) {
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    static public void initMapView(WebView wV, String url, WebViewClient mCWebViewClient) {
        if (wV == null) return;
        // Clears cache, history, form data and stored SSL decisions before loading, so the page
        // starts without earlier state.
        wV.clearCache(true);
        wV.clearHistory();
        wV.clearFormData();
        wV.clearSslPreferences();
        wV.loadUrl(url);
        wV.setWebViewClient(mCWebViewClient);
        wV.getSettings().setJavaScriptEnabled(true);
        // Cache mode uses cached resources whenever present, even expired ones, and only goes to
        // the network when nothing is cached.
        wV.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wV.getSettings().setAllowFileAccess(true);
        wV.getSettings().setLoadsImagesAutomatically(true);
        wV.getSettings().setDefaultTextEncodingName("utf-8");
        Log.i("cybeRel", "网页加载: " + url);
    }


    /**
     * Starts from the framework's config_showNavigationBar resource; false when that resource
     * cannot be found.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavi = false;
        if (id > 0) {
            hasNavi = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // The qemu.hw.mainkeys property overrides the resource: "1" means hardware keys and no
            // bar, "0" forces a bar, and any other value or a reflection failure keeps the
            // resource value.
            if ("1".equals(navBarOverride)) {
                hasNavi = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavi = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bar is reported only when neither gesture setting is on, because gesture navigation
        // replaces the on-screen bar.
        hasNavi = hasNavi && !vivoNavigationGestureEnabled(context) && !xiaomiNavigationGestureEnabled(context);
        return hasNavi;
    }

    public static boolean vivoNavigationGestureEnabled(Context context) {
        // Missing settings default to NAVIGATION_GESTURE_OFF, so devices without this key report
        // false.
        int val = Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_GESTURE, NAVIGATION_GESTURE_OFF);
        Log.d(TAG, "vivoNavigationGestureEnabled: " + val);
        return val != NAVIGATION_GESTURE_OFF;
    }

    public static boolean xiaomiNavigationGestureEnabled(Context context) {
        // Missing settings default to 0, so devices without this key report false.
        int val = Settings.Global.getInt(context.getContentResolver(), XIAOMI_FULLSCREEN_GESTURE, 0);
        Log.d(TAG, "xiaomiNavigationGestureEnabled: " + val);
        return val != 0;
    }

    public static boolean isNotchScreen(Activity activity) {
        // Evaluates left to right and stops at the first true. The final platform check needs the
        // decor view attached to a window, so calling this before the view is attached can miss a
        // cutout that the vendor checks did not report.
        return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity) || hasNotchAtOPPO(activity)
                || hasNotchAtVivo(activity) || isAndroidP(activity) != null;
    }

    /**
     * Returns the cutout from the root insets on P and later; null below P, when there is no
     * cutout, or when getRootWindowInsets is still null because the view is not yet attached.
     */
    public static DisplayCutout isAndroidP(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        DisplayCutout result = null;
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && decorView.getRootWindowInsets() != null) {
            result = decorView.getRootWindowInsets().getDisplayCutout();
        }
        return result;
    }

    // Reads an int system property through the hidden SystemProperties class (Xiaomi only).
    public static int getInt(String key, Context activity) {
        // Returns 0 without reflection when isXiaomi is false, and also when the property is
        // absent or any reflective step fails.
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                Class[] paramTypes = {String.class, int.class};
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                Object[] params = {new String(key), new Integer(0)};
                result = (int) getInt.invoke(SystemProperties, params);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean isXiaomi() {
        // Exact, case-sensitive match against Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        // Throwable is caught because the class is absent on most devices, which raises an error
        // rather than an exception; those devices return false.
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }

    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // Calls the static isFeatureSupport with the VIVO_NOTCH flag; a missing class or
            // method gives false.
            ret = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
        } catch (Throwable e) {
        }
        return ret;
    }

    public static boolean hasNotchAtOPPO(Context context) {
        // Asks the package manager for a vendor system feature; devices without it return false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static long dayDiff(String date1, String date2, String format) {
        long days = 0;
        // Uses the default locale and time zone, so both dates are read in local time.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            long ofset = d1.getTime() - d2.getTime();
            // Integer division truncates toward zero, so 36 hours gives 1 and any gap under a full
            // day gives 0. The result is negative when date1 is earlier; a parse failure leaves 0.
            days = ofset / (1000 * 60 * 60 * 24);
            Log.d(TAG, "ofset: " + ofset);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    public static boolean isValidDate(String str) {
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            // Non-lenient parsing rejects out-of-range fields such as month 13. parse still
            // accepts text after a valid eight-digit prefix, so trailing characters do not make
            // the date invalid.
            format.setLenient(false);
            format.parse(str);
        } catch (ParseException e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }

    public static String getFileLastModifiedTime(File f) {
        Calendar ca = Calendar.getInstance();
        // lastModified is 0 for a missing file, which formats as the epoch day in the local time
        // zone.
        long lastModifiedTime = f.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        ca.setTimeInMillis(lastModifiedTime);
        return sdf.format(ca.getTime());
    }

    // Returns -1 on error, 0 for none, 1 for images only, 2 for videos only, 3 for both.
    public static int hasImgVideo(String path) {
        if (TextUtils.isEmpty(path)) return -1;
        File file = new File(path);
        // A missing folder is created first, so a new folder returns 0 rather than -1; -1 means
        // the path was empty, could not be created, or could not be listed.
        if (!file.exists() && !file.mkdirs()) return -1;
        File[] files = file.listFiles();
        if (files == null) return -1;
        if (files.length == 0) return 0;
        boolean img = false;
        boolean vido = false;
        for (File file2 : files) {
            if (checkFType1(file2.getPath(), ".jpeg", ".jpg", ".png")) {
                img = true;
            } else if (checkFType1(file2.getPath(), ".mov", ".avi", ".mp4")) {
                vido = true;
            }
        }
        if (img && !vido) return 1;
        if (!img && vido) return 2;
        if (img && vido) return 3;
        return 0;
    }



    /**
     * The String, int and boolean overloads all share the default SharedPreferences file. commit
     * writes synchronously and returns whether the write succeeded; a null context gives false.
     */
    public static boolean saveDataInLocal(Context context,
                                          String key,
                                          String value) {
        if (context == null) return false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        boolean isSuccess = editor.commit();
        return isSuccess;
    }

    public static String getDataInLocal(Context context,
                                        String key,
                                        String defaultValue) {
        // A null context returns the default. Reading a key that was saved with a different type
        // throws ClassCastException, so each key must stay with one overload.
        return context == null ? defaultValue : PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static boolean saveDataInLocal(Context context,
                                          String key,
                                          int value) {
        if (context == null) return false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        boolean isSuccess = editor.commit();
        return isSuccess;
    }

    public static int getDataInLocal(Context context, String key, int defaultValue) {
        // int counterpart of getDataInLocal, with the same default and type rules.
        return context == null ? defaultValue : PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static boolean saveDataInLocal(Context context,
                                          String key,
                                          boolean value) {
        if (context == null) return false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        boolean isSuccess = editor.commit();
        return isSuccess;
    }

    /**
     * boolean counterpart of getDataInLocal, with the same default and type rules.
     */
    public static boolean getDataInLocal(Context context, String key, boolean defaultValue) {
        return context == null ? defaultValue : PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }


}
