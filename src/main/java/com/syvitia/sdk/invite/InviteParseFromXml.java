/*
 * Loads the invite entries from an XML resource and loads bitmaps from assets. initTemplates picks
 * the template by the invite id in InviteManager, then walks the pull parser. For each start tag
 * whose name ends in "Invite" it applies the locale filter, then reads positional attributes into
 * an InviteElement. The icon resource id is found by reflection on the drawable resource class.
 */
package com.syvitia.sdk.invite;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class InviteParseFromXml {


	/**
	 * Returns null if the asset can't be opened or decoding runs out of memory; the stream is
	 * closed whether or not decoding succeeds.
	 */
	public static Bitmap createBitmap(Context context,String assetPath){
		
		AssetManager am = context.getResources().getAssets();
		InputStream inputStream;
		try {
			inputStream = am.open(assetPath);
			try {
				return BitmapFactory.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static ArrayList<InviteElement> initTemplates(Context context,String configLocale) throws ParserConfigurationException, SAXException, IOException{
		
		XmlResourceParser xrp;
		// Invite id 0 selects the invite template; any other id selects inviteoldfriends.
		if(InviteManager.getInstance().getInviteId()==0){
			xrp = context.getResources().getXml(R.xml.invite);
		} else {
			xrp = context.getResources().getXml(R.xml.inviteoldfriends);
		}
		ArrayList<InviteElement> elements = new ArrayList<InviteElement>();
		try {
			
			// Each pass handles the current event and then advances, so a parsed element is added
			// only after next().
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				InviteElement data = null;
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					// Only tags whose name ends in "Invite" become elements; all other events just
					// advance.
					if(xrp.getName().endsWith("Invite")){
						String displayLocales = xrp.getAttributeValue(0);
						String excludedLocales  = xrp.getAttributeValue(1);
						// "ALL" shows the entry everywhere except the excluded list; otherwise it
						// needs to be listed, e.g. "US" is dropped by "CN,TW" and kept by "ALL"
						// with exclusions "CN,TW".
						if("ALL".equalsIgnoreCase(displayLocales)){
							if(isIn(configLocale, excludedLocales.split(","))){
								// Skipping advances before continue, so data stays null and
								// nothing is added.
								xrp.next();
								continue;
							}
						} else if(!isIn(configLocale, displayLocales.split(","))){
							xrp.next();
							continue;
						}
						data = new InviteElement();
						data.enable = Boolean.parseBoolean(xrp.getAttributeValue(2));
						data.name = xrp.getAttributeValue(3);
						try {
							String drawableName = xrp.getAttributeValue(4);
							// Looks up the drawable id by field name; a missing field or class
							// leaves iconRes at its default and parsing carries on.
							Field field =  Class.forName("com.syvitia.sdk.invite.R$drawable").getField(drawableName);
							data.iconRes = field.getInt(field);
							System.out.println("data.iconRes="+data.iconRes);
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						} catch (NoSuchFieldException e1) {
							e1.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						// Attributes are read by position, so their order in the XML must be
						// display, excluded, enable, name, icon, package, action, type, sdk.
						data.packageName = xrp.getAttributeValue(5);
						data.action =xrp.getAttributeValue(6);
						data.type = xrp.getAttributeValue(7);
						data.sdk = xrp.getAttributeValue(8);
					}
				} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {

				} else if (xrp.getEventType() == XmlResourceParser.TEXT) {

				}
				xrp.next();
				if(data!=null){
					elements.add(data);
				}
			}
		} catch (XmlPullParserException e) {
			// On a parse error, the entries read so far are returned.
			e.printStackTrace();
		} finally {
			xrp.close();
		}

		return elements;
	}
	
	
	/**
	 * 是否存在
	 * @param locale
	 * @param locales
	 * @return
	 */
	private static boolean isIn(String locale,String[] locales){
		// An empty locale never matches, and the comparison ignores case but not spaces, so "US,
		// CN" doesn't match "CN".
		if(locales==null || locales.length<= 0){
			return false;
		}
		boolean  found = false;
		for(String candidate:locales){
			if(!TextUtils.isEmpty(locale) && locale.equalsIgnoreCase(candidate)){
				found = true;
			}
		}
		return found  ;
	}
}
