/*
 * A banner switcher for home-activity banner entries. Its adapter reads each entry's public `url`
 * field as the image address and reports `mMaxImageCount` from the base class as the maximum
 * count.
 */
package com.fennotec.ydac.image.banners;

import android.content.Context;

import com.fennotec.ydac.bean.HomeActivityInfo;

import java.util.List;

public class ImageSwitcher extends BaseImageSwitcher<HomeActivityInfo.BannerInfos> {

    public ImageSwitcher(Context context) {
        super(context);
    }

    @Override
    protected ImageSwitcherAdapter<HomeActivityInfo.BannerInfos> getImageSwitcherAdapter(List<HomeActivityInfo.BannerInfos> datas) {
        return new ImageSwitcherAdapter<HomeActivityInfo.BannerInfos>(mContext, datas) {

			@Override
			public String getUrlString(HomeActivityInfo.BannerInfos object) {
				// A null entry in the list would throw `NullPointerException` here.
				return object.url;
			}

			@Override
			public int getMaxCount() {
				return mMaxImageCount;
			}
			
		};
    }

}
