package com.syvitia.sdk.invite;

import android.graphics.Bitmap;

/**
 * One invite target: an entry of res/xml/invite or an app offered by "more".
 */
public class InviteElement {

	public String name;
	public Bitmap icon;
	public boolean enable;
	/** Drawable resource of the icon, 0 when the icon is the bitmap. */
	public int iconRes;
	public String packageName;
	public String action;
	public String type;
	/** Class name of an activity that performs the invite, empty for share intents. */
	public String sdk;

	public InviteElement() {
	}
}
