/*
 * Models one hint attached to a waypoint, read from JSON through Gson, with a media type, texts,
 * an icon and a list of keyed HintData entries. getTypeSimple folds the numeric hintType and the
 * type text into a small code that setIconTypeForImage uses to pick a drawable. For settings-style
 * hints, extractDataForSettings copies values from dataList into name, text, help, image URLs, map
 * path, location, info flag and layout style. The three icon setters differ only in their fallback
 * when no icon is set.
 */
package com.fendenex.ungallery.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.fendenex.ungallery.utility.Utility;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class Hint implements Serializable {
	@Expose
	@SerializedName("id")
	private int iHintId;
	@Expose
	@SerializedName("name")
	private String strName = "";
	@Expose
	@SerializedName("desc")
	private String strDesc;
	@Expose
	@SerializedName("text")
	private String strText = "";
	@Expose
	@SerializedName("parsedText")
	public String parsedText = "";
	@Expose
	@SerializedName("size")
	private int iSize;
	@Expose
	@SerializedName("type")
	private String strType;
	@Expose
	@SerializedName("status")
	private int iStatus;
	@Expose
	@SerializedName("icon")
	public Icon icon;
	@Expose
	@SerializedName("hintType")
	public int hintType;

	@Expose
	@SerializedName("extId")
	private String videoYouTubeId;

	@Expose
	@SerializedName("credit")
	public String credit;

	@Expose
	@SerializedName("settingKey")
	public String settingKey;

	@Expose
	@SerializedName("help")
	public String help;

	/**
	 * Hands parsedText and the size value 22 to Utility.addFontToHtmlCode, which decides the
	 * markup.
	 */
	public String getParsedTextAsHtml() {
		return Utility.addFontToHtmlCode(parsedText, 22);
	}

	public String getParsedHelpAsHtml() {
		// Null or empty help gives an empty string without calling Utility.
		if (help == null || help.equals("")) {
			return "";
		}
		return Utility.addFontToHtmlCode(help, 22);
	}

	@Expose
	@SerializedName("dataList")
	public List<HintData> dataList = new ArrayList<HintData>();

	@Expose
	@SerializedName("backgroundUrl")
	public String backgroundURL;

	/**
	 * Not read from JSON; extractDataForSettings fills this and the four fields below it.
	 */
	public String foregroundURL;

	public String mapPath;

	public MyLocation geoPoint;

	public boolean showInfoDefault;

	public int layoutType;

	public Hint() {
		super();
		this.iHintId = -1;
		this.strText = "";
		this.iSize = -1;
		this.strType = "";
		this.iStatus = -1;
	}

	/**
	 * Copies id, name, description, both texts, size, type, status, video id and setting key.
	 * Icon, hintType, help, dataList and the settings-derived fields stay at their defaults, so a
	 * copied hint has hintType 0.
	 */
	public Hint(Hint h) {
		this.iHintId = h.iHintId;
		this.strName = h.strName;
		this.strDesc = h.strDesc;
		this.strText = h.strText;
		this.parsedText = h.parsedText;
		this.iSize = h.iSize;
		this.strType = h.strType;
		this.iStatus = h.iStatus;
		this.videoYouTubeId = h.videoYouTubeId;
		this.settingKey = h.settingKey;
	}

	public void setId(String id) {
		// Text that is not a whole number, such as "12a", throws NumberFormatException.
		iHintId = Integer.parseInt(id);
	}

	public void setId(int id) {
		iHintId = id;
	}

	public int getId() {
		return this.iHintId;
	}

	public int getSize() {
		return this.iSize;
	}

	public int getStatus() {
		return this.iStatus;
	}

	public String getText() {
		return this.strText;
	}

	public String getType() {
		return this.strType;
	}

	// 1 = text, 2 = picture, 3 = sound, 4 = video; hint types 8, 9 and 10 are returned as they are
	public int getTypeSimple() {
		// hintType 8, 9 and 10 take priority over the type text; e.g. hintType 9 with type "png"
		// gives 9, not 2. Unknown type text gives -1.
		if (hintType == Globals.HINT_TYPE_CUSTOM) {
			return Globals.HINT_TYPE_CUSTOM;
		}

		if (hintType == Globals.HINT_TYPE_RELATED) {
			return Globals.HINT_TYPE_RELATED;
		}

		if (hintType == Globals.HINT_TYPE_NEARBY) {
			return Globals.HINT_TYPE_NEARBY;
		}

		switch (this.strType) {
		case "jpg":
		case "jpeg":
		case "gif":
		case "png":
			return Globals.HINT_TYPE_IMAGE;
		case "text":
			return Globals.HINT_TYPE_TEXT;
		case "mp3":
		case "amr":
		case "m4a":
			return Globals.HINT_TYPE_AUDIO;
		case "youtube":
			return Globals.HINT_TYPE_VIDEO;
		default:
			break;
		}
		return -1;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public void setText(String text) {
		this.strText = text;
	}

	public String getVideoId() {
		return videoYouTubeId;
	}

	public void extractDataForSettings() {
		// Every entry is checked against every key, so a later entry with the same key overwrites
		// an earlier one.
		for (HintData hd : this.dataList) {
			if (hd.key.equals("appSettingTitle")) {
				this.strName = hd.parsedData;
			}
			if (hd.key.equals("appSettingInfo")) {
				this.parsedText = hd.parsedData;
			}
			if (hd.key.equals("appSettingHelp")) {
				this.help = hd.parsedData;
			}
			if (hd.key.equals("appSettingBackground")) {
				this.backgroundURL = hd.url;
			}
			if (hd.key.equals("appSettingForeground")) {
				this.foregroundURL = hd.url;
			}
			if (hd.key.equals("appSettingMap")) {
				this.mapPath = hd.url;
			}
			if (hd.key.equals("appSettingInfoDisplay")) {
				// True only for the exact text "true"; "TRUE" or an empty string give false.
				this.showInfoDefault = hd.data.equals("true");
			}
			if (hd.key.equals("appSettingLocation")) {
				// geoPoint is created even without rawData; if lon or lat is missing, the
				// exception is printed and the coordinates from that key onward stay unset.
				this.geoPoint = new MyLocation("current");
				if (hd.rawData != null) {
					try {
						this.geoPoint.setLongitude(hd.rawData.getDouble("lon"));
						this.geoPoint.setLatitude(hd.rawData.getDouble("lat"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (hd.key.equals("appSettingStyle")) {
				// Maps the style text to a code: overlay 1, map 2, demoticket 3, globalmap 4,
				// anything else 0.
				this.layoutType = Globals.LAYOUT_OVERLAY_BOX;
				if (hd.data.equals("overlay")) {
					this.layoutType = Globals.LAYOUT_OVERLAY;
				}
				if (hd.data.equals("map")) {
					this.layoutType = Globals.LAYOUT_OVERLAY_MAP;
				}
				if (hd.data.equals("demoticket")) {
					this.layoutType = Globals.LAYOUT_OVERLAY_DEMO_TICKET;
				}
				if (hd.data.equals("globalmap")) {
					this.layoutType = Globals.LAYOUT_OVERLAY_GLOBAL_MAP;
				}
			}
		}
	}

	/**
	 * Collection hints (hintType 10) use the list drawable; otherwise a set icon is downloaded,
	 * and without one the simple type picks a built-in drawable, with text and unknown types
	 * sharing the text drawable.
	 */
	public void setIconTypeForImage(ImageView iv, Context context) {
		if (hintType == Globals.HINT_TYPE_NEARBY) {
			iv.setImageDrawable(ResourcesCompat.getDrawable(
					context.getResources(), R.drawable.collection_list, null));
		} else {
			if (this.icon != null) {
				ImageDownloader.download(context, this.icon.url, iv);
			} else {
				switch (getTypeSimple()) {
				case Globals.HINT_TYPE_IMAGE:
					iv.setImageDrawable(ResourcesCompat.getDrawable(
							context.getResources(),
							R.drawable.ic_hint_image_indicator, null));
					break;
				case Globals.HINT_TYPE_AUDIO:
					iv.setImageDrawable(ResourcesCompat.getDrawable(
							context.getResources(),
							R.drawable.ic_hint_audio_indicator, null));
					break;
				case Globals.HINT_TYPE_VIDEO:
					iv.setImageDrawable(ResourcesCompat.getDrawable(
							context.getResources(),
							R.drawable.ic_infopoint_video_active_bl, null));
					break;
				default:
					iv.setImageDrawable(ResourcesCompat.getDrawable(
							context.getResources(),
							R.drawable.ic_infopoint_text_active_bl, null));
					break;
				}
			}
		}
	}

	/**
	 * Same order as setIconTypeForImage, but with no icon the view is cleared instead of getting a
	 * type drawable.
	 */
	public void setIconForImage(ImageView iv, Context context) {
		if (hintType == Globals.HINT_TYPE_NEARBY) {
			iv.setImageDrawable(ResourcesCompat.getDrawable(
					context.getResources(), R.drawable.collection_list, null));
		} else {
			if (this.icon != null) {
				ImageDownloader.download(context, this.icon.url, iv);
			} else {
				iv.setImageDrawable(null);
			}
		}
	}

	public void setIconForImage(ImageView iv, Context context, int number) {
		if (hintType == Globals.HINT_TYPE_NEARBY) {
			iv.setImageDrawable(ResourcesCompat.getDrawable(
					context.getResources(), R.drawable.collection_list, null));
		} else {
			if (this.icon != null) {
				ImageDownloader.download(context, this.icon.url, iv);
			} else {
				// Shows number + 1, so position 0 displays "1"; the default locale decides the
				// digit characters.
				String padded = String.format(Locale.getDefault(), "%d",
						(number + 1));
				TextView myTextView = new TextView(context);

				// draw the 1-based number onto a 40x40 bitmap
				myTextView.setLayoutParams(new LinearLayout.LayoutParams(40, 40));
				myTextView.setGravity(Gravity.CENTER);
				myTextView.setTextSize(13f);
				myTextView.setText(padded);
				myTextView.setTextColor(Color.BLACK);
				myTextView.setBackgroundColor(0x00000000);
				myTextView.setIncludeFontPadding(false);

				Bitmap b = Bitmap
						.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				// The TextView is never attached to a window, so layout must set its 40x40 bounds
				// by hand before draw, or it would draw at zero size.
				myTextView.layout(0, 0, 40, 40);
				myTextView.draw(c);

				iv.setImageBitmap(b);

			}
		}
	}
}
