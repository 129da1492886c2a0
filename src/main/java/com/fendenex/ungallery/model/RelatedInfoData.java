/*
 * Pairs a Game with an Organization as the two parts of one JSON payload, keyed game and
 * organization. setData replaces both references without copying them.
 */
package com.fendenex.ungallery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedInfoData implements Serializable {

	@Expose
	@SerializedName("game")
	public Game game;
	@Expose
	@SerializedName("organization")
	public Organization organization;

	public void setData(Game game, Organization info) {
		this.game = game;
		this.organization = info;
	}

}
