/*
 * Adapts a Google map to the belbeNor map interface: it hosts a MapView, forwards the host's
 * lifecycle calls to it, and once onMapReady supplies the GoogleMap it draws an aircraft marker, a
 * searched-record marker, numbered route markers joined by a red polyline, a blue
 * aircraft-to-phone line and a circle around the phone position. Phone fixes come from the fused
 * location API through a GoogleApiClient that initMap connects; onConnected hands the map a
 * LocationSource whose activate starts the updates. Each accepted fix goes through
 * lxGps.wgs84_gcj02 before it is stored in mGpsCoord, shown and passed to mMapCbk, and route
 * points go back through gcj02_wgs84 when submitted. onCreate must run before initMap, and the
 * drawing methods rely on gMap, which is only set in onMapReady.
 */
package com.belbeNor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiladRc.R;
import com.FenriBex.FlyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixviVan.lgPro;
import com.cybeRel.LgFile;
import com.cybeRel.cybeRel;
import com.zalmeRa.lxSMRule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lxGoogleMap extends belbeNor implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		OnMapReadyCallback, LocationListener {
	
	private static final String TAG = "谷歌地图";
	
	/**
	 * Key of the nested Bundle that holds only the MapView's own saved state, kept apart from the
	 * host's other entries.
	 */
	private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
	private       GoogleMap  gMap;
	private       MapView    GgMapView     = null;
	private       UiSettings mMapSets;
	/**
	 * Live aircraft marker, created on the first setAircraftLatLng and removed by AircraftClean or
	 * deinitMap.
	 */
	private       Marker     mAircraftMk;
	private       Marker     SearchAircraftMk;
	private       Circle     mCurFence;
	/**
	 * Route markers in path order; each holds its zero-based index as tag and shows index+1 as its
	 * label. Public and also used as the lock for every change to the list.
	 */
	public  final List<Marker>    mMarkers = new ArrayList<>();
	/**
	 * Red route polyline, rebuilt from scratch by setMapPolyline on every change rather than
	 * edited in place.
	 */
	public        Polyline   mGdPolyline;
	public        Polyline   mArfPholine;
	private       boolean    isWx          = false;
	
	private GoogleApiClient mApiClient;
	private LocationRequest mLocationRequest       = null;
	private LocationSource.OnLocationChangedListener  mLocationChangeCbk    = null;
	/**
	 * Given to the map in onConnected; the map calls activate when the my-location layer is turned
	 * on, and the listener kept there receives each shifted fix from onUpdateLocation so the blue
	 * dot matches mGpsCoord.
	 */
	private LocationSource mLocationSource       = new LocationSource()
	{
		@Override
		public void activate(LocationSource.OnLocationChangedListener listener)
		{
			mLocationChangeCbk = listener;
			setLocationUpdates(true);
		}
		@Override
		public void deactivate()
		{
			mLocationChangeCbk = null;
			setLocationUpdates(false);
		}
	};
	/**
	 * Previous accepted fix and its time, used only to log the distance and interval between
	 * consecutive fixes.
	 */
	private lxGps.lxLoc TmpLoc              = null;
	private long               TmpTimeMs           = 0;
	/**
	 * Last raw fix, compared with each new one to drop jumps.
	 */
	private final lxGps.lxLoc OldLoc              = new lxGps.lxLoc();
	/**
	 * Set by initMap; onUpdateLocation clears it on first use. onLocationChanged always passes
	 * true, so this flag alone never blocks a fix.
	 */
	private boolean            isUpdataCoord       = true;
	/**
	 * Time of the last fused-location callback; 0 means no callback yet, so the next interval is
	 * measured as 0 and that fix is skipped.
	 */
	private long               OldTimeMs           = 0;
	/**
	 * Guards onGeocoder so at most one lookup thread runs; stays true once a lookup has found a
	 * locality.
	 */
	private boolean            isGeocoder          = false;
	
	/**
	 * @func   : @ 设置Map窗口<p>
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Context cntx, Bundle savedInstanceState)
	{
		// The application context is kept so the MapView, geocoder and views created here do not
		// hold the caller's context.
		Cntx = cntx.getApplicationContext();
		
		// MapView requires that the Bundle you pass contain _ONLY_ data in the
		// format returned by {@link #onSaveInstanceState(Bundle)}.
		Bundle mapViewBundle = null;
		if (savedInstanceState != null) {
			mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
		}
		// A view supplied earlier by setMapView is kept and only created here when absent.
		if (GgMapView == null)
		{
			GgMapView = new MapView(Cntx);
		}
		GgMapView.onCreate(mapViewBundle);
		// The map arrives later in onMapReady; until then gMap is null.
		GgMapView.getMapAsync(this);
		mCity.init(Cntx);
		mApiClient = new GoogleApiClient.Builder(Cntx)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		// The request is built here but only used once the client connects and
		// setLocationUpdates(true) runs.
		onInitLocationRequest();
	}
	
	@Override
	public void onStart()
	{
		GgMapView.onStart();
	}
	
	@Override
	public void onResume()
	{
		GgMapView.onResume();
		// Updates can only be added or removed on a connected client; before connection
		// onConnected takes care of starting them.
		if (mApiClient.isConnected())
		{
			setLocationUpdates(true);
		}
	}
	
	@Override
	public void onPause()
	{
		GgMapView.onPause();
		if (mApiClient.isConnected())
		{
			setLocationUpdates(false);
		}
	}
	
	@Override
	public void onStop()
	{
		GgMapView.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		// Disconnecting also stops the fused updates sent to this listener.
		if (mApiClient!=null)
		{
			// 停止监听
			if (mApiClient.isConnected() ||
					mApiClient.isConnecting())
			{
				mApiClient.disconnect();
			}
		}
		// Cleared before the view is destroyed so gMap null checks elsewhere skip drawing
		// afterwards.
		gMap = null;
		GgMapView.onDestroy();
	}
	
	@Override
	public void onLowMemory()
	{
		GgMapView.onLowMemory();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// An existing nested bundle is reused so the MapView writes into the same entry each time.
		Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
		if (mapViewBundle == null)
		{
			mapViewBundle = new Bundle();
			outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
		}
		GgMapView.onSaveInstanceState(mapViewBundle);
	}
	
	/**
	 * @func   : @ 设置Map窗口<p>
	 * @param mapView
	 */
	public void setMapView(MapView mapView)
	{
		GgMapView = mapView;
	}
	
	/**
	 * @func   : @ 返回控件<p>
	 * @return
	 */
	@Override
	public FrameLayout getMapView()
	{
		return GgMapView;
	}
	
	/**
	 * @func   : @ 注入本地地图<p>
	 * @param mMapView
	 * @param y
	 */
	@Override
	public void initMap(ViewGroup mMapView, float y)
	{
		// Removing first lets a repeated initMap add the view again without it already having this
		// parent; index 0 puts the map beneath the container's other children.
		mMapView.removeView(GgMapView);
		mMapView.addView(GgMapView,0);
		// Vy sets the marker sizes: each marker view is 0.07 of it on a side.
		Vy = y;
		LgFile.createDir(lgPro.getGdMapPath(Cntx)+"Google/");
		isUpdataCoord = true;
		// Resetting the callback time makes the first fix after re-init count as a 0 ms interval,
		// so it is skipped.
		OldTimeMs = 0;
		if (mApiClient!=null)
		{
			// A successful connection leads to onConnected, which wires the location source and
			// starts updates.
			mApiClient.connect();
		}
	}
	
	/**
	 * 设置是否显示定位按钮
	 * */
	private void setMyLocationEnabled(boolean enabled)
	{
		// The location source is detached even when permission is missing and the method returns
		// early.
		gMap.setLocationSource(null);
		// 检查定位权限
		if (ActivityCompat.checkSelfPermission(Cntx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			ActivityCompat.checkSelfPermission(Cntx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		// 显示定位层
		gMap.setMyLocationEnabled(enabled);
	}
	
	@Override
	public void deinitMap(ViewGroup mMapView)
	{
		// Nothing is torn down, not even the client, when no container is given.
		if (mMapView==null)
		{
			return;
		}
		mMapView.removeView(GgMapView);
		if (mAircraftMk!=null)
		{
			mAircraftMk.remove();
			mAircraftMk = null;
		}
		if (SearchAircraftMk!=null)
		{
			SearchAircraftMk.remove();
			SearchAircraftMk = null;
		}
		if (mLocationSource!=null)
		{
			// deactivate drops the map's listener and removes the fused updates while the client
			// is still connected, so it must come before disconnect.
			mLocationSource.deactivate();
		}
		if (gMap!=null)
		{
			gMap.setLocationSource(null);
			setMyLocationEnabled(false);
		}
		if (mApiClient!=null)
		{
			mApiClient.disconnect();
		}
	}
	
	@Override
	public boolean addMarkerAndUpLine(double lat,double lon)
	{
		// Adds a marker only while fewer than belbeNorUtil.mMarkerSum exist; at the limit the
		// point is ignored and the line left as it is.
		synchronized (mMarkers)
		{
			if (mMarkers.size() < belbeNorUtil.mMarkerSum)
			{
				mMarkers.add(greateGdPathsMarkerView(lat, lon, mMarkers.size()));
				setMapPolyline(mMarkers, false);
			}
		}
		if (mMapCbk!=null)
		{
			mMapCbk.onMapMarkSumChange(mMarkers.size());
		}
		// True means the list is full, e.g. with a limit of 10 the tenth add returns true and
		// later calls add nothing.
		return mMarkers.size()>=belbeNorUtil.mMarkerSum;
	}
	
	@Override
	public void apenAircraftToLine()
	{
		// Redraws the route with the aircraft position as its first point when an aircraft marker
		// exists.
		setMapPolyline(mMarkers,true);
	}
	
	@Override
	public void setAircraftPhoneLine()
	{
		if (mAircraftMk==null)
		{
			return;
		}
		if (mArfPholine!=null)
		{
			mArfPholine.remove();
			mArfPholine = null;
		}
		List<LatLng> mPoints = new ArrayList<>();
		mPoints.add(mAircraftMk.getPosition());
		// The phone end is mGpsCoord as stored, already in the map's shifted coordinates, so no
		// conversion is applied.
		mPoints.add(new LatLng(mGpsCoord.lat,mGpsCoord.lon));
		mArfPholine = gMap.addPolyline(new PolylineOptions().addAll(mPoints)
				.width(6)
				.color(Color.argb(255, 0, 0, 255)));
	}
	
	@Override
	public void setMapMode(boolean isWx)
	{
		this.isWx = isWx;
		if (gMap!=null)
		{
			// Hybrid when isWx is set, terrain otherwise; when the map is not ready yet the flag
			// is applied later from onConnected.
			gMap.setMapType(isWx ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_TERRAIN);
		}
	}
	
	@Override
	public void setLocationType(boolean isFolowMap)
	{
		isMapFollow = isFolowMap;
	}
	
	/**
	 * 移动视图到默认点
	 * */
	@Override
	public void moveCameraDef()
	{
		// Locked so a concurrent fix cannot change lat and lon between the check and the move.
		synchronized (mGpsCoord)
		{
			if (gMap == null || mGpsCoord.isInvalid())
			{ // 当位置无效时，设置编辑地图未默认位置
				return;
			}
			gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mGpsCoord.lat, mGpsCoord.lon), MapDefScl));
		}
		// A second move to the same target at the same zoom, done to refresh the aircraft rotation
		// and report the view through onMapScaleChanged.
		moveCamera(gMap.getCameraPosition().target,MapDefScl);
	}
	
	/**
	 * 移动视图到飞机点
	 * @return*/
	@Override
	public boolean moveCameraAir()
	{
		if (gMap!=null && mAircraftMk!=null)
		{
			moveCamera(mAircraftMk.getPosition(), MapDefScl);
			return true;
		}
		return false;
	}
	
	/**
	 * 视图到移动
	 * */
	@SuppressWarnings("SuspiciousNameCombination")
	private void moveCamera(LatLng latlng, float zoom)
	{
		// Jumps without animation to the point at the given zoom, then re-applies the aircraft
		// rotation for the current bearing.
		gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(latlng.latitude, latlng.longitude), zoom));
		// 设置飞机自转
		float rotation = gMap.getCameraPosition().bearing - mAircraftYaw;
		if (mAircraftMk!=null)
		{
			mAircraftMk.setRotation(360f - rotation);
		}
		if (mMapCbk!=null)
		{
			mMapCbk.onMapScaleChanged(latlng.latitude, latlng.longitude,
				gMap.getCameraPosition().zoom,
				gMap.getCameraPosition().bearing);
		}
	}
	
	/**
	 * 清除查询到的飞机标记
	 * */
	@Override
	public void searchAircraftClean()
	{
		// Locked on this, as AircraftClean and the search marker creation are, so the marker is
		// not removed while being replaced.
		synchronized (this)
		{
			if (SearchAircraftMk != null)
			{
				SearchAircraftMk.hideInfoWindow();
				SearchAircraftMk.remove();
				SearchAircraftMk = null;
			}
		}
	}
	
	@Override
	public void searchAircraftLatLng(lxGps.lxLoc drone)
	{
	
	}
	
	/**
	 * 在地图上显示查询到的飞机记录位置
	 * */
	@Override
	public void searchAircraftLatLng(FlyLog.RecInFo recInFo)
	{
		if (recInFo == null)
		{
			return;
		}
		// Showing a record removes the live aircraft marker first, so only the record's marker is
		// on the map.
		AircraftClean();
		// The recorded position goes through wgs84_gcj02 before placing, as setAircraftLatLng
		// does with the live one.
		LatLng latLng = wgs84_gcj02(recInFo.Drone.lat, recInFo.Drone.lon);
		String msgText = cybeRel.TimeLong2Str("yyyy-MM-dd HH:mm:ss", recInFo.getStartTimeMs());
		String label0 = String.format(Locale.ENGLISH,"D:%.1fm",recInFo.Distance);
		String label1 = String.format(Locale.ENGLISH,"H:%.1fm",recInFo.High);
		synchronized (this)
		{
			if (SearchAircraftMk == null)
			{
				// Square icon 0.07 of Vy on a side; e.g. Vy 1000 gives 70 px with 22.4 px text.
				// The TextView carries no text, only the background image.
				float s = Vy * 0.07f;
				TextView tv = new TextView(Cntx);
				tv.setText(null);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.32f * s);
				tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				tv.setPadding(0,0,0,0);
				tv.setTextColor(0xFF0091FF);
				tv.setBackgroundResource(R.mipmap.aircraft_marker0);
				cybeRel.setViewLayoutWH(s, s, tv);
				MarkerOptions markerOps = new MarkerOptions();
				markerOps.position(latLng);
				markerOps.anchor(0.5f, 0.5f);
				markerOps.draggable(false);
				markerOps.icon(fromView(tv));
				SearchAircraftMk = gMap.addMarker(markerOps);
				
			}else
			{
				SearchAircraftMk.setPosition(latLng);
			}
			// The record's start time, formatted as date and time, is shown as the marker's info
			// window title.
			SearchAircraftMk.setTitle(msgText);
			SearchAircraftMk.showInfoWindow();
			// Centres on the record at the default zoom without animation.
			gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,MapDefScl));
		}
	}
	/**
	 * @func   : @ 清除表记<p>
	 */
	@Override
	public void AircraftClean()
	{
		synchronized (this)
		{
			if (mAircraftMk != null)
			{
				mAircraftMk.hideInfoWindow();
				mAircraftMk.remove();
				mAircraftMk = null;
			}
		}
	}
	
	/**
	 * @func   : @ 设置表记轨迹点<p>
	 * @param lat
	 * @param lon
	 * @param disten
	 * @param ag
	 */
	@Override
	public void setAircraftLatLng(double lat,double lon,float disten,float ag)
	{
		if (gMap == null)
		{
			return;
		}
		// Incoming coordinates are shifted before placing; the marker and lines all live in the
		// map's coordinates.
		LatLng latLng = wgs84_gcj02(lat, lon);
		if (mAircraftMk == null)
		{
			float scl = Vy*0.07f;
			// Height keeps the icon's 921:657 ratio; e.g. Vy 1000 gives 70 by about 98.1 px.
			float s_w=scl, s_h=921f*scl/657f;
			TextView tv = new TextView(Cntx);
			tv.setText(null);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.32f*s_h);
			tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			tv.setPadding(0,0,0,0);
			tv.setTextColor(0xFF0091FF);
			tv.setBackgroundResource(R.mipmap.aircraft_marker);
			cybeRel.setViewLayoutWH(s_w,s_h,tv);
			MarkerOptions markerOps = new MarkerOptions();
			markerOps.position(latLng);
			markerOps.anchor(0.5f, 0.640608f);
			markerOps.draggable(false);
			markerOps.icon(fromView(tv));
			mAircraftMk = gMap.addMarker(markerOps);
		}
		else
		{
			mAircraftMk.setPosition(latLng);
		}
		// Yaw is stored so camera moves can re-rotate the marker without a new position.
		mAircraftYaw = ag;
		float rotation = gMap.getCameraPosition().bearing - mAircraftYaw;
		mAircraftMk.setRotation(360f - rotation);
		// The distance becomes the fence radius, redrawn here and on each later phone fix.
		mCircleRadius = disten;
		
		// The fence is drawn only while the phone position is valid and not zero.
		if (!mGpsCoord.isInvalid() && !mGpsCoord.isZero())
		{
			setCurFence(mGpsCoord.lat,mGpsCoord.lon,mCircleRadius);
		}
	}
	
	/**
	 * 在地图上添加圆
	 * */
	@Override
	public void setCurFence(double lat, double lon,double radius)
	{
		// The circle is created once and then moved and resized, so repeated calls leave a single
		// fence; radius is in metres, as CircleOptions takes it.
		if (mCurFence == null)
		{
			mCurFence = gMap.addCircle(new CircleOptions()
					.center(new LatLng(lat, lon))
					.radius(radius)
					.fillColor(Color.argb(102, 140, 151, 205))
					.strokeColor(Color.argb(255, 255, 0, 0))
					.strokeWidth(2));
		}
		else
		{
			mCurFence.setCenter(new LatLng(lat,lon));
			mCurFence.setRadius(radius);
		}
		Log.d(TAG, "google setCurFence: "+radius);
	}
	
	/**
	 * func   : @ 根据手绘路径点产生路径<p>
	 * @param pts
	 */
	@Override
	public void setPathLine(List<PointF> pts)
	{
		// A drawn path replaces the whole route.
		setCleanMarkerList();
		int cost = 0;
		Log.i(TAG, "onlxPathViewTouchEvent list: " + pts.size());
		for (PointF v : pts)
		{
			// Samples every sixth screen point, indices 0, 6, 12 and so on; e.g. 20 touch points
			// give markers from points 0, 6, 12 and 18.
			if (cost++%6==0)
			{
				LatLng mPos = gMap.getProjection()
						.fromScreenLocation(new Point((int) v.x, (int) v.y));
				// Stops sampling once the marker limit is reached.
				if (addMarker2Line(mPos.latitude, mPos.longitude)) {
					break;
				}
			}
		}
		setMapPolyline(mMarkers, false);
	}
	
	@Override
	public void setCleanMarkerList()
	{
		// Removes each marker from the map before clearing the list, then reports the new count of
		// 0.
		synchronized (mMarkers)
		{
			for (Marker v:mMarkers)
			{
				v.remove();
			}
			mMarkers.clear();
			if (mGdPolyline!=null)
			{
				mGdPolyline.remove();
			}
			if (mMapCbk!=null)
			{
				mMapCbk.onMapMarkSumChange(mMarkers.size());
			}
		}
	}
	
	@Override
	public int submitGpsPointDada(int forCnt, belbeNorUtil.OnSubmitGpsDadaListenr cbk)
	{
		// Held for the whole submission so the list cannot change between reading its size and the
		// callbacks.
		synchronized (mMarkers)
		{
			int maks = mMarkers.size();
			// 提交
			for (int ii=0;ii<Math.max(1,forCnt);ii++)
			{
				for (int i = 0; i < maks; i++)
				{
					// Marker positions are in the map's coordinates and go back through
					// gcj02_wgs84 before they are handed on.
					cbk.OnSubmitGpsDadaCbk(i, maks,
							getlxPt(gcj02_wgs84(mMarkers.get(i).getPosition())));
				}
			}
			return maks;
		}
	}
	
	@Override
	public lxGps.lxLoc getCurLocation()
	{
		synchronized (mGpsCoord)
		{
			// Returns a new value passed back through gcj02_wgs84, not the shared mGpsCoord.
			return lxGps.gcj02_wgs84(new lxGps.lxLoc(mGpsCoord.lon,mGpsCoord.lat));
		}
	}
	
	/**
	 * 获取路径点数目
	 * */
	@Override
	public int getMarksCount()
	{
		return mMarkers.size();
	}
	
	// 初始化请求
	private void onInitLocationRequest()
	{
		// 设置定位参数
		mLocationRequest = new LocationRequest();
		// 多久请求一次最新的定位信息
		mLocationRequest.setInterval(100);
		// 最快多久进行一次请求
		mLocationRequest.setFastestInterval(1000);
		// 请求高精度定位
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
	
	/**
	 * 设置定位信息的请求
	 * */
	private void setLocationUpdates(boolean request)
	{
		// Does nothing unless the client is connected, so calls from activate or onResume before
		// connection are ignored.
		if (LocationServices.FusedLocationApi == null ||
			mApiClient == null ||
			!mApiClient.isConnected())
		{
			return;
		}
		if (request)
		{
			// Updates start only when either fine or coarse location permission is granted.
			if (ActivityCompat.checkSelfPermission(Cntx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(Cntx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
			try
			{
				// Failures from the fused API are logged and swallowed so lifecycle calls
				// continue.
				if (mLocationRequest != null)
				{
					LocationServices.FusedLocationApi
							.requestLocationUpdates(mApiClient,
									mLocationRequest, this);
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}else
		{
			try
			{
				LocationServices.FusedLocationApi
						.removeLocationUpdates(mApiClient, this);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 连接到Google Play services成功后将开启定位更新
	 * */
	@Override
	public void onConnected(Bundle bundle)
	{
		Log.i(TAG, "onConnected: 连接成功");
		// 检查location权限
		if (ActivityCompat.checkSelfPermission(Cntx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(Cntx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			Log.e(TAG, "onConnected: 没有权限");
			return;
		}
		// All setup is skipped when the map is not ready yet.
		if (gMap!=null && LocationServices.FusedLocationApi!=null)
		{
			LocationAvailability availability = LocationServices.FusedLocationApi.getLocationAvailability(mApiClient);
			// The last known fix is read only when the service reports a location as available.
			boolean state = availability!=null && availability.isLocationAvailable();
			Location location = state?LocationServices.FusedLocationApi.
					getLastLocation(mApiClient):null;
			Log.e(TAG, "state="+state+"  "+(location==null)+"  "+(availability==null));
			double lat = (state && location!=null)?location.getLatitude():0;
			double lon = (state && location!=null)?location.getLongitude():0;
			// mGpsCoord is seeded here with the last known position, unshifted; later fixes go
			// through onUpdateLocation.
			if (availability!=null && availability.isLocationAvailable())
			{
				synchronized (mGpsCoord)
				{
					mGpsCoord.set(lat, lon);
				}
				Log.w(TAG, "onConnected:第一次获取 "+(location==null?"null":location.toString()));
			}else
			{
				Log.i(TAG, "onConnected: 开始激活");
			}
			// Setting the source and enabling the my-location layer makes the map call activate,
			// which starts location updates.
			gMap.setLocationSource(mLocationSource);// 设置定位资源
			gMap.setBuildingsEnabled(true);       // 显示3D建筑
			gMap.setMyLocationEnabled(true);      // 启用我的位置层
			// Applies the map type chosen before the map was ready.
			setMapMode(isWx);
		}else
		{
			Log.e(TAG, "onConnected: gMap = "+(gMap!=null)+
			"  FusedLocationApi = "+(LocationServices.FusedLocationApi!=null));
		}
	}
	
	/**
	 * 连接被暂停
	 * */
	@Override
	public void onConnectionSuspended(int reason)
	{
		Log.e(TAG, "onConnectionSuspended: 连接中断");
	}
	
	/**
	 * 连接失败
	 * */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		Log.e(TAG, "onConnectionFailed: 连接服务器失败");
	}
	
	/**
	 * 谷歌地图就绪回调，设置监听、缩放级别和地图控件
	 * */
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		Log.e(TAG, "onMapReady Cbk 0");
		gMap = googleMap;
		// Map taps are passed on as plain latitude and longitude; the map itself adds nothing
		// here.
		gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng latLng)
			{
				Log.d(TAG, "onMapClick: " + latLng.toString() + " mMapCbk:" + mMapCbk );
				if (mMapCbk != null)
				{
					mMapCbk.onMapClick(latLng.latitude,latLng.longitude);
				}
			}
		});
		
		// 设置Google Map的标记拖动监听
		gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
		{
			@Override
			public void onMarkerDragStart(Marker marker)
			{
				Vibrator vibrator = (Vibrator) Cntx.getSystemService(
						Context.VIBRATOR_SERVICE);
				vibrator.vibrate(70);    // 震动70ms
			}
			@Override
			public void onMarkerDrag(Marker marker)
			{
				// Each drag step rebuilds the whole route line so it follows the moved marker.
				synchronized (mMarkers)
				{
					setMapPolyline(mMarkers,false);
				}
			}
			@Override
			public void onMarkerDragEnd(Marker marker)
			{
				synchronized (mMarkers)
				{
					setMapPolyline(mMarkers,false);
				}
			}
		});
		// On every camera step the aircraft is re-rotated for the new bearing and the view centre,
		// zoom and bearing are reported.
		gMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener()
		{
			@Override
			public void onCameraMove()
			{
				// 设置飞机自转
				float rotation = gMap.getCameraPosition().bearing - mAircraftYaw;
				if (mAircraftMk!=null){
					mAircraftMk.setRotation(360f - rotation);
				}
				LatLng Latlng = gMap.getCameraPosition().target;
				if (mMapCbk != null)
				{
					mMapCbk.onMapScaleChanged(Latlng.latitude, Latlng.longitude,
							gMap.getCameraPosition().zoom,
							gMap.getCameraPosition().bearing);
				}
			}
		});
		// Zoom is limited to 3 to 19, and the camera starts at the default zoom with no target
		// given.
		gMap.setMinZoomPreference(3);
		gMap.setMaxZoomPreference(19);
		gMap.moveCamera(CameraUpdateFactory.zoomTo(MapDefScl));
		
		mMapSets = gMap.getUiSettings(); // 获取地图设置控件的实例
		mMapSets.setMyLocationButtonEnabled(false);
		mMapSets.setCompassEnabled(false);
		mMapSets.setRotateGesturesEnabled(true);
		mMapSets.setScrollGesturesEnabled(true);
		mMapSets.setTiltGesturesEnabled(true);
		Log.e(TAG, "onMapReady Cbk 1");
	}
	private void onUpdateLocation(Location location, boolean LatLonGot)
	{
		if (isUpdataCoord || LatLonGot)
		{
			// Cleared so the flag only forces the first fix; the LatLonGot argument carries later
			// ones.
			isUpdataCoord = false;
			// 地图坐标
			double Dp = lxGps.Distance(OldLoc, new lxGps.lxLoc(location.getLongitude()
					, location.getLatitude()));
			// The baseline moves to each new raw fix even when the fix is then dropped, so after
			// one jump the next nearby fix is accepted.
			OldLoc.set(location.getLatitude(), location.getLongitude());
			// Fixes further than 25 from the previous raw fix, as lxGps.Distance measures it, are
			// dropped without updating anything else.
			if (Dp>25)
			{
				Log.e(TAG, "onUpdateLocation  disten: "+Dp);
				return;
			}
			Log.d(TAG, "onUpdateLocation: 84坐标： lon：" + location.getLongitude()
					+ "  lat:" + location.getLatitude());
			synchronized (mGpsCoord)
			{
				// lxLoc takes longitude first in its constructor, while set takes latitude first.
				// The fix (WGS-84) is kept in the map's coordinates, as the markers are.
				lxGps.lxLoc loc = lxGps.wgs84_gcj02(new lxGps.lxLoc(location.getLongitude(), location.getLatitude()));
				mGpsCoord.set(loc.lat, loc.lon);
				// The Location object itself is rewritten with the shifted values before being
				// passed to the map's listener.
				location.setLongitude(mGpsCoord.lon);   // 经度
				location.setLatitude(mGpsCoord.lat);    // 纬度
				if (mLocationChangeCbk != null)
				{
					mLocationChangeCbk.onLocationChanged(location);
				}
				if (mMapCbk!=null)
				{
					mMapCbk.onLocationChanged(mGpsCoord.lat,mGpsCoord.lon,true);
				}
				long cc = System.currentTimeMillis();
				// On the first fix both defaults fall back to the current time and position, so
				// dis and dt are logged as 0.
				TmpTimeMs = TmpTimeMs==0?cc:TmpTimeMs;
				TmpLoc  = TmpLoc ==null?new lxGps.lxLoc(mGpsCoord.lon, mGpsCoord.lat):TmpLoc;
				double dis = lxGps.Distance(TmpLoc, mGpsCoord);
				long dt = cc -TmpTimeMs;
				TmpLoc  = new lxGps.lxLoc(mGpsCoord.lon, mGpsCoord.lat);
				TmpTimeMs = cc;
				Log.w(TAG, String.format(Locale.ENGLISH,"onUpdateLocation Google 当前坐标: %-10.6f:%-10.6f   dis:%-6.2f  dt:%-5dms",
						mGpsCoord.lat,mGpsCoord.lon,dis,dt));
				// 更新定位圆
				setCurFence(mGpsCoord.lat,mGpsCoord.lon,mCircleRadius);
				// With follow on, the camera is recentred at its current zoom on every accepted
				// fix.
				if (isMapFollow)
				{
					gMap.moveCamera(CameraUpdateFactory.newLatLng(
							new LatLng(mGpsCoord.lat, mGpsCoord.lon)));
				}
			}
			// Reverse geocoding runs after the lock is released, on its own thread.
			onGeocoder(location);
		}
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		// Measures the time since the previous callback and keeps it in LatLonTimeDtMs.
		long cc = System.currentTimeMillis();
		OldTimeMs = OldTimeMs==0?cc:OldTimeMs;
		LatLonTimeDtMs = cc - OldTimeMs;
		OldTimeMs = cc;
		Log.d(TAG, String.format(Locale.ENGLISH, "定位信息: %-4d  %s", LatLonTimeDtMs, location.toString()));
		// Only fixes more than 100 ms after the previous callback are used; e.g. callbacks 40 ms
		// apart are all skipped, while 1000 ms apart all pass.
		if (LatLonTimeDtMs>100)
		{
			onUpdateLocation(location, true);
		}
	}
	
	private void onGeocoder(final Location location)
	{
		synchronized (this)
		{
			// Returns at once while a lookup is running or after one has found a locality.
			if (isGeocoder)
			{
				return;
			}
			isGeocoder = true;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Geocoder.getFromLocation blocks on I/O, which is why it runs on this
						// background thread.
						Geocoder geo = new Geocoder(Cntx);
						double lat,lon;
						// Reads lat and lon together under the same lock the location updates use.
						synchronized (mGpsCoord)
						{
							lat = mGpsCoord.lat;
							lon = mGpsCoord.lon;
						}
						List<Address> settlements = geo.getFromLocation(lat, lon, 1);
						String name = null;
						for (int i = 0; i < settlements.size(); i++)
						{
							Address address = settlements.get(i);
							if (!TextUtils.isEmpty(address.getLocality()))
							{
								name = address.getLocality();
								// Each result with a locality passes its country and locality to
								// mCity.update; the result is only logged.
								int NewLoc = mCity.update(new lxGps.Area(address.getCountryName(),
										address.getLocality()));
								// 语种 国家/省政府机构/市/区(县)/道路/门牌号码
								Log.d(TAG, "定位信息: "+address+"   "+NewLoc);
							}
						}
						// With no locality found the flag is cleared so the next accepted fix
						// tries again.
						isGeocoder = !TextUtils.isEmpty(name);
					}catch (IOException ex)
					{
						Log.e(TAG, "定位信息: Error: " + ex.getMessage());
						isGeocoder = false;
					}
				}
			}).start();
		}
	}
	
	/**
	 * 设置Google Map路径
	 * */
	private void setMapPolyline(List<Marker> points, boolean isadd)
	{
		if (mGdPolyline != null)
		{
			mGdPolyline.remove();
			mGdPolyline = null;
		}
		List<LatLng> mPoints = new ArrayList<>();
		// The aircraft position is put first only for the apenAircraftToLine case, and only when
		// the marker exists.
		if (isadd && mAircraftMk!=null)
		{
			mPoints.add(mAircraftMk.getPosition());
		}
		for (Marker v:points)
		{
			mPoints.add(v.getPosition());
		}
		// An empty marker list leaves no line, even if the aircraft position was added.
		mGdPolyline = points.size()==0?null:gMap.addPolyline(new PolylineOptions().addAll(mPoints)
				.width(6)
				.color(Color.argb(255, 255, 0, 0)));
	}
	
	/**
	 * 在Goole Map上添加路径点
	 * */
	private Marker greateGdPathsMarker(double lat,double lon,Object tag)
	{
		final LatLng mWxPoint = new LatLng(lat, lon);
		final MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(mWxPoint);
		markerOptions.title("Path").snippet(mWxPoint.toString());
		markerOptions.draggable(false);   // 设置Marker不可拖动
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_0));
		Marker m = gMap.addMarker(markerOptions);
		m.setTag(tag);
		return m;
	}
	
	/**
	 * 在Goole Map上添加路径点
	 * */
	private Marker greateGdPathsMarkerView(double lat,double lon,int indx)
	{
		// Same sizing as the search marker: side 0.07 of Vy, text 0.32 of that, with a small top
		// padding to place the number.
		float s = Vy*0.07f;
		TextView tv = new TextView(Cntx);
		tv.setText(""+(indx+1));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.32f*s);
		tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tv.setPadding(0,(int)(0.065f*s),0,0);
		tv.setTextColor(0xFF0091FF);
		tv.setBackgroundResource(R.mipmap.map_marker_0);
		cybeRel.setViewLayoutWH(s,s,tv);
		LatLng mWxPoint = new LatLng(lat, lon);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(mWxPoint);
		markerOptions.draggable(false);      // 设置Marker不可拖动
		markerOptions.icon(fromView(tv));
		Marker m = gMap.addMarker(markerOptions);
		// The tag is the zero-based index, while the label shows index+1.
		m.setTag(indx);
		return m;
	}
	
	/**
	 * 需要将TextVerw转化为
	 * BitmapDescriptor
	 * */
	public BitmapDescriptor fromView(View view)
	{
		try
		{
			// The view is wrapped in a parent so it can be measured and drawn on its own, off
			// screen.
			FrameLayout frameLayout = new FrameLayout(Cntx);
			frameLayout.addView(view);
			frameLayout.setDrawingCacheEnabled(true);
			// Any failure while rendering returns null instead of a descriptor.
			return BitmapDescriptorFactory.fromBitmap(viewToBitmap(frameLayout));
		} catch (Throwable e)
		{
		}
		return null;
	}
	
	public Bitmap viewToBitmap(View v)
	{
		try
		{
			disableHorizontalScroll(v);
			v.destroyDrawingCache();
			// UNSPECIFIED lets the view take the size it asks for, which viewToBitmap then lays it
			// out at.
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.measure(measureSpec, measureSpec);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			Bitmap cache = v.getDrawingCache();
			// The drawing cache belongs to the view, so a separate ARGB_8888 copy is returned for
			// the marker icon.
			return cache != null ? cache.copy(Bitmap.Config.ARGB_8888, false) : null;
		} catch (Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private static void disableHorizontalScroll(View v)
	{
		// Walks the view tree so every TextView wraps its text and does not measure itself wider
		// than its layout.
		if (v instanceof ViewGroup)
		{
			ViewGroup vgroup = (ViewGroup) v;
			for (int i = 0; i < vgroup.getChildCount(); i++)
			{
				disableHorizontalScroll(vgroup.getChildAt(i));
			}
		} else if (v instanceof TextView) {
			((TextView) v).setHorizontallyScrolling(false);
		}
	}
	
	/**
	 * 根据地图坐标转化为路径点添加到路径列表
	 * */
	private boolean addMarker2Line(double lat,double lon)
	{
		// Same cap as addMarkerAndUpLine, but the route line is not redrawn, so setPathLine draws
		// it once after all points.
		synchronized (mMarkers)
		{
			if (mMarkers.size() < belbeNorUtil.mMarkerSum)
			{
				mMarkers.add(greateGdPathsMarkerView(lat, lon, mMarkers.size()));
			}
		}
		if (mMapCbk!=null)
		{
			mMapCbk.onMapMarkSumChange(mMarkers.size());
		}
		return mMarkers.size()>=belbeNorUtil.mMarkerSum;
	}
	
	private lxSMRule.lxPt getlxPt(LatLng latLng)
	{
		return new lxSMRule.lxPt(latLng.latitude, latLng.longitude);
	}
	
	private LatLng wgs84_gcj02(double lat, double lon)
	{
		// lxLoc takes longitude first, so the arguments are swapped going in and put back in order
		// for LatLng.
		lxGps.lxLoc lxLoc = lxGps.wgs84_gcj02(new lxGps.lxLoc(lon, lat));
		return new LatLng(lxLoc.lat, lxLoc.lon);
	}
	
	private LatLng gcj02_wgs84(LatLng postion)
	{
		lxGps.lxLoc lxLoc = lxGps.gcj02_wgs84(new lxGps.lxLoc(postion.longitude, postion.latitude));
		return new LatLng(lxLoc.lat, lxLoc.lon);
	}
	
	@Override
	public String[] getAreas(String keyArea)
	{
		return new String[0];
	}
}
