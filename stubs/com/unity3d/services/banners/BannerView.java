// Stand-in for Unity Ads 3 banners (no served version): the banner view type; it shows nothing.
package com.unity3d.services.banners;

import android.content.Context;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
    public BannerView(Context context) {
        super(context);
    }

    public interface IListener {
    }
}
