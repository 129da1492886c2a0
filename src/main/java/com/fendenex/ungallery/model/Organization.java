/*
 * Holds the organization configuration parsed from the server as one shared object and rewrites
 * the entries of its app configuration's location list. setOrganization copies the game and list
 * references from another Organization into the shared one, so both then use the same lists.
 * extractDataFromLayoutSettings needs appConfiguration set first and changes that list in place.
 */
package com.fendenex.ungallery.model;

import com.fendenex.ungallery.Globals;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Organization implements Serializable {

	/**
	 * Created lazily and never replaced; new data arrives through setOrganization.
	 */
	private static Organization instance;
	@Expose
	@SerializedName("appConfiguration")
	public Game appConfiguration;

	@Expose
	@SerializedName("infoSpots")
	public List<GameLocation> infoSpots;

	@Expose
	@SerializedName("beacons")
	public List<BeaconInfo> beacons;

	@Expose
	@SerializedName("mainGame")
	public Game mainGame;

	@Expose
	@SerializedName("infoSpotCollections")
	public List<Game> infoSpotCollections = new ArrayList<Game>();

	@Expose
	@SerializedName("maps")
	public List<Maps> maps = new ArrayList<Maps>();

	public static synchronized Organization getInstance() {
		if (instance == null) {
			instance = new Organization();
		}

		return instance;
	}

	public void setOrganization(Organization organization) {
		mainGame = organization.mainGame;
		appConfiguration = organization.appConfiguration;
		infoSpots = organization.infoSpots;
		beacons = organization.beacons;
		infoSpotCollections = organization.infoSpotCollections;
		maps = organization.maps;
	}

	/**
	 * Throws NullPointerException if appConfiguration is null. Each call inserts one more SEARCH
	 * entry after the first maps entry, so calling it twice leaves two.
	 */
	public void extractDataFromLayoutSettings() {
		for (GameLocation layoutSettings : appConfiguration.getLocationList()) {
			layoutSettings.extractDataForSettings();
			// The key is tested only after extractDataForSettings has run on the entry. An
			// InfoSpotBrowsing key is renamed to infospot.
			if (layoutSettings.settingKey != null
					&& layoutSettings.settingKey.equals("InfoSpotBrowsing")) {
				layoutSettings.settingKey = "infospot";
			}
			if (layoutSettings.settingKey != null
					&& layoutSettings.settingKey.equals(Globals.CONFIG_MAPS)) {
				// With maps null, the entry keeps its existing hint list. Otherwise each map
				// becomes one overlay-map hint with its icon, id and name, in map order.
				if (maps != null) {
					List<Hint> hintList = new ArrayList<Hint>();
					for (Maps map : maps) {
						Hint hint = new Hint();
						hint.icon = map.icon;
						hint.setId(map.mapsId);
						hint.setStrName(map.name);
						hint.layoutType = Globals.LAYOUT_OVERLAY_MAP;
						hintList.add(hint);
					}
					layoutSettings.setHintList(hintList);
				}
			}
		}
		// insert a search entry right after the first maps entry
		for (GameLocation layoutSettings : appConfiguration.getLocationList()) {
			if (layoutSettings.settingKey != null
					&& layoutSettings.settingKey.equals(Globals.CONFIG_MAPS)) {
				GameLocation search = new GameLocation();
				search.settingKey = Globals.CONFIG_INFO_SEARCH;
				search.setName("SEARCH");
				appConfiguration
						.getLocationList()
						.add(appConfiguration.getLocationList().indexOf(
								layoutSettings) + 1, search);
				// Stopping here matters: adding to an ArrayList during the for-each would make the
				// next iteration throw ConcurrentModificationException. For [A, MAPS, B] the list
				// becomes [A, MAPS, SEARCH, B].
				break;
			}
		}
	}
}
