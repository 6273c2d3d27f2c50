/*
 * A plain data holder pairing one banner slide's image address with its text title.
 */
package com.fennotec.ydac.image.banners;

public class LineImgObject {
	public String img;// 当前轮播条码中图片地址
	public String title;// 当前轮播条码中文字标题
}
