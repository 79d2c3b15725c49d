package com.facebook.com.lanretro.phonefight;

import com.facebook.model.GraphObject;

/**
 * Custom GraphObject exposing just an "id" property.
 */
public interface PostResponse extends GraphObject {
    /**
     * Read-only view of a post result; only the id is exposed.
     */
    String getId();
}
