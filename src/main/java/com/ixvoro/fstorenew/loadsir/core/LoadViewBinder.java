/*
 * Single-method callback that receives a context and a view to configure.
 */
package com.ixvoro.fstorenew.loadsir.core;

import android.content.Context;
import android.view.View;

public interface LoadViewBinder {

    void convert(Context context, View origin);

}
