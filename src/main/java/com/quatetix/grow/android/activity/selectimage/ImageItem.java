/*
 * Carries one media item between screens as a Parcelable and lets views follow its selection
 * through Observable. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR connects that constructor to Android's Parcelable
 * mechanism. selectType is the checked flag: 1 means checked and 0 means unchecked. Observers are
 * not written to the parcel, so an item rebuilt from a Parcel starts with none.
 */
package com.quatetix.grow.android.activity.selectimage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Observable;

/**
 * A picked media item: a local image, video or recording (category 1) or a resource already on the
 * server (category 2). dataType is 1 image, 2 audio, 4 video. Observers hear of every
 * changeChecked.
 */
public class ImageItem extends Observable implements Parcelable {
	/**
	 * AlbumHelper fills this from MediaStore's _ID column.
	 */
	private String imageId;
	private String resourceId;
	private String imagePath;
	private String thumbnailPath;
	private String dataUrl;
	private String displayName;
	private String content;
	private int category;
	private int dataType;
	/**
	 * Duration in seconds for a video; AlbumHelper leaves it at 0 for an image.
	 */
	private long dataTime;
	/**
	 * MediaStore DATE_TAKEN, in milliseconds.
	 */
	private long dateTaken;
	/**
	 * The image's orientation in degrees, from MediaStore.
	 */
	private int rotate;
	private int width;
	private int height;
	private int selectType;

	public ImageItem() {
	}

	/**
	 * Must stay in step with writeToParcel, reading each field in the same order and with the same
	 * type; a new field has to be added to both methods.
	 */
	private ImageItem(Parcel in) {
		imageId = in.readString();
		resourceId = in.readString();
		imagePath = in.readString();
		thumbnailPath = in.readString();
		dataUrl = in.readString();
		displayName = in.readString();
		content = in.readString();
		category = in.readInt();
		dataType = in.readInt();
		dataTime = in.readLong();
		dateTaken = in.readLong();
		rotate = in.readInt();
		width = in.readInt();
		height = in.readInt();
		selectType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageId);
		dest.writeString(resourceId);
		dest.writeString(imagePath);
		dest.writeString(thumbnailPath);
		dest.writeString(dataUrl);
		dest.writeString(displayName);
		dest.writeString(content);
		dest.writeInt(category);
		dest.writeInt(dataType);
		dest.writeLong(dataTime);
		dest.writeLong(dateTaken);
		dest.writeInt(rotate);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(selectType);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
		@Override
		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		@Override
		public ImageItem[] newArray(int size) {
			// An array of nulls, which the Parcelable mechanism fills in.
			return new ImageItem[size];
		}
	};

	/** Flips the checked state and tells the observers. */
	public void changeChecked() {
		// Any value other than 1 becomes 1, so a stray value is treated as unchecked.
		selectType = selectType == 1 ? 0 : 1;
		// notifyObservers does nothing unless setChanged has been called first.
		setChanged();
		// Observers run on the calling thread and receive a null argument.
		notifyObservers();
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public long getDataTime() {
		return dataTime;
	}

	public void setDataTime(long dataTime) {
		this.dataTime = dataTime;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getSelectType() {
		return selectType;
	}

	/**
	 * Sets the flag without notifying observers, unlike changeChecked.
	 */
	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}
}
