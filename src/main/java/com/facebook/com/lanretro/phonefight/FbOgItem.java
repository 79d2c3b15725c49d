package com.facebook.com.lanretro.phonefight;

import com.facebook.model.GraphObject;

/**
 * Custom GraphObject exposing "id" and "url" properties.
 */
public interface FbOgItem extends GraphObject {
	/**
	 * Custom GraphObject shape used as the object of buy and win actions.
	 */
	String getId();
	void setId(String s);
	
	String getUrl();
	void setUrl(String s);
}
