/*
 * Holds an icon's id and image URL from JSON; the model classes pass url to ImageDownloader.
 */
package com.fendenex.ungallery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Icon  implements Serializable{
	@Expose
	@SerializedName("id")
	public String iconId = "";
	@Expose
	@SerializedName("url")
	public String url = "";
}
