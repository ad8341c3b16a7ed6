// Stand-in for the ad library's banner view: ads are not rebuilt, this plain view only lets the
// app's code hold and place a banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
