/*
 * A banner switcher fed plain strings: its adapter treats each string as its own image URL and
 * caps the image count at the base class's `mMaxImageCount`.
 */
package com.fennotec.ydac.image.banners;

import android.content.Context;

import java.util.List;

public class ImageStringSwitcher extends BaseImageSwitcher<String> {

    public ImageStringSwitcher(Context context) {
        super(context);
    }

    @Override
    protected ImageSwitcherAdapter<String> getImageSwitcherAdapter(List<String> datas) {
        return new ImageSwitcherAdapter<String>(mContext, datas) {

			@Override
			public String getUrlString(String object) {
				
				return object;
			}

			@Override
			public int getMaxCount() {
				
				return mMaxImageCount;
			}
			
		};
    }

}
