/*
 * Top of the map hierarchy read from JSON: an id, icon, name and its levels, each holding layers
 * and waypoints.
 */
package com.fendenex.ungallery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Maps implements Serializable {
	@Expose
	@SerializedName("id")
	public String mapsId;
	@Expose
	@SerializedName("icon")
	public Icon icon;
	@Expose
	@SerializedName("name")
	public String name = "";
	@Expose
	@SerializedName("levels")
	public List<Level> levels = new ArrayList<Level>();
}
