/*
 * Carries one article so it can be handed between Android components as a Parcelable.
 * writeToParcel flattens the fields to ints and Strings, and CREATOR builds a fresh instance and
 * reads them back through the setters in the same sequence. describeContents returns 0, as nothing
 * but ints and Strings is written. url and class_id have setters only, so they survive the round
 * trip but cannot be read back through this class.
 */
package com.fennotec.ydac.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 汽车百科列表的一篇文章。Every field is written to the parcel and read back, so a copy passed
 * through an Intent ("car_encyclopedia_list_item") carries all of them.
 */
public class CarEncyclopediaListInfosParcelable implements Parcelable {

	private int article_id;
	private String title;
	private String body;// 摘要 summary
	private String imageUri;// poster
	private int comment_count;
	private String url;
	private int class_id;
	private int is_more;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read the same types in exactly this order.
		dest.writeInt(article_id);
		dest.writeString(title);
		dest.writeString(body);
		dest.writeString(imageUri);
		dest.writeInt(comment_count);
		dest.writeString(url);
		dest.writeInt(class_id);
		dest.writeInt(is_more);
	}

	/**
	 * Android finds this static field by its name, CREATOR, when unparcelling; newArray lets it
	 * build arrays of the type.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public CarEncyclopediaListInfosParcelable[] newArray(int size) {
			return new CarEncyclopediaListInfosParcelable[size];
		}
		// Reading a different type at any position would shift every later field, so a new field
		// must be added at the same place in both methods.
		public CarEncyclopediaListInfosParcelable createFromParcel(Parcel in) {
			CarEncyclopediaListInfosParcelable cip = new CarEncyclopediaListInfosParcelable();
			cip.setArticle_id(in.readInt());
			cip.setTitle(in.readString());
			cip.setBody(in.readString());
			cip.setImageUri(in.readString());
			cip.setComment_count(in.readInt());
			cip.setUrl(in.readString());
			cip.setClass_id(in.readInt());
			cip.setIs_more(in.readInt());
			return cip;
		}
	};

	public int getArticle_id() {
		return article_id;
	}

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public int getIs_more() {
		return is_more;
	}

	public void setIs_more(int is_more) {
		this.is_more = is_more;
	}
}
