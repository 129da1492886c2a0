/*
 * Models one waypoint of a game, read from JSON through Gson: id, name, coordinates, status,
 * hints, tasks, found flag, timing window and display settings. It can travel through an Android
 * Parcel, but only id, name, longitude, latitude and status are written and read there.
 * setGameLocation copies every field of another instance into this one, such as the shared one
 * from getInstance. setIconForImage shows a built-in drawable for four setting keys before falling
 * back to the downloaded icon.
 */
package com.fendenex.ungallery.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameLocation implements Parcelable, Serializable {
	private static GameLocation instance;

	@Expose
	@SerializedName("id")
	private int iLocId;
	@Expose
	@SerializedName("name")
	private String strLocName;
	@Expose
	@SerializedName("point")
	private MyLocation location;
	@Expose
	@SerializedName("status")
	private int iStatus;
	@Expose
	@SerializedName("hints")
	private List<Hint> lstHints = new ArrayList<Hint>();
	@Expose
	@SerializedName("tasks")
	private List<Question> questions = new ArrayList<Question>();
	/**
	 * Carries no Gson annotations, unlike the JSON-backed fields around it.
	 */
	private Marker locMarker;
	@Expose
	@SerializedName("isClear")
	private boolean isFound;

	@Expose
	@SerializedName("desc")
	private String strDesc;

	public static synchronized GameLocation getInstance() {
		if (instance == null) {
			instance = new GameLocation();
		}
		return instance;
	}

	/**
	 * A new location starts with id -1, an empty name and status 0, and gets a MyLocation so that
	 * setLocation can write coordinates without a null check.
	 */
	public GameLocation() {
		super();
		this.iLocId = -1;
		this.strLocName = "";
		this.location = new MyLocation("current");
		this.iStatus = 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: id, name, longitude, latitude, status;
	 * reordering either side shifts every value. Hints, tasks and all other fields come back at
	 * their defaults.
	 */
	private GameLocation(Parcel in) {
		super();
		iLocId = in.readInt();
		strLocName = in.readString();
		location = new MyLocation("current");
		location.setLongitude(in.readDouble());
		location.setLatitude(in.readDouble());
		iStatus = in.readInt();
	}

	@Override
	public String toString() {
		return "GameLocation [iLocId=" + iLocId + ", strLocName="
				+ strLocName + ", location=" + location + ", iStatus="
				+ iStatus + ", lstHints=" + lstHints + ", questions="
				+ questions + ", locMarker=" + locMarker + "]";
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<GameLocation> CREATOR = new Parcelable.Creator<GameLocation>() {
		public GameLocation createFromParcel(Parcel in) {
			return new GameLocation(in);
		}

		public GameLocation[] newArray(int size) {
			return new GameLocation[size];
		}
	};

	/**
	 * Assigns by reference, so the lists, location and marker are shared with gl. An exception,
	 * such as gl being null, is caught and reported as false.
	 */
	public boolean setGameLocation(GameLocation gl) {
		try {
			this.iLocId = gl.iLocId;
			this.strLocName = gl.strLocName;
			this.location = gl.location;
			this.iStatus = gl.iStatus;
			this.lstHints = gl.lstHints;
			this.questions = gl.questions;
			this.locMarker = gl.locMarker;
			this.isFound = gl.isFound;
			this.strDesc = gl.strDesc;
			this.settingKey = gl.settingKey;

			this.start = gl.start;
			this.end = gl.end;
			this.isTimingEnabled = gl.isTimingEnabled;
			this.referenceNumber = gl.referenceNumber;
			this.icon = gl.icon;
			this.pinType = gl.pinType;
			this.isOnMap = gl.isOnMap;
			this.x = gl.x;
			this.y = gl.y;
			this.relatedInfoData = gl.relatedInfoData;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Expose
	@SerializedName("start")
	private String start;
	@Expose
	@SerializedName("end")
	private String end;
	@Expose
	@SerializedName("isTimingEnabled")
	public boolean isTimingEnabled;

	public String getEnd() {
		return end;
	}

	public int getLocationId() {
		return this.iLocId;
	}

	public int getStatus() {
		return this.iStatus;
	}

	/**
	 * A missing name gives an empty string, so callers can compare or concatenate without a null
	 * check.
	 */
	public String getName() {
		if (this.strLocName != null) {
			return this.strLocName;
		} else {
			return "";
		}
	}

	public MyLocation getLocation() {
		return location;
	}

	public void setId(int id) {
		iLocId = id;
	}

	public void setName(String name) {
		strLocName = name;
	}

	public List<Hint> getHintList() {
		return lstHints;
	}

	public void setHintList(List<Hint> lst) {
		this.lstHints = lst;
	}

	/**
	 * Writes into the existing MyLocation, so anyone already holding it from getLocation sees the
	 * new coordinates.
	 */
	public void setLocation(double longitude, double latitude) {
		Log.d("grim", longitude + "; " + latitude);
		this.location.setLongitude(longitude);
		this.location.setLatitude(latitude);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(iLocId);
		dest.writeString(strLocName);
		dest.writeDouble(location.getLongitude());
		dest.writeDouble(location.getLatitude());
		dest.writeInt(iStatus);
	}

	public boolean isFound() {
		return isFound;
	}

	public String getStrDesc() {
		return strDesc;
	}

	@Expose
	@SerializedName("settingKey")
	public String settingKey = "";

	@Expose
	@SerializedName("referenceNumber")
	public String referenceNumber = "";

	@Expose
	@SerializedName("icon")
	public Icon icon;

	@Expose
	@SerializedName("pinStyle")
	public int pinType = Globals.PIN_TYPE_NUMBER;

	@Expose
	@SerializedName("isOnMap")
	public boolean isOnMap = true;

	@Expose
	@SerializedName("x")
	public int x;

	@Expose
	@SerializedName("y")
	public int y;

	public String compareString;

	public RelatedInfoData relatedInfoData;

	/**
	 * Until this runs, each hint's name, text, help and settings-derived fields hold only what
	 * JSON gave them.
	 */
	public void extractDataForSettings() {
		for (Hint h : lstHints) {
			h.extractDataForSettings();
		}
	}

	public void setIconForImage(ImageView iv, Context context) {
		// A known setting key wins over any downloaded icon; e.g. "AppConfigQR" always shows the
		// QR drawable even when icon is set. Other keys, or null, fall through to the icon.
		if (settingKey != null) {
			if (settingKey.equals(Globals.CONFIG_SCAN_QR_CODE)) {
				iv.setImageDrawable(ResourcesCompat.getDrawable(
						context.getResources(),
						R.drawable.ic_qrcode_no_border_bl, null));
				return;
			} else if (settingKey.equals(Globals.CONFIG_BEACON_LIST)) {
				iv.setImageDrawable(ResourcesCompat.getDrawable(
						context.getResources(), R.drawable.ic_beacon_task, null));
				return;
			} else if (settingKey.equals(Globals.CONFIG_INFO_CODE)) {
				iv.setImageDrawable(ResourcesCompat.getDrawable(
						context.getResources(), R.drawable.info_code, null));
				return;
			} else if (settingKey.equals(Globals.CONFIG_INFO_SEARCH)) {
				iv.setImageDrawable(ResourcesCompat.getDrawable(
						context.getResources(), R.drawable.search, null));
				return;
			}
		}
		if (icon != null) {
			ImageDownloader.download(context, icon.url, iv);
		} else {
			iv.setImageDrawable(null);
		}
	}
}
