/*
 * Holds one game as read from JSON through Gson's SerializedName keys: its id, texts, waypoints,
 * players, creator, icon and settings. A single shared instance comes from getInstance, and
 * setGame fills it from another Game after clearInfo resets the basic fields, so code reading the
 * shared object sees the new game's data. Waypoints are fetched by list position through
 * getLocation, and setIconForImage loads the game icon into a view.
 */
package com.fendenex.ungallery.model;

import android.content.Context;
import android.widget.ImageView;

import com.fendenex.ungallery.utility.ImageDownloader;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Game implements Serializable {
	/**
	 * Created lazily by getInstance; that method is synchronized so two threads cannot each create
	 * their own copy.
	 */
	private static Game instance;

	@Expose
	@SerializedName("id")
	private int iGameId;
	@Expose
	@SerializedName("name")
	public String strGameName;
	@Expose
	@SerializedName("desc")
	public String strDescription;
	@Expose
	@SerializedName("waypoints")
	private List<GameLocation> lstLocations = new ArrayList<GameLocation>();
	@Expose
	@SerializedName("players")
	private List<Player> lstPlayer = new ArrayList<Player>();
	@Expose
	@SerializedName("status")
	public int iStatus;
	@Expose
	@SerializedName("creator")
	private Player plCreator;
	@Expose
	@SerializedName("icon")
	public Icon icon;

	@Expose
	@SerializedName("protected")
	private boolean isPrivate;
	@Expose
	@SerializedName("locbased")
	private boolean locBased;
	@Expose
	@SerializedName("orderMode")
	private int orderMode;
	@Expose
	@SerializedName("passkey")
	private String passkey;

	@Expose
	@SerializedName("timezone")
	private String timezone;

	@Expose
	@SerializedName("price")
	private String price;

	@Expose
	@SerializedName("introductionSpot")
	public GameLocation introductionSpot;

	/**
	 * An unloaded game has id -1 and status -1, with an empty name and description rather than
	 * null.
	 */
	public Game() {
		this.iGameId = -1;
		this.strGameName = "";
		this.strDescription = "";
		this.iStatus = -1;
	}

	public int getGameId() {
		return iGameId;
	}

	public int getPlayerNumber() {
		return this.lstPlayer.size();
	}

	public int getLocationNumber() {
		return this.lstLocations.size();
	}

	public Player getCreator() {
		return this.plCreator;
	}

	public List<GameLocation> getLocationList() {
		return this.lstLocations;
	}

	/**
	 * Returns null for -1, a new empty GameLocation when there are no waypoints, and otherwise the
	 * waypoint at that list position rather than the one whose id matches; e.g. getLocation(2) on
	 * three waypoints gives the third.
	 */
	public GameLocation getLocation(int id) {
		if (id != -1) {
			if (this.getLocationNumber() == 0) {
				return new GameLocation();
			}
			return lstLocations.get(id);
		} else {
			return null;
		}
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void clearInfo() {
		this.iGameId = -1;
		this.strGameName = "";
		this.strDescription = "";
		// New lists, since the old ones may be another game's, shared by an earlier setGame.
		this.lstLocations = new ArrayList<GameLocation>();
		this.lstPlayer = new ArrayList<Player>();
		this.iStatus = -1;
		this.plCreator = new Player();
	}

	public static synchronized Game getInstance() {
		if (instance == null) {
			instance = new Game();
		}
		return instance;
	}

	/**
	 * The waypoint and player lists are taken by reference, not copied, so later changes to them
	 * show in both games.
	 */
	public void setGame(Game game) {
		clearInfo();
		this.iGameId = game.iGameId;
		this.strGameName = game.strGameName;
		this.strDescription = game.strDescription;
		this.lstLocations = game.lstLocations;
		this.lstPlayer = game.lstPlayer;
		this.iStatus = game.iStatus;
		this.plCreator = game.plCreator;
		this.isPrivate = game.isPrivate;
		this.locBased = game.locBased;
		this.orderMode = game.orderMode;
		this.passkey = game.passkey;
		this.timezone = game.timezone;
		this.price = game.price;
		this.introductionSpot = game.introductionSpot;
		this.icon = game.icon;
	}

	public void setIconForImage(ImageView iv, Context context) {
		// Without an icon the view is cleared, so a view reused for another game does not keep the
		// earlier image.
		if (this.icon != null) {
			ImageDownloader.download(context, this.icon.url, iv);
		} else {
			iv.setImageDrawable(null);
		}
	}
}
