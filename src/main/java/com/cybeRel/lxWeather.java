/*
 * Keeps the device's place up to date on a background thread and, for places in China, keeps a
 * cached daily forecast that callers read by date. The thread takes a network-provider fix and
 * turns it into an address with Geocoder, or else falls back to the manually set mMapLocation. It
 * stores the country flag and city in shared fields, and every 5 seconds asks lxChian to refresh
 * the forecast. lxChian maps the city name to a code from the bundled city.json list and fetches
 * the forecast JSON over HTTP, keeping it in memory and in SharedPreferences. Init must run before
 * any other call, and Destroy stops the thread and drops the state.
 */
package com.cybeRel;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class lxWeather{


    private static final String TAG = "lxWeather";          //LOG TAG

    //---------------------------------------------------------------------------------
    private static final int WeatherTimeOutMs = 24*3600*1000;       //24小时无效
    /**
     * Built eagerly when the class loads, so mHandler below is created at that moment on whatever
     * thread first touches the class.
     */
    private static final lxWeather mSigWeather = new lxWeather();

    private lxWeather(){};                                          //防止被构造
    /**
     * Returns the same instance on every call; Init must still be called on it before use.
     */
    static public lxWeather getLogicInstance() {return mSigWeather;};
    //---------------------------------------------------------------------------------


    //--------
    public static Location mMapLocation =null;   //地图对象定位信息, 手动设置
    //--------

    private Context mCntx = null;
    /**
     * The location and address fields below are written by the polling thread and read by
     * getWeatherInFo on the caller's thread.
     */
    public LocationManager mLcManager = null;
    public Geocoder mGeocoder = null;
    public Location mLocation = null;
    public  List<Address> mAddrList = null;
    public Address mAddress = null;
    /**
     * -1 until a place is known, then 1 for China and 0 for anywhere else, set from isChina or
     * from the map country string.
     */
    public int mIsChina = -1;
    public String mCountry = null;
    /**
     * Either the geocoded locality or the "city" value parsed from mMapLocation, whichever path
     * ran last.
     */
    public String mCity = null;

    /**
     * Lives as long as the singleton; its Init and Destroy are driven from this class's Init and
     * Destroy.
     */
    public final lxChian mChian = new lxChian();

    //---------------------------------------------------------------------------------------------
    public void  Init(final Context cntx){
        // Keeps the application context, not the passed one, so the long-lived singleton holds no
        // reference to a shorter-lived component; on null the method returns before anything is
        // started.
        mCntx = cntx.getApplicationContext();
        if(mCntx == null){  return; }
        // Cleared so that after a Destroy and a new Init, loadLocation posts the listener
        // registration again.
        isSetCallback = false;
        mLcManager = (LocationManager) mCntx.getSystemService(Context.LOCATION_SERVICE);
        Log.i(TAG, "gpsIsEnable: " +mLcManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

        // Geocoder results carry this English locale, so for geocoded addresses the language test
        // in isChina does not match and the country code decides.
        mGeocoder = new Geocoder(mCntx, Locale.ENGLISH);
        // Runs before startThread so the cached forecast is already loaded when the thread's first
        // checkWeather compares against it, avoiding a needless request.
        mChian.Init(cntx);  // 中国城市天气查询功能
        // startThread stops any running thread first, so a repeated Init leaves one polling
        // thread.
        startThread();      // 天气请求线程
    }

    public void Destroy(){
        // Stopping the thread first means the loop is told to end before the fields it reads are
        // set to null.
        stopThread();

        // Unregisters the listener added by MyHandler so the location service no longer calls into
        // this instance.
        if(mLcManager != null){ mLcManager.removeUpdates(mLocationListener);   }
        mCntx = null;
        mLcManager = null;
        mGeocoder = null;
        mLocation = null;
        mAddrList = null;

        // Clears the city list and the in-memory forecast; the SharedPreferences copy is left on
        // disk and is reloaded by the next Init.
        mChian.Destroy();
    }

    //---------------------------------------------------------------------------------------------
    //*返回：-1是未初始化   0不是中国    1中国
    public int isChina(Address adr){
        // A missing address gives -1, the same value mIsChina holds before any place is known.
        if(adr == null){return -1;}
        String ct = adr.getCountryCode();                               //国家  CN  HK  MO

        // Any one test is enough: Chinese locale language, or country code CN, HK or MO. For
        // example, an English-locale address with code "TW" returns 0.
        if( adr.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage())
           || "MO".equals(ct)
           || "HK".equals(ct)
           || "CN".equals(ct)
           ){
            return 1;
        }
        return 0;
    }

    //获取天气信息
    public Weather getWeatherInFo(final String ymd){
        // No date means no lookup; the date string must later equal a forecast item's ymd exactly.
        if(TextUtils.isEmpty(ymd)){  return  null; }

        int isChina = mIsChina;                             //-1是未初始化
        // A live geocoded address takes priority; when only the map path has run, mAddress is null
        // and the cached mIsChina and mCity are used instead.
        if(mAddress != null){
            isChina = isChina(mAddress);
        }

        String city = mCity;
        if(mAddress != null) { city = mAddress.getLocality(); }

        // Only Chinese places have a data source, so 0 or -1 returns null.
        if(isChina == 1){
            return mChian.getWeather(ymd, city);
        }
        return null;
    }



    //---------------------------------------------------------------------------------------------
    private boolean isSetCallback = false;
    /**
     * Returns the last known network-provider fix, or null without a location permission or before
     * Init has set the manager; the polling thread keeps calling it each tick until it gets a
     * non-null fix.
     */
    private Location loadLocation(final Context cntx){
        if(cntx == null || mLcManager == null){ return null; }

        // Either fine or coarse permission is enough; with neither, nothing is registered and null
        // is returned.
        if (ActivityCompat.checkSelfPermission( cntx,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(cntx,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) { return null; }

        // The flag makes the registration message go out once per Init. It is posted to the
        // handler because requestLocationUpdates without a Looper argument needs a Looper on the
        // calling thread, which the plain polling thread does not have.
        if(isSetCallback == false){ isSetCallback = true;
            mHandler.sendEmptyMessage(MyHandler.eMsgSetGpsCbk);
        }

        // A cached fix from the network provider only; it can be null until that provider has
        // produced one.
        return mLcManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Describes a coarse, low-power provider with no altitude, bearing, speed or cost
     * requirements.
     */
    private Criteria getCriteria(){
        Criteria mCriteria= new Criteria();
        mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);                 //低精度
        mCriteria.setAltitudeRequired(false);                   //不要求海拔
        mCriteria.setBearingRequired(false);
        mCriteria.setSpeedRequired(false);
        mCriteria.setCostAllowed(false);
        mCriteria.setPowerRequirement(Criteria.POWER_LOW);      //低功耗
        return mCriteria;
    }


    //获取最准确的可获得的地理位置
    private Location getLastKnownLocation1(Context cntx) {
        // Same either-permission rule as loadLocation; with neither granted, null is returned.
        if (ActivityCompat.checkSelfPermission(cntx,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(cntx,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager)cntx.
                getSystemService(Context.LOCATION_SERVICE);

        Location bestLocation = null;
        // Only enabled providers are asked; disabled ones are skipped by getProviders(true).
        List<String> providers = locationManager.getProviders(true);
        for (String provider: providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // Accuracy is a radius in metres, so smaller is better: with fixes of 30 m and 8 m,
            // the 8 m one is kept. Providers with no cached fix are skipped, and null comes back
            // if none has one.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Same selection as getLastKnownLocation1, but it asks every provider, including disabled
     * ones, for its cached fix.
     */
    private Location getLastKnownLocation2(Context cntx) {
        if (ActivityCompat.checkSelfPermission(cntx,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(cntx,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager)cntx.
                getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        List<String> matchingProviders = locationManager.
                getAllProviders();
        for (String provider: matchingProviders) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }


    //---------------------------------------------------------------------------------------------
    //GPS设备位置改变回调
    private LocationListener mLocationListener = new LocationListener() {
        // The callbacks only log; mLocation is filled from getLastKnownLocation, not from the
        // locations delivered here.
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "onLocationChanged: " );
        };
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(TAG, "onStatusChanged: ");
        };
        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled: ");
        }
        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "onProviderDisabled: ");
        };
    };


    //---------------------------------------------------------------------------------------------
    private static class MyHandler extends Handler
    {
        /**
         * The single message type, posted once per Init from loadLocation.
         */
        public static final int eMsgSetGpsCbk = 100;
        /**
         * A weak reference, so a pending message does not keep the instance reachable.
         */
        private WeakReference<lxWeather> mWtObj = null;
        private MyHandler(lxWeather Wt){ mWtObj = new WeakReference<lxWeather>(Wt); }

        @Override
        public void handleMessage(Message msg){
            final lxWeather lxWt = mWtObj.get();
            switch (msg.what){
                case eMsgSetGpsCbk:
                    // Runs on the handler's looper thread. It asks for network-provider updates at
                    // most every 1000 ms and only after moving at least 1 metre.
                    lxWt.mLcManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 1000, 1, lxWt.mLocationListener);
                    Log.i(TAG, "handleMessage: GPS状态监听");
                    break;
            };
        }
    }
    /**
     * Built during field initialisation, so it binds to the looper of the thread that constructs
     * the singleton.
     */
    private final MyHandler mHandler = new MyHandler(this);


    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    private MyThread mThread = null;
    /**
     * Synchronized with stopThread, so concurrent Init calls cannot start two threads through this
     * pair.
     */
    private synchronized void startThread(){
        stopThread();
        if(mThread == null){
            mThread = new MyThread();
            mThread.start();
        }
    }
    private synchronized void stopThread(){
        if(mThread != null){
            // Both steps are needed: clearing IsRun ends the loop at its next check, and the
            // interrupt makes the 100 ms sleep throw so the loop breaks at once. The reference is
            // dropped without waiting, so the old thread may finish its current pass.
            mThread.IsRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    //简单解析地址信息: 以 # 分隔的 key=value 列表
    private String onGetString(final String addrStr, final String maks) {
        // Empty text or an empty key gives null.
        if (TextUtils.isEmpty(addrStr) || TextUtils.isEmpty(maks)) {  return null;}

        // Splits on '#' and then on '='. For "country=X#city=Y" with key "city", the result is
        // "Y". A piece such as "a=b=c" (3 parts) or "city=" (1 part, since split drops the
        // trailing empty string) is skipped. The first matching key wins.
        final String[] arr = addrStr.split("#");
        for (String str : arr) {
            String[] sarr = str.split("=");
            if (sarr.length != 2) {
                continue;
            }
            if (sarr[0].equals(maks)) {
                return sarr[1];
            }
        }
        return null;
    }




    //天气请求线程
    private class MyThread extends Thread{
        public boolean IsRun = true;
        /**
         * Time of the last weather check, used to throttle checks to one per 5 seconds; it starts
         * at 0 so the first pass checks at once.
         */
        private long TimeOutMs = 0;
        private long UpdataGpsTimeMs = 0;
        /**
         * Last locality logged, so the address log lines appear only when the locality changes.
         */
        private String oldLocality = null;

        @Override
        public void run(){
            // Loads the city list on this thread before polling starts; until it finishes,
            // getCityCode returns null and no weather can be found.
            mChian.loadCityInFo(mCntx.getResources());          //加载中国城市数据
            while (IsRun){
                // Ticks every 100 ms. The interrupt from stopThread surfaces here as an exception
                // and ends the loop.
                try{  Thread.sleep(100); }catch (Exception e){   break; }
                //---------------------------------------------------------------
                try {
                    // The GPS provider must be enabled even though the fix itself comes from the
                    // network provider; otherwise this warning is logged on every tick.
                    boolean isGps = mLcManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if(!isGps){
                        Log.w(TAG, "检测: 请开启GPS导航");
                        continue;
                    }
                    // Fetched only while null, so the first fix obtained is kept for the life of
                    // the thread.
                    if( mLocation == null){
                        mLocation = loadLocation(mCntx);
                    }

                    if(mLocation != null && mGeocoder != null){

                        // Geocoding is a blocking lookup done once per held location. An
                        // IOException skips to the catch at the bottom and leaves mAddrList null,
                        // so the next tick retries.
                        if( mAddrList == null){
                            mAddrList = mGeocoder.getFromLocation(mLocation.getLatitude(),
                                    mLocation.getLongitude(), 1);
                        }

                        // Only the first of the at most one requested results is used.
                        if(mAddrList != null && mAddrList.size()>0){
                            mAddress = mAddrList.get(0);
                        }
                        //------------------------------------------
                        if(mAddress == null || mAddrList == null){
                            Log.e(TAG, "ddddd");
                            continue;
                        }

                        if(oldLocality == null || !oldLocality.equals(mAddress.getLocality())){
                            oldLocality = mAddress.getLocality();
                            Log.i(TAG, "定位信息:" + mAddrList.size() + "  " + mAddress.toString());

                            Log.i(TAG, "定位结束:" + mAddress.getLocality()
                                    + "  " + mAddress.getLocale().getLanguage()
                                    + "  " + mAddress.getCountryCode());
                        }
                        // The shared flag and city are refreshed on every geocoded pass, even when
                        // the locality did not change.
                        mIsChina = isChina(mAddress);
                        mCity = mAddress.getLocality();
                    }
                    else if(mMapLocation != null )
                    {
                        // The manual map location's string form is read as '#'-separated key=value
                        // pairs by onGetString.
                        String retMapLocation = mMapLocation.toString();
                        if(TextUtils.isEmpty(retMapLocation)){ continue; }

                        mCountry = onGetString(retMapLocation, "country");           //国家
                        mCity = onGetString(retMapLocation, "city");                 //城市
                        // Both a country and a city are needed; if either is missing, the tick
                        // ends without a weather check.
                        if(TextUtils.isEmpty(retMapLocation)  || mCountry == null
                                             || TextUtils.isEmpty(mCountry)
                                             || TextUtils.isEmpty(mCity) ){  continue;}

                        // 1 only when the country string is exactly the Chinese name for China;
                        // any other name gives 0.
                        mIsChina = mCountry.equals("中国") ? 1 : 0;
                    }else{
                        // With no fix and no map location, there is nothing to check this tick.
                        continue;
                    }
                    //---------------------------------------------------------------

                    long curtime = System.currentTimeMillis();
                    // At a 100 ms tick, this allows about one check every 50 ticks. checkWeather
                    // still makes a request only when the cache is missing, stale or for another
                    // city.
                    if(curtime-TimeOutMs > 5000){ TimeOutMs =curtime;
                        if(mIsChina == 1){              //中国
                            mChian.checkWeather(mCity);
                        }else if(mIsChina == 0){        //外国

                        }
                    }
                } catch (IOException e) {   	}
                //---------------------------------------------------------------
            }
            // Logs the time of the last weather check when the thread ends.
            Log.i(TAG, "天气请求线程结束:"+TimeOutMs);
        }
    }


    //---------------------------------------------------------------------------------------------
    //查询中国天气数据
    public static class lxChian{
        /**
         * Name of the private SharedPreferences file that holds the cached reply and its time.
         */
        private static final String ePrefsDataKey = "lxChianWeather";
        private static final String eWeatherInFoKey = "WeatherInFo";
        private static final String eWeatherTimeKey = "WeatherTime";

        /**
         * Null until Init gets a context; while null, saving and loading do nothing.
         */
        private SharedPreferences prefsData = null;

        /**
         * Parsed from city.json on the polling thread and searched by getCityCode.
         */
        public List<lxCity> mCityList = null;           //中国城市信息
        public lxWeatherInFo mWeatherInFo = null;       //天气信息
        /**
         * Milliseconds when the current forecast reply was received, or the saved time loaded from
         * prefs; 0 means none.
         */
        public long mWeatherTime = 0;                   //请求时间



        //---------------------------------------------------------------------------------------------
        public void Init(final Context cntx){
            if(cntx == null){ return; }
            // Opened once here; the cached forecast is read from it straight away.
            prefsData = cntx.getSharedPreferences(ePrefsDataKey, Context.MODE_PRIVATE);
            loadWeatherInFo();              //加载天气信息
        }
        public void Destroy(){
            prefsData = null;
            // The list is emptied as well as dropped, so any other holder of the same list also
            // sees it empty.
            if(mCityList != null){ mCityList.clear(); }
            mCityList = null;
            mWeatherInFo = null;
            mWeatherTime = 0;
        }

        //从JSON 文件加载到内存
        public void loadCityInFo(final Resources mRes){
            if(mRes == null) {return ;}         //参数错误

            final String JsonFile = "city.json";
            // The text for city.json is taken from the resources' assets; an empty result leaves
            // mCityList unchanged.
            String ret = LgFile.loadFromAssetsFile(JsonFile, mRes);
            if(TextUtils.isEmpty(ret)){ return; }

            long curtime = System.currentTimeMillis();
            // Parsed into lxCity objects whose setters match the JSON keys; a parse yielding null
            // leaves mCityList null and skips the log.
            mCityList = JSONArray.parseArray(ret, lxCity.class);
            long usetime = System.currentTimeMillis();

            if(mCityList != null){
                long endtime = System.currentTimeMillis();
                // The logged total equals the parse time plus the small gap after it, all in
                // milliseconds.
                Log.i(TAG, "加载中国城市信息: " + mCityList.size() + "个城市  "
                        + " t: " + (endtime-curtime)+ " = "
                        + (usetime-curtime) + " + " + (endtime-usetime) );
            }
        }

        //检测天气信息，定时请求天气
        public void checkWeather(final String city){
            // With no code for the city, nothing is requested; this also covers the city list not
            // being loaded yet.
            String citycode = getCityCode(city);                                //获取城市代码
            if(TextUtils.isEmpty(citycode)){ return ; }

            //----------------------------------------------------------------------
            long curtime = System.currentTimeMillis();
            // A request is made if there is no cached reply, if it is older than 24 hours
            // (86,400,000 ms), or if it is for another city code. For example, a reply cached at
            // 08:00 and checked at 09:00 the next day is 25 hours old and is fetched again.
            if( (mWeatherInFo==null || ((curtime-mWeatherTime) > WeatherTimeOutMs) )   // 24小时
                    || !citycode.equals(mWeatherInFo.getCityCode()) ) {                       //代码不匹配
                // The request finishes asynchronously; mWeatherInFo and mWeatherTime change only
                // when the reply callback runs.
                requestChinaWeatherInFo(citycode);                                      //请求天气
            }
        }

        public Weather getWeather(final String mYmd, final String city){
            // Both the date and the city are needed; an empty value gives null.
            if(TextUtils.isEmpty(mYmd) || TextUtils.isEmpty(city)){ return null; }      //空指针
            if(mWeatherInFo == null){ return null; }

            //匹配城市代码
            final String citycode = getCityCode(city);                                //获取城市代码
            if(TextUtils.isEmpty(citycode)){ return null; }

            // The cached reply must be for the same city code and contain a forecast list;
            // otherwise null is returned.
            if(citycode.equals(mWeatherInFo.getCityCode()) && mWeatherInFo.data != null
                           && mWeatherInFo.data.forecast != null){

                for( lxWeatherInFo.DItem item: mWeatherInFo.data.forecast){     //遍历所有预报
                    // Exact string match against the reply's ymd field. The first matching item is
                    // turned into a Weather with the prefixes stripped from the high and low
                    // values and the fetch time attached.
                    if(mYmd.equals( item.ymd )){  //日期匹配对比
                        return new Weather(
                               getSubToLast(item.high, "高温 "), getSubToLast(item.low, "低温 "),
                               item.fl,item.type ,mWeatherTime);
                    }
                }
            }
            return null;
        }

        //截取子串之后的内容
        public String getSubToLast(final String src, final String dst){
            if( TextUtils.isEmpty(src) || TextUtils.isEmpty(dst) ){return src; }

            if(src.contains(dst)){
                final int idx = src.indexOf(dst);
                if(idx>=0 && idx<src.length())
                return src.substring(idx + dst.length());
            }
            return src;
        }


        //---------------------------------------------------------------------------------------------
        //保存到文件中
        //status 为 403/404 时只保存时间
        private void saveWeatherInFo(final String weatherjd, final int status, final long timems){
            // Nothing is written without a reply or an opened prefs file.
            if(TextUtils.isEmpty(weatherjd) || prefsData == null){ return; }

            SharedPreferences.Editor JsonInFo = prefsData.edit();
            //-----------------------------------
            if(status!= 404 && status!=403){ JsonInFo.putString(eWeatherInFoKey, weatherjd); }
            JsonInFo.putLong(eWeatherTimeKey, timems);


            // commit writes synchronously on the calling thread and returns whether the write
            // succeeded.
            boolean IsOk = JsonInFo.commit();                         //提交数据
            Log.i(TAG, "saveWeatherInFo: " + IsOk +"  status:"+status);
        }


        //从文件中加载
        private void loadWeatherInFo(){
            if( prefsData == null){ return; }
            String retInFo = prefsData.getString(eWeatherInFoKey, null);
            // Read even when no reply is stored; with nothing saved it is 0, so any check sees the
            // cache as stale.
            mWeatherTime = prefsData.getLong(eWeatherTimeKey, 0);
            //---------------------------------------------------------------------------------
            if( !TextUtils.isEmpty(retInFo) ){
                // Parsed back into the same classes used for live replies, so getWeather works
                // from the cache after a restart.
                mWeatherInFo = JSONObject.parseObject(retInFo, lxWeatherInFo.class);
            }else{
                mWeatherInFo = null;
            }
        }

        //---------------------------------------------------------------------------------------------
        //请求中国天气数据
        private void requestChinaWeatherInFo(final String cityCode){
            // No code means no request is made.
            if(TextUtils.isEmpty(cityCode)){ return ; }     //空指针

            // The city code is the last part of the request path.
            final String weather_url = "http://t.weather.sojson.com/api/weather/city/"+cityCode;
            new HttpRequest().Get(weather_url, null, new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object cbkObj, String callbackString) {
                    // An empty reply leaves both the cache and the fetch time as they were.
                    if(TextUtils.isEmpty(callbackString) ){ return ; }
                    Log.i(TAG, "天气请求回复: " +callbackString);

                    //-----------------------------------------------------------------
                    mWeatherTime = System.currentTimeMillis();                            //请求完成的时间

                    // The in-memory copy is replaced even for 403 or 404 replies, unlike the
                    // stored JSON, which keeps the last good reply.
                    mWeatherInFo = JSONObject.parseObject(callbackString, lxWeatherInFo.class);
                    if(mWeatherInFo == null){ return; }

                    if( mWeatherInFo.status ==404){             //服务错误
                        Log.e(TAG, "天气请求回复: 参数数位不对 "+mWeatherInFo.status );
                    }
                    else if( mWeatherInFo.status ==403){        //服务错误
                        Log.e(TAG, "天气请求回复: 参数错误 "+mWeatherInFo.status );
                    }
                    else{
                        Log.i(TAG, "天气请求回复: 正常 "+mWeatherInFo.status );
                    }
                    // The raw reply text is what gets stored, so loadWeatherInFo parses exactly
                    // what was received.
                    saveWeatherInFo( callbackString, mWeatherInFo.status, mWeatherTime);    // 保存到文件
                }
            });
        }




        //---------------------------------------------------------------------------------------------
        //获取城市代码
        private synchronized String getCityCode(final  String citiName){
            // Null when the name is empty or the city list is not loaded yet.
            if(TextUtils.isEmpty(citiName) || mCityList == null){ return null; }

            // List order decides; the first entry with a non-empty code and name that matches
            // wins.
            for( lxCity item: mCityList) {                              //遍历所有城市
                if(!TextUtils.isEmpty(item.city_code)
                    && !TextUtils.isEmpty(item.city_name)){
                    // The match works as a prefix in either direction. Query "AB" matches a name
                    // "ABC", and query "ABC" matches a name "AB". The equals test is already
                    // covered by the two prefix tests.
                    if( item.city_name.startsWith(citiName)                     //简单处理 模糊查询
                            || citiName.startsWith(item.city_name)              //简单处理 模糊查询
                            || citiName.equals(item.city_name)  ){  //地址匹配对比
                        return item.city_code;                  //返回匹配城市代码
                    }
                }
            }
            return null;
        }



        //---------------------------------------------------------------------------------------------
        //中国城市
        public static class lxCity {
            /**
             * Fields are filled by fastjson from city.json through the setters below; city_name
             * and city_code are the only ones used in lookups.
             */
            public int id;                //"          : 2,
            public int pid;               //":        : 1,
            public String city_code;      //":  : "1",
            public String city_name;      //":  "安庆",
            public String post_code;     //":   "246000",
            public String area_code;      //"    : "0556",
            public String ctime;          //":     : "2014-12-12 07:06:33"
            //-----------------------------------------------------------------------------------------

            public void setId(int id){this.id= id;}
            public void setPid(int pid){this.pid= pid;}
            public void setCity_code(String city_code){this.city_code= city_code;}
            public void setCity_name(String city_name){this.city_name= city_name;}
            public void setPost_code(String post_code){this.post_code= post_code;}
            public void setArea_code(String area_code){this.area_code= area_code;}
            public void setCtime(String ctime){this.ctime= ctime;}

            //-----------------------------------------------------------------------------------------
            public int getId(){return id;}
            public int getPid(){return pid;}
            public String getCity_code(){return city_code;}
            public String getCity_name(){return city_name;}
            public String getPost_code(){return post_code;}
            public String getArea_code(){return area_code;}
            public String getCtime(){return ctime;}

            //-----------------------------------------------------------------------------------------
            @Override
            public String toString(){
                // Fixed-width fields in English locale, for readable log lines of the city table.
                return String.format(Locale.ENGLISH,
                            "id:%-5d pid:%-4d code:%-9s name:%-10s \tpost:%-7s area:%-4s ctime:%s",
                        id, pid, city_code, city_name, post_code, area_code, ctime);
            }
        }

        //---------------------------------------------------------------------------------------------------
        //天气信息 JSON: message, status, date, time, cityInfo, data(forecast / yesterday)
        public static class lxWeatherInFo{
            public String message;              //":info
            /**
             * The service's status code; 403 and 404 are treated as errors by the reply handler
             * and by saveWeatherInFo.
             */
            public int status;                  //":状态
            public String date;                 //":日期
            public String time;                 //":时间
            public CityInfo cityInfo;
            /**
             * Holds the forecast list that getWeather searches by date.
             */
            public Data data;                   //":实时数据  天气心键值

            public void setMessage(String message){this.message= message;}
            public void setStatus(int status){this.status= status;}
            public void setDate(String date){this.date= date;}
            public void setTime(String time){this.time= time;}
            public void setCityInfo(CityInfo cityInfo){this.cityInfo= cityInfo;}
            public void setData(Data data){this.data= data;}

            //---------------------------------------------------------
            @Override
            public String toString(){
                StringBuffer buffer = new StringBuffer();
                buffer.append("{\n");
                buffer.append("\tmessage :" + message + "\n");
                buffer.append("\tstatus  :" + status + "\n");
                buffer.append("\tdate    :" + date + "\n");
                buffer.append("\ttime    :" + time + "\n");
                buffer.append("\tcityInfo:" + cityInfo.toString() + "\n");
                buffer.append("\tdata    :" + data.toString() + "\n");
                buffer.append("}\n");
                return buffer.toString();
            }

            public String getCityCode(){
                // Null when the reply has no cityInfo, which never equals a looked-up code, so
                // checkWeather then requests again.
                return cityInfo !=null ? cityInfo.citykey : null;
            }

            //---------------------------------------------------------
            public static class CityInfo{
                    public String city;
                    /**
                     * The city code compared with getCityCode's result in both checkWeather and
                     * getWeather.
                     */
                    public String citykey;
                    public String parent;
                    public String updateTime;

                public void setCity(String city){this.city= city;}
                public void setCitykey(String citykey){this.citykey= citykey;}
                public void setParent(String parent){this.parent= parent;}
                public void setUpdateTime(String updateTime){this.updateTime= updateTime;}

                //--------------------------------------------------------------
                @Override
                public String toString(){
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("\t{\n");
                    buffer.append("\t\tcity      :" + city + "\n");
                    buffer.append("\t\tcitykey   :" + citykey + "\n");
                    buffer.append("\t\tparent    :" + parent + "\n");
                    buffer.append("\t\tupdateTime:" + updateTime + "\n");
                    buffer.append("\t}\n");
                    return buffer.toString();
                }
            }

            //---------------------------------------------------------
            public static class Data{
                    public String shidu;            ///        :湿度
                    public float pm25;              ///        :PM2.5
                    public float pm10;              ///        :PM10
                    public String quality;          ///        :空气质量
                    public String wendu;            ///        :气温
                    public String ganmao;           ///        :感冒指数
                    /**
                     * Searched item by item in getWeather; null means no date can match.
                     */
                    public List<DItem> forecast;    //  天气数据
                    public DItem yesterday;         //  昨天天数

                public void setShidu(String shidu){this.shidu= shidu;}
                public void setPm25(float pm25){this.pm25= pm25;}
                public void setPm10(float pm10){this.pm10= pm10;}
                public void setQuality(String quality){this.quality= quality;}
                public void setWendu(String wendu){this.wendu= wendu;}
                public void setGanmao(String ganmao){this.ganmao= ganmao;}
                public void setForecast(List<DItem> forecast){this.forecast= forecast;}
                public void setYesterday(DItem yesterday){this.yesterday= yesterday;}

                //---------------------------------------------------------
                @Override
                public String toString(){
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("\t{\n");
                    buffer.append("\t\tshidu    :" + shidu + "\n");
                    buffer.append("\t\tpm25     :" + pm25 + "\n");
                    buffer.append("\t\tpm10     :" + pm10 + "\n");
                    buffer.append("\t\tquality  :" + quality + "\n");
                    buffer.append("\t\twendu    :" + wendu + "\n");
                    buffer.append("\t\tganmao   :" + ganmao + "\n");

                    // A null forecast is printed as "null" instead of being iterated.
                    if(forecast!=null) {
                        buffer.append("\t\tforecast :[");
                        for (DItem item : forecast) {
                            buffer.append("\t\t\t" +item.toString()+",");
                        }
                        buffer.append("\t\t]");
                    }else{
                        buffer.append("\t\tforecast :null");
                    }
                    buffer.append("\t\tyesterday:" +yesterday.toString());
                    buffer.append("\t}\n");
                    return buffer.toString();
                }
            }

            //---------------------------------------------------------
            public static class DItem{
                public String date;             //    :日
                /**
                 * High and low include a text prefix that getWeather strips with getSubToLast.
                 */
                public String high;             //    :高温
                public String low;              //    :低温
                /**
                 * The date key matched exactly against the ymd argument of getWeatherInFo.
                 */
                public String ymd;              //    :年月日
                public String week;             //    :星期
                public String sunrise;          //    :日出时间
                public String sunset;           //    :日落时间
                public int aqi;                 //    :空气指数
                public String fx;               //    :风向
                /**
                 * Passed on as Weather's fj value.
                 */
                public String fl;               //    :风力
                public String type;             //    :天气
                public String notice;           //    :注意

                public void setDate(String date){this.date= date;}
                public void setHigh(String high){this.high= high;}
                public void setLow(String low){this.low= low;}
                public void setYmd(String ymd){this.ymd= ymd;}
                public void setWeek(String week){this.week= week;}
                public void setSunrise(String sunrise){this.sunrise= sunrise;}
                public void setSunset(String sunset){this.sunset= sunset;}
                public void setAqi(int aqi){this.aqi= aqi;}
                public void setFx(String fx){this.fx= fx;}
                public void setFl(String fl){this.fl= fl;}
                public void setType(String type){this.type= type;}
                public void setNotice(String notice){this.notice= notice;}

                //---------------------------------------------------------
                @Override
                public String toString(){
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("\t\t{\n");
                    buffer.append("\t\t\tdate   :" + date + "\n");
                    buffer.append("\t\t\thigh   :" + high + "\n");
                    buffer.append("\t\t\tlow    :" + low + "\n");
                    buffer.append("\t\t\tymd    :" + ymd + "\n");
                    buffer.append("\t\t\tweek   :" + week + "\n");
                    buffer.append("\t\t\tsunrise:" + sunrise + "\n");
                    buffer.append("\t\t\tsunset :" + sunset + "\n");
                    buffer.append("\t\t\taqi    :" + aqi + "\n");
                    buffer.append("\t\t\tfx     :" + fx + "\n");
                    buffer.append("\t\t\tfl     :" + fl + "\n");
                    buffer.append("\t\t\ttype   :" + type + "\n");
                    buffer.append("\t\t\tnotice :" + notice + "\n");
                    buffer.append("\t\t}\n");
                    return buffer.toString();
                }
            }
        }
    }


    //----------------------------------------------------------------------------------
    //天气类
    public  static class Weather{
        /**
         * Milliseconds when the reply it came from was received, so callers can judge how old the
         * forecast is.
         */
        public long ctime;          //        : 缓存时间

        public String high;         //        : 高温
        public String low;          //        : 低温
        /**
         * Taken from the forecast item's fl value.
         */
        public String fj;           //        : 风级
        public String type;         //        : 天气

        /**
         * Values are stored as given, with no check; high and low arrive already stripped of their
         * prefixes.
         */
        public Weather(final String high, final String low,
                       final String fj,final String type, long ctime){
            this.high = high;
            this.low = low;
            this.fj = fj;
            this.type = type;
            this.ctime = ctime;
        }

        @Override
        public String toString(){
            // Prints the type, then the low-to-high temperature range, then the wind level.
            return "天气:" + type
                    + "   气温:" + low + " ~ " + high
                    + "  风级:" + fj;
        }
    }
    //---------------------------------------------------------------------------------------------
}
