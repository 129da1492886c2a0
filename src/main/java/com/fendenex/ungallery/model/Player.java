/*
 * Holds another player's profile as Gson fills it from the JSON keys in each @SerializedName, and
 * can pass through Java serialization. After construction only the first name, last name and
 * location can be changed; the rest comes from parsing.
 */
package com.fendenex.ungallery.model;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Player implements Serializable {

	@Expose
	@SerializedName("username")
	private String strUsername;

	@Expose
	@SerializedName("firstName")
	private String strFirstName;

	@Expose
	@SerializedName("lastName")
	private String strLastName;

	@Expose
	@SerializedName("email")
	private String strEmail;

	@Expose
	@SerializedName("phone")
	private String strPhone;

	@Expose
	@SerializedName("status")
	private int iStatus;

	/**
	 * MyLocation serializes through its writeReplace, carrying only provider, latitude and
	 * longitude. The field stays null unless parsed or set, so callers of getCurrLoc must handle
	 * null.
	 */
	@Expose
	@SerializedName("location")
	private MyLocation currLoc;

	@Expose
	@SerializedName("id")
	private int iUserId;

	@Expose
	@SerializedName("isFriend")
	private boolean isFriend;

	/**
	 * Strings start empty and the id at -1, while status starts at 0 and isFriend at false. When
	 * Gson uses this constructor, these values remain for keys missing from the JSON.
	 */
	public Player() {
		strUsername = "";
		strFirstName = "";
		strLastName = "";
		strEmail = "";
		strPhone = "";
		iUserId = -1;
	}

	public Location getCurrLoc() {
		return currLoc;
	}

	public void setCurrLoc(MyLocation currLoc) {
		this.currLoc = currLoc;
	}

	public int getPlayerId() {
		return iUserId;
	}

	public int getStatus() {
		return iStatus;
	}

	public String getUsername() {
		return strUsername;
	}

	public String getEmail() {
		return strEmail;
	}

	public String getPhone() {
		return strPhone;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public String getStrFirstName() {
		return strFirstName;
	}

	public void setStrFirstName(String strFirstName) {
		this.strFirstName = strFirstName;
	}

	public String getStrLastName() {
		return strLastName;
	}

	public void setStrLastName(String strLastName) {
		this.strLastName = strLastName;
	}
}
