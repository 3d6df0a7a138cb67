package com.belbeNor;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.cybeRel.AngleUtil;
import com.cybeRel.cybeRel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinate helpers (WGS-84 and the GCJ-02 frame used by maps inside China, distance, bearing)
 * and the list of areas the phone has been located in, newest first, kept in the default prefs so
 * every instance sees what the map recorded.
 */
public class lxGps
{
	private static final String AreasKey = "lxGpsAreas";
	private static final double EarthR = 6371000.0;		// mean earth radius, m
	private static final double KrasA = 6378245.0;		// Krasovsky semi-major axis, used by GCJ-02
	private static final double KrasEE = 0.00669342162296594323;

	private Context Cntx = null;
	private final List<Area> mAreas = new ArrayList<>();

	/** A position in degrees. (0, 0) is "no fix", so it counts as invalid. */
	public static class lxLoc
	{
		public double lat = 0;
		public double lon = 0;

		public lxLoc() { }

		/** Longitude first. */
		public lxLoc(double lon, double lat)
		{
			this.lon = lon;
			this.lat = lat;
		}

		/** Latitude first. */
		public void set(double lat, double lon)
		{
			this.lat = lat;
			this.lon = lon;
		}

		public boolean isZero()
		{
			return lat == 0 && lon == 0;
		}

		public boolean isInvalid()
		{
			return isZero() || Double.isNaN(lat) || Double.isNaN(lon)
					|| Math.abs(lat) > 90 || Math.abs(lon) > 180;
		}
	}

	/** A place found by the geocoder. */
	public static class Area
	{
		public String Country;
		public String City;

		public Area(String country, String city)
		{
			Country = country;
			City = city;
		}
	}

	/** Loads the recorded areas. */
	public synchronized void init(Context cntx)
	{
		Cntx = cntx.getApplicationContext();
		mAreas.clear();
		try
		{
			JSONArray arr = new JSONArray(cybeRel.getDataInLocal(Cntx, AreasKey, "[]"));
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject o = arr.getJSONObject(i);
				mAreas.add(new Area(o.optString("Country"), o.optString("City")));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Puts the area first in the list and stores the list.
	 * @return 1 when the area is new, 0 when it was already recorded
	 */
	public synchronized int update(Area area)
	{
		int found = 0;
		for (int i = 0; i < mAreas.size(); i++)
		{
			Area a = mAreas.get(i);
			if (TextUtils.equals(a.Country, area.Country) && TextUtils.equals(a.City, area.City))
			{
				mAreas.remove(i);
				found = 1;
				break;
			}
		}
		mAreas.add(0, area);
		JSONArray arr = new JSONArray();
		try
		{
			for (Area a : mAreas)
			{
				arr.put(new JSONObject().put("Country", a.Country).put("City", a.City));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		cybeRel.saveDataInLocal(Cntx, AreasKey, arr.toString());
		return 1 - found;
	}

	/** The recorded areas, the latest first. */
	public synchronized List<Area> getList()
	{
		return new ArrayList<>(mAreas);
	}

	/** Great-circle (haversine) distance in metres. */
	public static double Distance(lxLoc a, lxLoc b)
	{
		double dLat = Math.toRadians(b.lat - a.lat);
		double dLon = Math.toRadians(b.lon - a.lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EarthR * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Compass bearing from a to b in degrees, 0 = north, clockwise. */
	public static double getAngle(lxLoc a, lxLoc b)
	{
		return AngleUtil.getAngle(new AngleUtil.MyLatLng(a.lon, a.lat), new AngleUtil.MyLatLng(b.lon, b.lat));
	}

	/** Whether the location service (GPS or network) is switched on. */
	public static boolean isOPen(Context context)
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** Outside China's bounding box GCJ-02 equals WGS-84. */
	public static boolean isLocationOutOfChina(double lat, double lon)
	{
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	public static lxLoc wgs84_gcj02(lxLoc wgs)
	{
		if (isLocationOutOfChina(wgs.lat, wgs.lon))
		{
			return new lxLoc(wgs.lon, wgs.lat);
		}
		double[] d = gcjOffset(wgs.lat, wgs.lon);
		return new lxLoc(wgs.lon + d[1], wgs.lat + d[0]);
	}

	/** The inverse, to within centimetres: the offset is taken again at each estimate of the WGS-84 point. */
	public static lxLoc gcj02_wgs84(lxLoc gcj)
	{
		if (isLocationOutOfChina(gcj.lat, gcj.lon))
		{
			return new lxLoc(gcj.lon, gcj.lat);
		}
		lxLoc wgs = new lxLoc(gcj.lon, gcj.lat);
		for (int i = 0; i < 3; i++)
		{
			double[] d = gcjOffset(wgs.lat, wgs.lon);
			wgs = new lxLoc(gcj.lon - d[1], gcj.lat - d[0]);
		}
		return wgs;
	}

	/** {dLat, dLon} in degrees that GCJ-02 adds at this WGS-84 point. */
	private static double[] gcjOffset(double lat, double lon)
	{
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = Math.toRadians(lat);
		double magic = 1 - KrasEE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((KrasA * (1 - KrasEE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (KrasA / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[]{dLat, dLon};
	}
}
