/*
 * One image layer of a level as read from JSON: id, name, image URL, and width and height, which
 * default to 0.
 */
package com.fendenex.ungallery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Layer  implements Serializable {
	@Expose
	@SerializedName("id")
	public int layerId;
	@Expose
	@SerializedName("name")
	public String name = "";
	@Expose
	@SerializedName("url")
	public String url = "";
	@Expose
	@SerializedName("width")
	public int width = 0;
	@Expose
	@SerializedName("height")
	public int height = 0;
}
