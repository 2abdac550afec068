/*
 * Holds one alarm's settings and moves it across process boundaries as a Parcelable. writeToParcel
 * and CREATOR read and write the same thirteen values in the same order, so adding or reordering a
 * field must change both. New instances default to the current hour and minute, active, no repeat
 * days and the default alarm ringtone.
 */
package com.zaltatro.android.app.sleepcountdown;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class KGAlarm implements Parcelable {
    /**
     * -1 until an id is assigned.
     */
    private int alarmId = -1;
    private boolean enabled;
    private int hour;
    private int minute;
    private RepeatDays repeatDays;
    private long timestamp;
    private boolean isActive;
    private String label;
    private Uri ringtoneUri;
    private boolean vibrate;// 是否震动
    private int ringVolume;//音量
    private int ringMode;//播放模式
    private boolean repeat;//是否重复

    /**
     * Defaults are ringVolume 1 and ringMode 0; enabled, vibrate and repeat start false, and label
     * starts null.
     */
    public KGAlarm() {
        //init time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        isActive = true;
        repeatDays = new RepeatDays(0);

        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        ringVolume = 1;

        ringMode = 0;


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(alarmId);
        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeInt(hour);
        parcel.writeInt(minute);
        // The repeat days travel as the single int held by RepeatDays; repeatDays must be non-null
        // here or this throws.
        parcel.writeInt(repeatDays.getDays());
        parcel.writeLong(timestamp);
        parcel.writeInt(isActive ? 1 : 0);
        parcel.writeString(label);
        // The Uri is written as a Parcelable. It is read back with a null class loader, which
        // means the default loader, and that is enough for the framework Uri class.
        parcel.writeParcelable(ringtoneUri, flags);
        parcel.writeInt(vibrate ? 1 : 0);


        parcel.writeInt(ringVolume);
        parcel.writeInt(ringMode);
        parcel.writeInt(repeat ? 1 : 0);
    }

    public static final Parcelable.Creator<KGAlarm> CREATOR = new Parcelable.Creator<KGAlarm>() {
        @Override
        public KGAlarm createFromParcel(Parcel parcel) {
            // Built through the no-arg constructor, so its Calendar and ringtone lookups run and
            // their results are then overwritten by the parcel values.
            KGAlarm alarm = new KGAlarm();
            alarm.alarmId = parcel.readInt();
            // Booleans are stored as 1 or 0; on reading, any value other than 1 becomes false.
            alarm.enabled = parcel.readInt() == 1;
            alarm.hour = parcel.readInt();
            alarm.minute = parcel.readInt();
            alarm.repeatDays = new RepeatDays(parcel.readInt());
            alarm.timestamp = parcel.readLong();
            alarm.isActive = parcel.readInt() == 1;
            alarm.label = parcel.readString();
            alarm.ringtoneUri = parcel.readParcelable(null);
            alarm.vibrate = parcel.readInt() == 1;


            alarm.ringVolume = parcel.readInt();
            alarm.ringMode = parcel.readInt();
            alarm.repeat = parcel.readInt() == 1;
            return alarm;
        }

        @Override
        public KGAlarm[] newArray(int arrSize) {
            return new KGAlarm[arrSize];
        }
    };
    /**
     * Keeps the days int exactly as given and returns it unchanged; this class does no decoding.
     */
    public static final class RepeatDays {
        private int days;
        public RepeatDays(int days) {
            this.days = days;
        }
        public int getDays() {
            return days;
        }
    }
}
