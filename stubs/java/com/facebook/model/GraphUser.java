/* Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser): the /me user. */
package com.facebook.model;

public class GraphUser {
	private final String mId;
	private final String mName;

	public GraphUser(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
