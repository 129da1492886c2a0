/*
 * One level of a map as read from JSON, with an icon, name, size, a list of layers and the
 * waypoints placed on it; the lists start empty, so a missing JSON key leaves an empty list.
 */
package com.fendenex.ungallery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Level implements Serializable {
	@Expose
	@SerializedName("id")
	public String levelId;
	@Expose
	@SerializedName("icon")
	public Icon icon;
	@Expose
	@SerializedName("name")
	public String name = "";
	@Expose
	@SerializedName("width")
	public int width = 0;
	@Expose
	@SerializedName("height")
	public int height = 0;
	@Expose
	@SerializedName("layers")
	public List<Layer> layers = new ArrayList<Layer>();
	@Expose
	@SerializedName("wayPoints")
	public List<GameLocation> wayPoints = new ArrayList<GameLocation>();
}
