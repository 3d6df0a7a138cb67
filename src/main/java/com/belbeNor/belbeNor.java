package com.belbeNor;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.FenriBex.FlyLog;

import java.util.List;

/**
 * Base of the maps that belbeNorUtil drives: the state every map keeps, and the calls
 * belbeNorUtil forwards to the map for the current type.
 */
public abstract class belbeNor
{
	protected Context Cntx = null;
	protected float Vy = 1024;
	/** Set by belbeNorUtil on the active map only. */
	protected belbeNorUtil.OnMapListener mMapCbk = null;
	/** The phone's position; also the lock for it. */
	protected final lxGps.lxLoc mGpsCoord = new lxGps.lxLoc();
	/** Default zoom. */
	protected float MapDefScl = 17;
	/** Fence radius in metres. */
	protected float mCircleRadius = 0;
	protected float mAircraftYaw = 0;
	/** Time between the last two location fixes. */
	protected long LatLonTimeDtMs = 0;
	protected boolean isMapFollow = false;
	/** Areas the phone has been located in. */
	protected final lxGps mCity = new lxGps();
	protected float accuracy = 0;
	protected float bearing = 0;

	public abstract void onCreate(Context cntx, Bundle savedInstanceState);
	public abstract void onStart();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onDestroy();
	public abstract void onLowMemory();
	public abstract void onSaveInstanceState(Bundle outState);

	public abstract FrameLayout getMapView();
	public abstract void initMap(ViewGroup mMapView, float vy);
	public abstract void deinitMap(ViewGroup mMapView);

	public abstract boolean addMarkerAndUpLine(double lat, double lon);
	public abstract void apenAircraftToLine();
	public abstract void setAircraftPhoneLine();

	public abstract void setMapMode(boolean isWx);
	public abstract void setLocationType(boolean isFolowMap);
	public abstract void moveCameraDef();
	public abstract boolean moveCameraAir();

	public abstract void searchAircraftClean();
	public abstract void searchAircraftLatLng(lxGps.lxLoc drone);
	public abstract void searchAircraftLatLng(FlyLog.RecInFo recInFo);
	public abstract void AircraftClean();
	public abstract void setAircraftLatLng(double lat, double lon, float disten, float ag);

	public abstract void setCurFence(double lat, double lon, double radius);
	public abstract void setPathLine(List<PointF> pts);
	public abstract void setCleanMarkerList();

	public abstract int submitGpsPointDada(int forCnt, belbeNorUtil.OnSubmitGpsDadaListenr cbk);
	public abstract lxGps.lxLoc getCurLocation();
	public abstract int getMarksCount();
	public abstract String[] getAreas(String keyArea);
}
