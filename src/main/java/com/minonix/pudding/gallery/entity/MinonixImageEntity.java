package com.minonix.pudding.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A picture or video of the galleries: from the cloud (category 0), the phone (1), family moments (2)
 * or a message (3). Its content is the url, imagePath the local file. In a gallery list, type 0 is a
 * date header and type 1 a picture; index is the picture's column. time is in ms.
 */
public class MinonixImageEntity implements Parcelable {

    private int id;
    private String thumb;
    private String content;
    private String imagePath;
    private String videoDuration;
    private boolean isVideo;
    private int length;
    private int category;
    private long time;
    private int type;
    private int index;

    public MinonixImageEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The day of time, "yyyy-MM-dd": pictures with the same title go under one header.
     */
    public String getDateTitle() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * The day of time as the header shows it, e.g. "5 March 2017" in the phone's language.
     */
    public String getDateTitleE() {
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(time));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.thumb);
        dest.writeString(this.content);
        dest.writeString(this.imagePath);
        dest.writeString(this.videoDuration);
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.length);
        dest.writeInt(this.category);
        dest.writeLong(this.time);
        dest.writeInt(this.type);
        dest.writeInt(this.index);
    }

    protected MinonixImageEntity(Parcel in) {
        this.id = in.readInt();
        this.thumb = in.readString();
        this.content = in.readString();
        this.imagePath = in.readString();
        this.videoDuration = in.readString();
        this.isVideo = in.readByte() != 0;
        this.length = in.readInt();
        this.category = in.readInt();
        this.time = in.readLong();
        this.type = in.readInt();
        this.index = in.readInt();
    }

    public static final Creator<MinonixImageEntity> CREATOR = new Creator<MinonixImageEntity>() {
        @Override
        public MinonixImageEntity createFromParcel(Parcel source) {
            return new MinonixImageEntity(source);
        }

        @Override
        public MinonixImageEntity[] newArray(int size) {
            return new MinonixImageEntity[size];
        }
    };
}
