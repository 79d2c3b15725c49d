/*
 * Typed Open Graph action whose item property holds an FbOgItem.
 */
package com.facebook.com.lanretro.phonefight;

import com.facebook.model.OpenGraphAction;

public interface FbOgBuy extends OpenGraphAction {
    FbOgItem getItem();
    void setItem(FbOgItem object);
}
