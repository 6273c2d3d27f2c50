/*
 * A banner switcher over `BannerInfos` items. Its adapter takes each item's image address from
 * `getUrl()` and reports `mMaxImageCount` from the base class as the image limit.
 */
package com.fennotec.ydac.image.banners;

import android.content.Context;

import com.fennotec.ydac.bean.BannerInfos;

import java.util.List;

public class ImageSwitcherHomeSec extends BaseImageSwitcher<BannerInfos> {

    public ImageSwitcherHomeSec(Context context) {
        super(context);
    }

    @Override
    protected ImageSwitcherAdapter<BannerInfos> getImageSwitcherAdapter(List<BannerInfos> datas) {
        return new ImageSwitcherAdapter<BannerInfos>(mContext, datas) {

			@Override
			public String getUrlString(BannerInfos object) {
				return object.getUrl();
			}

			@Override
			public int getMaxCount() {
				return mMaxImageCount;
			}
			
		};
    }
}
