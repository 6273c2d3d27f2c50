/*
 * Builds one universal-image-loader DisplayImageOptions per kind of picture, once per enum
 * constant, and configures the global ImageLoader singleton. init must run before any display call
 * uses these options. It registers OPTIONS as the default, so display calls that pass no options
 * get the large-image settings. The constants differ only in loading placeholder, scale type and
 * bitmap config.
 */
package com.fennotec.ydac.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.fennotec.ydac.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * @描述 图片加载(universal-image-loader)配置及各类图片的显示参数
 */
public enum ImageCacheUtil {
    /** 大图: 轮播图、活动海报、文章封面 */
    OPTIONS(0, R.drawable.ic_launcher, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565),
    /** 列表小图 */
    OPTIONS_SMALL(0, R.drawable.ic_launcher, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565),
    /** 头像: 加载中、地址为空、加载失败都显示默认头像 */
    OPTIONS_AVATAR(R.drawable.avator_photo, R.drawable.avator_photo, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565),
    /** 车标(png, 保留透明) */
    OPTIONS_CAR_BRAND(0, R.drawable.ic_launcher, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.ARGB_8888);

    /**
     * Built in the constructor and shared by every caller; passing it to the loader's display call
     * selects this kind's placeholders and decoding.
     */
    public final DisplayImageOptions default_options;

    /**
     * @param loadingRes 加载中显示的图片, 0 为不显示
     * @param failRes    地址为空或加载失败时显示的图片
     */
    ImageCacheUtil(int loadingRes, int failRes, ImageScaleType scaleType, Bitmap.Config config) {
        // A loadingRes of 0 shows no placeholder while loading. resetViewBeforeLoading clears a
        // recycled view's old picture, so list rows don't briefly show another row's image.
        // RGB_565 uses half the memory of ARGB_8888 but has no alpha, which is why the car-brand
        // constant keeps ARGB_8888.
        default_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(scaleType)
                .bitmapConfig(config)
                .build();
    }

    /**
     * 初始化 ImageLoader(在 Application.onCreate 中调用)
     */
    public static void init(Context context) {
        // The application context keeps the singleton from holding an Activity. The lowered thread
        // priority keeps decoding behind UI work, and only one size per image stays in memory. The
        // disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes with MD5-hashed file names.
        // LIFO loads the most recently requested images first, which suits fast-scrolling lists.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(OPTIONS.default_options)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 同一进程中 Application 再次创建时(如单元测试), 用新的 Context 重新初始化
        if (imageLoader.isInited()) {
            // Destroying first releases the previous configuration so that the following init
            // applies the new one.
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }
}
