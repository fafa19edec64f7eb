/*
 * Carries one logged event from EventAgent to StatisticsService as a Parcelable Intent extra,
 * holding its type, key, optional description and a millisecond timestamp. The timestamp is taken
 * when the event is built, so a record keeps the time the caller logged it even if the service
 * writes it later.
 */
package com.minonix.pudding.statistics;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {

    /**
     * StatisticsService turns this type into a record with flag 0 and no description field, while
     * TYPE_STATISTICS gives flag 1 plus the description.
     */
    public static final int TYPE_FUNC = 0;// 功能
    public static final int TYPE_STATISTICS = 1;// 流量

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    private int type;
    private String key;
    private String desc;
    private long date;

    public Event(int type, String key) {
        this.type = type;
        this.key = key;
        this.date = System.currentTimeMillis();
    }

    public Event(int type, String key, String desc) {
        this.type = type;
        this.key = key;
        this.date = System.currentTimeMillis();
        this.desc = desc;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: type, key, date, desc.
     * Changing one side alone would misread every field after the change.
     */
    protected Event(Parcel in) {
        this.type = in.readInt();
        this.key = in.readString();
        this.date = in.readLong();
        this.desc = in.readString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.key);
        dest.writeLong(this.date);
        dest.writeString(this.desc);
    }
}
