/*
 * Open Graph action whose mobi property holds an FbOgMobi object.
 */
package com.facebook.com.lanretro.phonefight;

import com.facebook.model.OpenGraphAction;

public interface FbOgWinAgainst extends OpenGraphAction {
    FbOgMobi getMobi();
    void setMobi(FbOgMobi object);
}
