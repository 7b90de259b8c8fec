package com.garrivan.utils;

public class ImageLoaderConfig {
	/** Image Url Header flag:Web resource */
	public static final String URI_TYPE_WEB = "";
	/** Image Url Header flag: Assets resource */
	public static final String URI_TYPE_ASSETS = "assets://";
	/** Image Url Header flag: Drawable resource */
	public static final String URI_TYPE_DRAWABLE = "drawable://";
	/** Image Url Header flag: ContentProvider resource */
	public static final String URI_TYPE_CONTENT_PROVIDER = "content://";
	/** Image Url Header flag: SdCard */
	public static final String URI_TYPE_SD = "file:///";
}
