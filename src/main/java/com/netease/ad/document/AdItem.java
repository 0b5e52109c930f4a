/*
 * Data holder for one ad, filled by AdItemCodec from server JSON and read by the click and display
 * code. Its action code selects what AdItemClickListener does on a click, and the arguments for
 * that action are kept in the actionParams table. It also receives decoded images: onRecievedImage
 * stores the frame and passes it on to whichever listener was registered with setImageListener.
 */
package com.netease.ad.document;

import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;

import java.util.Hashtable;

public class AdItem implements RequestImageListener {
	/**
	 * Layout style codes. AdItemCodec falls back to 0, this banner style, when the style key is
	 * missing or is not an integer.
	 */
	public static final int STYLE_BANNER_TEXT_ICON = 0;

	public static final int STYLE_BANNER_PIC = 1;

	public static final int STYLE_FULL_SCREEN = 2;

	public static final int STYLE_BLOCK_PIC = 3;

	public static final int STYLE_TEXT = 4;

	public static final int DEFAULT_SHOW_TIME = 0;

	/**
	 * Sentinel index values; new items start at INDEX_RANDOM.
	 */
	public static final int INDEX_RANDOM = -1;

	public static final int INDEX_INVALID = -2;

	/**
	 * Action codes matched by the switch in AdItemClickListener.performAction, each of which reads
	 * its own keys from actionParams. A code with no case there, such as ACTION_CUSTOM or 0, does
	 * nothing beyond recording the click.
	 */
	public static final int ACTION_OPEN_URL = 1;

	public static final int ACTION_DOWNLOAD = 2;

	public static final int ACTION_SEND_SMS = 3;
	public static final int ACTION_SEND_EMAIL = 4;
	public static final int ACTION_DIAL = 5;

	public static final int ACTION_SHOW_IMAGE = 6;

	public static final int ACTION_OPEN_VIDEO = 7;

	public static final int ACTION_OPEN_AUDIO = 8;

	public static final int ACTION_CUSTOM = 9;

	/**
	 * Last frame delivered to onRecievedImage; null until an image arrives.
	 */
	private GifFrame gifFrame = null;

	private String id = null;

	private int style;

	private String mainTitle;

	private String subTitle;

	private String imgURL;

	/**
	 * Defaults to 1.0 and is not written by AdItemCodec.toJson, so it resets after a JSON round
	 * trip.
	 */
	private float imgScale = 1.0f;

	float rate;

	private String showTime = null;

	private int index = INDEX_RANDOM;

	private String location;

	private String content;

	private int showNum;

	private int adLoc;

	private String monitor;
	private String monitorShowUrl;
	private String monitorClickUrl;

	/**
	 * Every res_url entry in order; AdItemCodec also sets imgURL to the first entry.
	 */
	private String[] allImageUrl;

	private String flightId;

	private String category;

	private RequestImageListener imageListener;

	private int action;

	/**
	 * Raw table of action arguments keyed by names such as link_url or phone_number. AdItemCodec
	 * stores every value as a String, and performAction casts the values back.
	 */
	Hashtable actionParams = new Hashtable();

	/**
	 * Starts true for every new instance; AdItemCodec neither reads nor writes it.
	 */
	private boolean newItem = true;

	@Override
	public void onRecievedImage(GifFrame gifFrame, Object tag) {
		this.gifFrame = gifFrame;
		if (imageListener != null) {
			imageListener.onRecievedImage(this.gifFrame, tag);
		}

	}

	public void setImageListener(RequestImageListener imageListener) {
		this.imageListener = imageListener;
	}

	public GifFrame getGifFrame() {
		return gifFrame;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Title1 and Title2 are aliases for the main title and the sub title; both setter pairs write
	 * the same two fields.
	 */
	public String getTitle1() {
		return getMainTitle();
	}

	public void setTitle1(String title1) {
		this.mainTitle = title1;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle2() {
		return getSubTitle();
	}

	public void setTitle2(String title2) {
		this.subTitle = title2;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public void setImgScale(float imgScale) {
		this.imgScale = imgScale;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getShowNum() {
		return showNum;
	}

	public void setShowNum(int showNum) {
		this.showNum = showNum;
	}

	public String getMonitor() {
		return monitor;
	}

	public void setMonitor(String monitor) {
		this.monitor = monitor;
	}

	public int getAdLoc() {
		return adLoc;
	}

	public void setAdLoc(int adLoc) {
		this.adLoc = adLoc;
	}

	public String[] getAllImageUrl() {
		return allImageUrl;
	}

	public void setAllImageUrl(String[] allImageUrl) {
		this.allImageUrl = allImageUrl;
	}

	public String getFlightId() {
		return flightId;
	}

	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * Returns the live table itself, so a caller that clears or fills it changes this item.
	 */
	public Hashtable getActionParams() {
		return actionParams;
	}

	public boolean isNewItem() {
		return newItem;
	}

	public void setNewItem(boolean newItem) {
		this.newItem = newItem;
	}

	public String getMonitorShowUrl() {
		return monitorShowUrl;
	}

	public void setMonitorShowUrl(String monitorShowUrl) {
		this.monitorShowUrl = monitorShowUrl;
	}

	public String getMonitorClickUrl() {
		return monitorClickUrl;
	}

	public void setMonitorClickUrl(String monitorClickUrl) {
		this.monitorClickUrl = monitorClickUrl;
	}

}
