/*
 * Models a response that lists alarm entries with their playable resources, and lets those entries
 * be passed as Android Parcelables. The response holds one MorningCallAlarm, which holds a list of
 * MorningCall; each MorningCall holds a list of MorningCallData plus an alarm id, an integer week,
 * a week-day list and a timer. A MorningCall can also be filled from a ChildrenSettingAlarmReq.
 * Its week-day list is derived lazily from the integer week through Util.getWeekArrayFromInteger
 * when no list was set.
 */
package com.minonix.pudding.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MorningCallRsp extends JuanRspData {

	/**
	 * One playable item of an alarm; its Parcelable form writes six fields in a fixed order, and
	 * the Parcel constructor below must read them back in the same order and types.
	 */
	public static class MorningCallData implements Parcelable{
		private int order;
		private String title;
		private String description;
		private long length;
		private int srcid;
		private String desStart;
		private String playToastTip;
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public long getLength() {
			return length;
		}
		public void setLength(long length) {
			this.length = length;
		}
		public int getSrcid() {
			return srcid;
		}
		public void setSrcid(int srcid) {
			this.srcid = srcid;
		}
		public String getDesStart() {
			return desStart;
		}
		public void setDesStart(String desStart) {
			this.desStart = desStart;
		}
		public String getPlayToastTip() {
			return playToastTip;
		}
		public void setPlayToastTip(String playToastTip) {
			this.playToastTip = playToastTip;
		}
		
		
		public MorningCallData(){}
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Write order is order, title, description, length, srcid, desStart; a new field must go
		 * at the same position here and in MorningCallData(Parcel), or every later read lands on
		 * the wrong value.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.order);
			dest.writeString(this.title);
			dest.writeString(this.description);
			dest.writeLong(this.length);
			dest.writeInt(this.srcid);
			dest.writeString(this.desStart);
		}

		protected MorningCallData(Parcel in) {
			this.order = in.readInt();
			this.title = in.readString();
			this.description = in.readString();
			this.length = in.readLong();
			this.srcid = in.readInt();
			this.desStart = in.readString();
		}

		/**
		 * Android looks up this public static field named CREATOR to rebuild instances from a
		 * Parcel, and uses newArray for typed arrays.
		 */
		public static final Creator<MorningCallData> CREATOR = new Creator<MorningCallData>() {
			@Override
			public MorningCallData createFromParcel(Parcel source) {return new MorningCallData(source);}
			@Override
			public MorningCallData[] newArray(int size) {return new MorningCallData[size];}
		};
	}

	public static class MorningCall implements Parcelable {
		private List<MorningCallData> resources;

		/**
		 * Copies id, week list and timer from an alarm-setting request; a null request leaves this
		 * object unchanged. Because it sets weekArray directly and leaves the integer week alone,
		 * getWeekArray then returns the copied list instead of deriving one.
		 */
		public void copySettingAlarmReq(ChildrenSettingAlarmReq req){
			if(req != null) {
				setAlarmId(req.getId());
				setWeekArray(req.getWeek());
				setTimer(req.getTimer());
			}
		}

		/**
		 * Gson maps this field to the JSON key alarm_id.
		 */
		@SerializedName(value = "alarm_id")
		private int alarmId;
		private int week;
		private List<Integer> weekArray;
		private long timer;

		public List<MorningCallData> getList() {
			return resources;
		}
		public void setList(List<MorningCallData> resources) {
			this.resources = resources;
		}
		public int getAlarmId() {
			return alarmId;
		}
		public void setAlarmId(int alarmId) {
			this.alarmId = alarmId;
		}

		public int getWeek() {
			return week;
		}

		public void setWeek(int week) {
			this.week = week;
		}

		public long getTimer() {
			return timer;
		}
		public void setTimer(long timer) {
			this.timer = timer;
		}

		/**
		 * Derives the list from week only while weekArray is null, then caches it; a later setWeek
		 * does not refresh a list that is already cached.
		 */
		public List<Integer> getWeekArray() {
			if(weekArray == null){
				weekArray = Util.getWeekArrayFromInteger(week);
			}
			return weekArray;
		}

		public void setWeekArray(List<Integer> weekArray) {
			this.weekArray = weekArray;
		}

		public MorningCall(){}
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(resources);
			dest.writeInt(this.alarmId);
			dest.writeInt(this.week);
			// Going through getWeekArray writes a list even when only week was set, so the reader
			// always finds a list at this position.
			dest.writeList(getWeekArray());
			dest.writeLong(this.timer);
		}

		protected MorningCall(Parcel in) {
			// Reads back in exactly the write order: resources, alarmId, week, weekArray, timer. A
			// null resources list written by writeTypedList comes back as null from
			// createTypedArrayList.
			this.resources = in.createTypedArrayList(MorningCallData.CREATOR);
			this.alarmId = in.readInt();
			this.week = in.readInt();
			// readList fills an existing list, so one is created first; after unparceling,
			// weekArray is therefore non-null and getWeekArray will not re-derive it from week.
			this.weekArray = new ArrayList<Integer>();
			in.readList(this.weekArray, Integer.class.getClassLoader());
			this.timer = in.readLong();
		}

		public static final Creator<MorningCall> CREATOR = new Creator<MorningCall>() {
			@Override
			public MorningCall createFromParcel(Parcel source) {
				return new MorningCall(source);
			}

			@Override
			public MorningCall[] newArray(int size) {
				return new MorningCall[size];
			}
		};
	}

	public static class MorningCallAlarm {
		private List<MorningCall> alarms;

		public List<MorningCall> getAlarms() {
			return alarms;
		}

		public void setAlarms(List<MorningCall> alarms) {
			this.alarms = alarms;
		}
	}

	private MorningCallAlarm data;

	public MorningCallAlarm getData() {
		return data;
	}

	public void setData(MorningCallAlarm data) {
		this.data = data;
	}
}
