/*
 * Keeps one shared map controller that wraps a set of map implementations keyed by MapType,
 * forwards every Activity lifecycle call to all of them, and forwards drawing, camera and location
 * calls only to the entry selected by mMapType. onCreate must run first, because it binds the
 * context, container view and preferences, calls onCreate on each registered map, then restores
 * the saved type and auto-switch mode and activates that type. setMapType initialises the chosen
 * map, deinitialises the rest, gives the listener only to the chosen one and persists the choice.
 * Most methods lock on mSupMapList.
 */
package com.belbeNor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.FenriBex.FlyLog;
import com.google.android.gms.maps.MapView;
import com.zalmeRa.lxSMRule;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class belbeNorUtil
{
	private static final String TAG = "belbeNorUtil";
	public static final int mMarkerSum	= 18;	//默认显示最大图标数量

	private static final String prefsDataKey = "prefsData";
	private static final String mapSwitchKey = "mapSwitch";
	private static final String mapTypeKey = "mapType";
	/**
	 * Eager singleton, so every caller of getInstance shares one selected map, one listener and
	 * one set of preferences.
	 */
	private static final belbeNorUtil mMapUtil = new belbeNorUtil();

	private Context Cntx = null;
	private SharedPreferences prefsData = null;

	/**
	 * Zero means the type is chosen from location in checkAndSetMapType; a value k above zero
	 * fixes the map to the k-th entry in mSupMapList iteration order, as set by switchMapType.
	 */
	private int AutoMapType = 0;
	/**
	 * Null is never a key in mSupMapList, so while this holds Null every forwarding method finds
	 * no map and returns its fallback value.
	 */
	private MapType mMapType = MapType.Null;
	public static final float mMarkerLen = 30;
	/**
	 * Passed unchanged to initMap of the map being activated; onCreate replaces this initial
	 * value.
	 */
	private float Vy = 1024;
	private ViewGroup mMapView = null;

	/*
	新增地图只需将定制地图类添加到此即可，其他无变动
	 */
	private final Map<MapType, belbeNor> mSupMapList = new HashMap<MapType, belbeNor>()
	{{
		// Each value is a map implementation and each key can be selected through setMapType; keys
		// missing here are rejected there.
		put(MapType.Google,   new lxGoogleMap());
	}};

	/*
		需要注意，由其所在Activity控制构建地图类型，所以此成员为公有
	 */
	public OnMapListener mMapCbk = null;
	/*
		公有静态实例
	 */
	private belbeNorUtil()	{	}
	/**
	 * The same object is used before onCreate and after onDestroy, so its fields must be reset and
	 * rebound by those calls rather than by construction.
	 */
	public static belbeNorUtil getInstance() { return mMapUtil; }

	/**
	 * 获取MapType默认键（本类自行添加元素时，默认为第一）
	 * @return	MapType
	 */
	public MapType getDefaultMapType()
	{
		// This loop only logs the keys; the return value comes from the second iterator.
		for (Iterator<Map.Entry<MapType, belbeNor>> iterator = mSupMapList.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<MapType, belbeNor> type = iterator.next();
			Log.d(TAG, "getDefaultMapType: " + type.getKey());
		}
		// Returns the first key in HashMap iteration order, which need not be insertion order;
		// with the single Google entry that is Google, and with an empty map the result is null.
		Iterator<Map.Entry<MapType, belbeNor>> iterator = mSupMapList.entrySet().iterator();
		if (iterator.hasNext())
			return iterator.next().getKey();
		return null;
	}
	/**
	 * 添加监听
	 * @param cbk
	 */
	public void setOnMapListener(OnMapListener cbk)
	{
		// The listener is stored even when the selected type is Null, so setMapType can hand it to
		// the map activated later.
		mMapCbk = cbk;
		synchronized(mSupMapList)
		{
			for (MapType type : mSupMapList.keySet())
			{
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null)
				{
					// Only the active map receives the listener and the rest get null, so
					// callbacks come from one map at a time.
					belbenor.mMapCbk = (type == mMapType)? mMapCbk : null;
				}
			} //#end for
		} //#end synchronized
	}

	/*
	onCreate函数主要处理：
	1、为保存参数  生成prefsData实例
	2、初始化已加入列表中的地图类型
	3、读取已保存地图参数，初始化-mapType，
	 */
	public void onCreate(Context cntx, Bundle savedInstanceState, ViewGroup view, MapView gView, float vy)
	{
		Cntx = cntx;
		mMapView = view;
		Vy = vy;
		// Preferences must exist before setMapType at the end of this method, because setMapType
		// writes the restored choice back through them.
		prefsData = cntx.getSharedPreferences(prefsDataKey, Context.MODE_PRIVATE);

		synchronized(mSupMapList)
		{
			for (MapType type : mSupMapList.keySet())
			{
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null)
				{
					// The Google implementation needs the caller's MapView before its own
					// onCreate; other implementations receive only the context and bundle.
					if (belbenor instanceof lxGoogleMap) {
						lxGoogleMap googleMap = (lxGoogleMap) belbenor;
						Log.d(TAG, "谷歌地图--");
						googleMap.setMapView(gView);
					}
					belbenor.onCreate(cntx, savedInstanceState);
				}
			}
		}

		// Relies on at least one registered map, since its name is the fallback read below.
		MapType type_dafult  = getDefaultMapType();		//获取默认地图类型
		AutoMapType = prefsData.getInt(mapSwitchKey, 0);//读取上次保存
		// A stored name that no longer matches any registered key leaves the default in place,
		// because the loop below only replaces it on an exact name match.
		String saveType = prefsData.getString(mapTypeKey, type_dafult.toString());//读取上次保存
		for (MapType type : mSupMapList.keySet())	//查找是否有存在此类型的合法地图
		{
			if (type.toString().equals(saveType))
			{
				type_dafult = type;
				break;
			}
		}	//#end for
		Log.d(TAG, "mapType 0: " + mMapType + " " +type_dafult + "  " + AutoMapType);
		// After onDestroy mMapType is Null, so this call is not skipped by the equality check in
		// setMapType and the restored map is initialised again.
		setMapType(type_dafult);
	}

	/*
	下面重载函数含义，见正常的Activity，所以在对应活动生命周期进行处理
	 */
	public void onStart()
	{
		// Lifecycle calls go to every registered map, not only the active one, since all of them
		// ran onCreate.
		synchronized (mSupMapList)
		{
			for (MapType type : mSupMapList.keySet()) {
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null)
					belbenor.onStart();
			}
		}
	}
	public void onResume()
	{
		synchronized (mSupMapList)
		{
			for (MapType type : mSupMapList.keySet()) {
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null)
					belbenor.onResume();
			}
		}
	}
	public void onPause()
	{
		synchronized (mSupMapList)
		{
			for (MapType type : mSupMapList.keySet()) {
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null)
					belbenor.onPause();
			}
		}
	}
	public void onStop()
	{
		synchronized (mSupMapList)
		{
			for (MapType type : mSupMapList.keySet()) {
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null)
					belbenor.onStop();
			}
		}
	}
	/*
	destory函数，主要
	1、实现lxMap有多种地图主要区别，仍由其具体的地图类实现
	 */
	public void onDestroy()
	{
		synchronized (mSupMapList)	//destory
		{
			for (MapType type : mSupMapList.keySet()) {
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null){
					// Each map is detached from the stored container before its own onDestroy.
					belbenor.deinitMap(mMapView);//这是在一个Activity传入的View拷贝到多个界面使用后，回收时的特殊操作
					mMapView = null;
					belbenor.onDestroy();
				}
			} //#end for
			if (mMapCbk != null)
				mMapCbk = null;
			// Resetting to Null makes later forwarding calls return fallbacks and lets the next
			// onCreate reactivate a map.
			mMapType = MapType.Null;
			Cntx = null;
		} //#end synchronized
	}

	public void onLowMemory()
	{
		synchronized (mSupMapList)
		{
			for (MapType type : mSupMapList.keySet()) {
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null)
					belbenor.onLowMemory();
			}
		}
	}
	public void onSaveInstanceState(Bundle outState)
	{
		synchronized (mSupMapList)	//saveInstanceState
		{
			for (MapType type : mSupMapList.keySet()) {
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null)
					belbenor.onSaveInstanceState(outState);
			}
		}
	}
	/*
	moveCameraDef的内部处理由具体地图类实现
	 */
	public void moveCameraDef()
	{
		synchronized(mSupMapList)
		{
			// Pattern used by the forwarding methods below: look up the active map, call it if
			// present, otherwise do nothing or return a fixed fallback.
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.moveCameraDef();
		}
	}
	/*
	moveCameraAir的内部处理由具体地图类实现
	 */
	public boolean moveCameraAir()
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.moveCameraAir();
			return false;
		}
	}

	/*
	setLocationType的内部处理由具体地图类实现
	 */
	public void setLocationType(boolean isCamera_auto)
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.setLocationType(isCamera_auto);
		}
	}
	/*
	获取当前地图的视图
	 */
	public FrameLayout getMapView ()
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.getMapView();
			return null;
		}
	}
	/*
	searchAircraftClean的内部处理由具体地图类实现
	 */
	public void searchAircraftClean()
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.searchAircraftClean();
		}
	}
	/*
	searchAircraftLatLng的内部处理由具体地图类实现
	 */
	public void searchAircraftLatLng(FlyLog.RecInFo recInFo)
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.searchAircraftLatLng(recInFo);
		}
	}
	/*
	searchAircraftLatLng的内部处理由具体地图类实现
	 */
	public void searchAircraftLatLng(lxGps.lxLoc drone)
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.searchAircraftLatLng(drone);
		}
	}

	/*
	setAircraftLatLng的内部处理由具体地图类实现
	 */
	public void setAircraftLatLng(double LatDt, double LonDt, float fenceDis, float yaw)
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.setAircraftLatLng(LatDt, LonDt, fenceDis, yaw);
		}
	}
	/*
	根据经纬度是否在国外自动选择地图类型
	不支持时使用getDefaultMapType的返回值
	 */
	public void checkAndSetMapType(double LatDt, double LonDt)
	{
		// Any fixed choice from switchMapType disables location-based selection.
		if (AutoMapType != 0)	//不为auto则跳出
			return;

		// The constructor takes longitude first, then latitude.
		lxGps.lxLoc lxLoc = new lxGps.lxLoc(LonDt, LatDt);
		// Zero or invalid fixes cannot place the point, so the current type is kept.
		if (lxLoc.isZero() || lxLoc.isInvalid())
			return;
		boolean isGlobal = lxGps.isLocationOutOfChina(LatDt, LonDt);
		// Points outside China select Google, points inside select Gaoder; with only Google
		// registered, a point inside China falls back to getDefaultMapType, which again returns
		// Google.
		MapType test = isGlobal ? MapType.Google : MapType.Gaoder;
		if (!mSupMapList.containsKey(test))
			test = getDefaultMapType();	//不支持此地图类型，就用默认代上
		setMapType(test);
		Log.w(TAG, String.format(Locale.ENGLISH, "确定地图类型 当前地图:%s  定位%s {lat:%f, lon:%f}",
				mMapType, (isGlobal ? "国外" : "国内"), LatDt, LonDt));
	}
	/*
	检测是否为当前的地图类型
	 */
	public boolean checkMapType(MapType type)
	{
		return (type == mMapType);
	}
	/*
	在工具类切换地图
	0 为auto
	 */
	public int switchMapType()
	{
		// With fewer than two maps there is nothing to cycle through, so the mode is returned
		// unchanged and nothing is persisted.
		if (mSupMapList.size() < 2)
			return AutoMapType;
		// 在auto与各地图类型间循环
		AutoMapType = (AutoMapType + 1) % (mSupMapList.size() + 1);

		// Example with two maps: AutoMapType goes 0 to 1 (first entry), 1 to 2 (second entry), 2
		// to 0; at 0 no index matches, so the current map stays until checkAndSetMapType picks one
		// from the next location.
		int index = 0;
		for (Map.Entry<MapType, belbeNor> entry: mSupMapList.entrySet()) {
			if (AutoMapType - 1 ==  index) {
				setMapType(entry.getKey());
				break;
			}
			index ++;
		}
		return AutoMapType;
	}
	/*
	获取当前的地图类型
	 */
	public MapType getMapType()
	{
		return mMapType;
	}
	/*
	setMapType的内部处理由具体地图类实现
	 */
	public void setMapType(MapType mtype)
	{
		// Reselecting the current type is a no-op, so maps are not deinitialised and reinitialised
		// and nothing is written.
		if (mtype == null || mMapType == mtype)
			return;
		if (!mSupMapList.containsKey(mtype))
			return;

		// The field is updated before the loop so the comparisons inside it pick out the new map.
		mMapType = mtype;
		synchronized(mSupMapList)	//setMapType
		{
			for (MapType type : mSupMapList.keySet())
			{
				belbeNor belbenor = mSupMapList.get(type);
				if (belbenor != null) {
					// Same listener rule as setOnMapListener, applied when the active map changes.
					belbenor.mMapCbk = (type == mMapType) ? mMapCbk : null;
					Log.d(TAG, "MAPTYPE" + (type == mMapType));
					if (type == mMapType) {
						belbenor.initMap(mMapView, Vy);
					}else {
						belbenor.deinitMap(mMapView);
					}
				}
			}
			// Listeners are told after the new map is initialised and the others deinitialised.
			if (mMapCbk != null)
				mMapCbk.onMapTypeChange(mMapType);
		} //#end synchronized

		// Before onCreate no preferences exist, so a type set then is applied but not saved.
		if (prefsData != null)
		{
			SharedPreferences.Editor editor = prefsData.edit();
			editor.putString(mapTypeKey, mMapType.toString());
			editor.putInt(mapSwitchKey, AutoMapType);
			// commit writes synchronously and returns whether the write succeeded; the result is
			// only logged.
			boolean res = editor.commit();
			Log.d(TAG, "mapType 1:" + (res ? 1 : -1) + "  " + mMapType.toString() + "  " + AutoMapType);
		}
	}
	/*
	setMapMode的内部处理由具体地图类实现
	 */
	public void setMapMode(boolean isMapNormal)
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.setMapMode(isMapNormal);
		}
	}
	/*
	addMarkerAndUpLine的内部处理由具体地图类实现
	 */
	public boolean addMarkerAndUpLine(double latDt, double lonDt)
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.addMarkerAndUpLine(latDt, lonDt);
			return false;
		}
	}
	/*
	apenAircraftToLine的内部处理由具体地图类实现
	 */
	public void apenAircraftToLine()
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.apenAircraftToLine();
		}
	}
	/*
	setPathLine的内部处理由具体地图类实现
	 */
	public void setPathLine(List<PointF> pathList)
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.setPathLine(pathList);
		}
	}

	public void setCleanMarkerList()
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				belbenor.setCleanMarkerList();
		}
	}
	/*
	submitGpsPointDada的内部处理由具体地图类实现
	 */
	public int submitGpsPointDada(int MaxNums, OnSubmitGpsDadaListenr listenr)
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.submitGpsPointDada(MaxNums, listenr);
			return 0;
		}
	}
	/*
	获取当前定位点
	 */
	public lxGps.lxLoc getCurLocation()
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.getCurLocation();
			// A fresh default location is returned instead of null when no map is active, so
			// callers can always call methods on the result.
			return new lxGps.lxLoc();
		}
	}
	/*
	获取地图的标记数
	 */
	public int getMarksCount()
	{
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.getMarksCount();
			return 0;
		}
	}
	/*
	获取精度
	 */
	public float getAccuracy() {
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.accuracy;
			// These getters read fields kept by the active map and report 0 when no map is active.
			return 0;
        }
    }
	/*
	获取方位
	 */
	public float getBearing() {
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.bearing;
			return 0;
        }
    }
	/*
	获取精时间（毫秒）
	 */
	public long getUpLatLonDtTime() {
		synchronized(mSupMapList)
		{
			belbeNor belbenor = mSupMapList.get(mMapType);
			if (belbenor != null)
				return belbenor.LatLonTimeDtMs;
			return 0;
        }
    }

	//获取当前地图类型
	public enum MapType
	{
		/**
		 * Placeholder state for no active map; onDestroy resets to it.
		 */
		Null,
		Gaoder,		//高德地图
		Google		//谷歌地图
	} //#end enum MapType

	////////////-----------------start-下面监听接口可导出公用-----------------------//////////////

	public interface OnMapListener
	{
		/**
		 * 地图类型改变时触发
		 * @param newType
		 */
		void onMapTypeChange(MapType newType);
		/**
		 * 地图标签改变时触发
		 * @param markSum
		 */
		void onMapMarkSumChange(int markSum);	//标签改变回调
		/**
		 * 地图当前设备定位改变时触发
		 * @param LatDt
		 * @param LonDt
		 * @param isInvalidPt 此点的合法性
		 */
		void onLocationChanged(double LatDt, double LonDt, boolean isInvalidPt);
		/**
		 * 地图经纬度改变或视角变化时触发
		 * bMapYToLatScale 当前屏幕上纬度1度对应值
		 *
		 * @param LatDt
		 * @param LonDt
		 * @param bMapYToLatScale
		 * @param Zoom
		 */
		void onMapScaleChanged(double LatDt, double LonDt, float bMapYToLatScale, float Zoom); //地图wgs84 左上点绝对坐标、地图比例 ,地图缩放
		/**
		 * 地图点击时触发
		 * @param LatDt
		 * @param LonDt
		 */
		void onMapClick(double LatDt, double LonDt);	//点击事件回调两个参数暂考虑为wgs84
	} //#end OnMapListener

	/**
	 * 提交飞机航迹点到画线接口
	 */
	public interface OnSubmitGpsDadaListenr
	{
		/**
		 * 提交 ，并回传
		 * @param index	// 当前点
		 * @param num	// 点数
		 * @param pRect	// 各点经纬度
		 */
		void OnSubmitGpsDadaCbk(int index, int num, lxSMRule.lxPt... pRect);

	} //#end OnSubmitGpsDadaListenr

	// 获取应用签名的SHA1值，以冒号分隔的十六进制字符串
	public static String sHA1(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed.
			byte[] cert = info.signatures[0].toByteArray();
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(cert);
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < publicKey.length; i++) {
				// Masking with 0xFF turns the signed byte into 0 to 255, so negative bytes do not
				// yield long hex strings.
				String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
				// Single hex digits get a leading zero, so bytes 0x0A and 0xFF become "0A:FF"
				// after joining.
				if (appendString.length() == 1)
					hexString.append("0");
				hexString.append(appendString);
				hexString.append(":");
			}
			String result = hexString.toString();
			// Drops the trailing colon left by the loop.
			return result.substring(0, result.length()-1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup or SHA1 digest fails, so callers must handle null.
		return null;
	}
	////////////-------end-上面监听接口可导出公用------------------------//////////////////////

} //#end class belbeNorUtil
