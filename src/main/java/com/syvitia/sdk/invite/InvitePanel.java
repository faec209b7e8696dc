package com.syvitia.sdk.invite;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Shows the enabled invite entries for a country as rows in a container; a tap hands the entry to
 * the listener.
 */
public class InvitePanel {

	private final List<InviteElement> elements = new ArrayList<InviteElement>();
	private OnInviteListener listener;

	public InvitePanel(Activity activity, LinearLayout container, String countryCode)
			throws ParserConfigurationException, SAXException, IOException {
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (final InviteElement element : InviteParseFromXml.initTemplates(activity, countryCode)) {
			if (!element.enable) {
				continue;
			}
			elements.add(element);
			View row = inflater.inflate(R.layout.listitem_invite_more, container, false);
			ImageView icon = row.findViewById(R.id.icon);
			if (element.iconRes != 0) {
				icon.setImageResource(element.iconRes);
			} else {
				icon.setImageBitmap(element.icon);
			}
			((TextView) row.findViewById(android.R.id.text1)).setText(element.name);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onInvite(element);
					}
				}
			});
			container.addView(row);
		}
	}

	public void setListener(OnInviteListener listener) {
		this.listener = listener;
	}

	public List<InviteElement> getElements() {
		return elements;
	}
}
