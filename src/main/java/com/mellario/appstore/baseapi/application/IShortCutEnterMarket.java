/*
 * Single-method contract that receives the Context and the launching Intent when the store is
 * entered from a shortcut.
 */
package com.mellario.appstore.baseapi.application;

import android.content.Context;
import android.content.Intent;

public interface IShortCutEnterMarket {
    /**
     * for appstore short cut
     */
    void enterMarket(Context context, Intent intent);

}
