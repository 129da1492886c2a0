/*
 * Keeps the signed-in user's profile as one process-wide object. The profile setters write each
 * value to a field and also to a private SharedPreferences file named by Globals.PREFS_MYUSER. The
 * matching getters read that file rather than the field, so stored values outlive the process, and
 * the fields behind them are read only by toString. The password, location, counters, enabled and
 * phone-activated flags and event flag live only in memory. setMyUser copies a whole profile in
 * through the same setters, so one call also persists what it copies.
 */
package com.fendenex.ungallery.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyUser {

	/**
	 * Created lazily by getInstance and never replaced, so the same object, with its in-memory
	 * location and counters, lasts for the life of the process.
	 */
	private static MyUser instance;

	@Expose
	@SerializedName("id")
	private int iUserId;

	@Expose
	@SerializedName("username")
	private String strUsername;

	@Expose
	@SerializedName("password")
	private String strPassword;

	@Expose
	@SerializedName("firstName")
	private String strFirstName;

	@Expose
	@SerializedName("lastName")
	private String strLastName;

	/**
	 * Despite the i prefix this is a boolean. setMyUser assigns it directly, so unlike the other
	 * profile values it is never written to preferences, and isEnabled reads this field.
	 */
	@Expose
	@SerializedName("enabled")
	private boolean iEnabled;

	@Expose
	@SerializedName("status")
	private int iStatus;

	@Expose
	@SerializedName("type")
	private int iType;

	/**
	 * Mirror of the stored token; getsToken refreshes it from preferences on each read.
	 */
	private String sToken;

	private MyLocation currLoc;

	private int iUserRole;

	@Expose
	@SerializedName("email")
	private String strUserEmail;

	@Expose
	@SerializedName("phone")
	private String strUserPhone;

	@Expose
	@SerializedName("phoneCountryCode")
	private String strCountryCode;

	@Expose
	@SerializedName("friendCode")
	private String code;

	/**
	 * These three counters start at 0, are public, and are kept only in memory.
	 */
	public int iMessageNumber;

	public int iGameInviteNumber;

	public int iFriendInviteNumber;

	/**
	 * Copied by setMyUser without being persisted, so it is false again in a new process until
	 * set.
	 */
	@Expose
	@SerializedName("phone_activated")
	public boolean isPhoneActivated;

	private boolean isEventEnabled;

	/**
	 * private constructor
	 */
	private MyUser() {
		// These defaults stay in memory only, because the constructor writes nothing to
		// preferences. On a fresh install the getters return the preference defaults instead: -1
		// for ints and an empty string for strings.
		iUserId = -1;
		strUsername = "";
		strPassword = "";
		strFirstName = "";
		strLastName = "";
		// Created once and changed in place by setCurrentLocation, never replaced.
		currLoc = new MyLocation("current");
		strUserEmail = "";
		strUserPhone = "";
		strCountryCode = "";
		code = "";
		iMessageNumber = 0;
		iGameInviteNumber = 0;
		iFriendInviteNumber = 0;
		isEventEnabled = false;
	}

	/**
	 * Get Singleton instance
	 */
	public static synchronized MyUser getInstance() {
		// The method is synchronized, so two threads calling at once still get a single shared
		// instance.
		if (instance == null) {
			instance = new MyUser();
		}

		return instance;
	}

	/**
	 * Set my user data
	 */

	public void setMyUser(MyUser user) {
		// Eleven of these setters also persist their value (setPassword does not), so this makes
		// eleven separate preference writes. apply updates the in-memory preferences at once, so
		// the getters see the new values right after this returns.
		setUserId(user.iUserId);
		setUsername(user.strUsername);
		setPassword(user.strPassword);
		setStrFirstName(user.strFirstName);
		setStrLastName(user.strLastName);
		setUserStatus(user.iStatus);
		setUserType(user.iType);
		setUserRole(user.iUserRole);
		setUserEmail(user.strUserEmail);
		setUserPhone(user.strUserPhone);
		iEnabled = user.iEnabled;
		isPhoneActivated = user.isPhoneActivated;
		setCode(user.code);
		setStrCountryCode(user.strCountryCode);
	}

	/**
	 * Each call opens the file and applies one key. apply makes the value readable immediately and
	 * writes to disk in the background.
	 */
	private void setStringPreference(String name, String value) {
		SharedPreferences sem;
		sem = MyApplication.getAppContext().getSharedPreferences(
				Globals.PREFS_MYUSER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sem.edit();
		edit.putString(name, value);
		edit.apply();
	}

	private void setIntPreference(String name, int value) {

		SharedPreferences sem;
		sem = MyApplication.getAppContext().getSharedPreferences(
				Globals.PREFS_MYUSER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sem.edit();
		edit.putInt(name, value);
		edit.apply();
	}

	private void setBooleanPreference(String name, boolean value) {

		SharedPreferences sem;
		sem = MyApplication.getAppContext().getSharedPreferences(
				Globals.PREFS_MYUSER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sem.edit();
		edit.putBoolean(name, value);
		edit.apply();
	}

	/**
	 * Missing keys read as an empty string here, as -1 from getIntPreference and as false from
	 * getBooleanPreference. These are what the getters return before the matching setter has ever
	 * run.
	 */
	private String getStringPreference(String name) {
		return MyApplication
				.getAppContext()
				.getSharedPreferences(Globals.PREFS_MYUSER,
						Context.MODE_PRIVATE).getString(name, "");
	}

	private int getIntPreference(String name) {
		return MyApplication
				.getAppContext()
				.getSharedPreferences(Globals.PREFS_MYUSER,
						Context.MODE_PRIVATE).getInt(name, -1);
	}

	/**
	 * getBoolean returns a primitive, so the boxed result is never null and chinaMapEnabled can
	 * unbox it directly.
	 */
	private Boolean getBooleanPreference(String name) {
		return MyApplication
				.getAppContext()
				.getSharedPreferences(Globals.PREFS_MYUSER,
						Context.MODE_PRIVATE).getBoolean(name, false);
	}

	public void setChinaMapEnabled(boolean chinaMaps) {
		setBooleanPreference("usingChinaMaps", chinaMaps);
	}

	public boolean chinaMapEnabled() {
		return getBooleanPreference("usingChinaMaps");
	}

	/**
	 * 
	 * @return stored token
	 */
	public String getsToken() {
		// Reloads the field from preferences, so a token stored in an earlier session comes back.
		// An empty string means none was stored.
		sToken = getStringPreference("token");
		return sToken;
	}

	/**
	 * 
	 * @param sToken
	 *            token to store
	 */
	public void setsToken(String sToken) {
		this.sToken = sToken;
		setStringPreference("token", sToken);
	}

	public void setUserId(int iUserId) {
		this.iUserId = iUserId;
		setIntPreference("userID", iUserId);
	}

	/**
	 * Reads the stored id, not the field, so it returns -1 until setUserId has run in some
	 * session.
	 */
	public int getUserId() {
		return getIntPreference("userID");
	}

	public void setUsername(String strUsername) {
		this.strUsername = strUsername;
		setStringPreference("username", strUsername);
	}

	/**
	 * 
	 * @return username
	 */
	public String getUsername() {
		return getStringPreference("username");
	}

	/**
	 * The password stays in memory only; it is never written to the shared preferences.
	 */
	public void setPassword(String strPassword) {
		this.strPassword = strPassword;
	}

	public String getPassword() {
		return strPassword;
	}

	public void setUserStatus(int iStatus) {
		this.iStatus = iStatus;
		setIntPreference("userStatus", iStatus);
	}

	public int getUserStatus() {
		return getIntPreference("userStatus");
	}

	public void setUserType(int iType) {
		this.iType = iType;
		setIntPreference("userType", iType);
	}

	public int getUserType() {
		return getIntPreference("userType");
	}

	public void setUserRole(int userRole) {
		iUserRole = userRole;
		setIntPreference("userRole", iUserRole);
	}

	public int getUserRole() {
		return getIntPreference("userRole");
	}

	public void setUserEmail(String strUserEmail) {
		this.strUserEmail = strUserEmail;
		setStringPreference("userEmail", strUserEmail);
	}

	public String getUserEmail() {
		return getStringPreference("userEmail");
	}

	public void setUserPhone(String strUserPhone) {
		this.strUserPhone = strUserPhone;
		setStringPreference("userPhone", strUserPhone);
	}

	public String getUserPhone() {
		return getStringPreference("userPhone");
	}

	public String getStrFirstName() {
		return getStringPreference("userFirstName");
	}

	public void setStrFirstName(String strFirstName) {
		this.strFirstName = strFirstName;
		setStringPreference("userFirstName", strFirstName);
	}

	public String getStrLastName() {
		return getStringPreference("userLastName");
	}

	public void setStrLastName(String strLastName) {
		this.strLastName = strLastName;
		setStringPreference("userLastName", strLastName);
	}

	public void setCode(String code) {
		this.code = code;
		setStringPreference("userCode", code);
	}

	public String getCode() {
		return getStringPreference("userCode");
	}

	public void setStrCountryCode(String strCountryCode) {
		this.strCountryCode = strCountryCode;
		setStringPreference("userCountryCode", strCountryCode);
	}

	public String getStrCountryCode() {
		return getStringPreference("userCountryCode");
	}

	/**
	 * Arguments come longitude first, then latitude. The shared location object is changed in
	 * place.
	 */
	public void setCurrentLocation(double longitude, double latitude) {
		currLoc.setLongitude(longitude);
		currLoc.setLatitude(latitude);
	}

	/**
	 * Returns the live object rather than a copy. A caller holding it sees later
	 * setCurrentLocation calls, and changes it makes reach this user.
	 */
	public Location getCurrentLocation() {
		return currLoc;
	}

	public boolean isEnabled() {
		return iEnabled;
	}

	@Override
	public String toString() {
		// Built from the in-memory fields, not preferences, so in a new process it shows
		// constructor defaults until setters run. A non-null password always appears as ****.
		return "MyUser [iUserId="
				+ iUserId
				+ ", "
				+ (strUsername != null ? "strUsername=" + strUsername + ", "
						: "")
				+ (strPassword != null ? "strPassword=****, "
						: "") + "firstName=" + strFirstName + "lastName="
				+ strLastName + "iEnabled=" + iEnabled + ", iStatus="
				+ iStatus + ", iUserRole=" + iUserRole + ", "
				+ (currLoc != null ? "currLoc=" + currLoc + ", " : "")
				+ (strUserEmail != null ? "strUserEmail=" + strUserEmail + ", "
						: "")
				+ (strUserPhone != null ? "strUserPhone=" + strUserPhone + ", "
						: "") + "iMessageNumber=" + iMessageNumber
				+ ", iGameInviteNumber=" + iGameInviteNumber
				+ ", iFriendInviteNumber=" + iFriendInviteNumber + "]";
	}

	/**
	 * Kept only in memory, so it is false again in each new process.
	 */
	public void setEnableEvent(boolean isEvent) {
		isEventEnabled = isEvent;
	}

	public boolean isEvent() {
		return isEventEnabled;
	}
}
