/*
 * Open Graph action typed like FbOgBuy, carrying one FbOgItem item.
 */
package com.facebook.com.lanretro.phonefight;

import com.facebook.model.OpenGraphAction;

public interface FbOgWin extends OpenGraphAction {
    FbOgItem getItem();
    void setItem(FbOgItem object);
}
