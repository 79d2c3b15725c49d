package com.facebook.com.lanretro.phonefight;

import com.facebook.model.GraphObject;

/**
 * Custom GraphObject exposing "id" and "url" properties.
 */
public interface FbOgMobi extends GraphObject {
	/**
	 * Custom GraphObject shape used as the object of the win-against action.
	 */
	String getId();
	void setId(String s);
	
	String getUrl();
	void setUrl(String s);
}
