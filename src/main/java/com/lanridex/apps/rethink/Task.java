/*
 * Holds one reminder task and its optional triggers (date, time, location, contact, Wi-Fi
 * network), each paired with a flag saying whether that trigger is set. A task is built in one of
 * three ways: from typed text, which stamps the current creation date and time; from a database
 * cursor row, through the setters; or from a Parcel. save writes every field through a DBAdapter.
 * The setters derive the flags from sentinel inputs such as -1, 0 or null, so the flags, not the
 * raw values, mark which triggers apply. writeToParcel and the Parcel constructor must keep the
 * same field order and types.
 */
package com.lanridex.apps.rethink;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Task implements Parcelable {
	int id;
	String description = "";
	boolean descriptionSet = false;
	String date = "";
	boolean dateSet = false;
	String time = "";
	boolean timeSet = false;
	/**
	 * -1 is the unset marker for the location values; setLocation also treats a lat of 0 as no
	 * location.
	 */
	double lat = -1, lng = -1, radius = -1;
	boolean locationSet = false;
	boolean contactSet = false;
	long contact = -1;
	boolean networkSet = false;
	String network = "";
	int direction = -1;
	String dateadded, timeadded; // date and time that the user added task
	int done = 0;
	int priority = 0;

	/**
	 * Creation date and time are formatted separately, as year-month-day and as 12-hour time with
	 * AM/PM; fixing Locale.UK makes the output independent of the device's default locale.
	 */
	Task(String task) {
		descriptionSet = true;
		description = task;
		SimpleDateFormat datesdf = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
		SimpleDateFormat timesdf = new SimpleDateFormat("hh:mm a", Locale.UK);
		Date now = new Date();
		dateadded = datesdf.format(now);
		timeadded = timesdf.format(now);
	}

	/**
	 * Columns are looked up by name, so their order in the row doesn't matter but each named
	 * column must exist. Values pass through the setters so the flags are derived the same way as
	 * for user input; priority is not read and stays 0.
	 */
	public Task(Cursor cursor) {
		int _id = cursor.getInt(cursor.getColumnIndex("id"));
		String _task = cursor.getString(cursor.getColumnIndex("task"));
		String _date = cursor.getString(cursor.getColumnIndex("date"));
		String _time = cursor.getString(cursor.getColumnIndex("time"));

		double _lat = cursor.getDouble(cursor.getColumnIndex("lat"));
		double _lng = cursor.getDouble(cursor.getColumnIndex("lng"));
		int _direction = cursor.getInt(cursor.getColumnIndex("direction"));
		double _radius = cursor.getDouble(cursor.getColumnIndex("radius"));

		// The contact id is read as an int and widened to long by setContact.
		int _contact = cursor.getInt(cursor.getColumnIndex("contact"));
		String _network = cursor.getString(cursor.getColumnIndex("network"));

		String _dateadded = cursor.getString(cursor.getColumnIndex("dateadded"));
		String _timeadded = cursor.getString(cursor.getColumnIndex("timeadded"));

		int _done = cursor.getInt(cursor.getColumnIndex("done"));

		this.id = _id;
		this.setTask(_task);
		this.setDate(_date);
		this.setTime(_time);
		this.setLocation(_lat, _lng,_direction,_radius);
		this.setContact(_contact);
		this.setNetwork(_network);
		this.setCreationDateTime(_dateadded, _timeadded);
		this.setDone(_done);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
	 * mirrored in the other or every later field is misread.
	 */
	Task(Parcel in) {
		id = in.readInt();
		dateadded = in.readString();
		timeadded = in.readString();

		descriptionSet = (in.readInt() == 1);
		description = in.readString();

		dateSet = (in.readInt() == 1);
		date = in.readString();

		timeSet = (in.readInt() == 1);
		time = in.readString();

		locationSet = (in.readInt() == 1);
		lat = in.readDouble();
		lng = in.readDouble();

		contactSet = (in.readInt() == 1);
		contact = in.readLong();

		networkSet = (in.readInt() == 1);
		network = in.readString();

        direction = in.readInt();
        radius = in.readDouble();

        done = in.readInt();
        priority = in.readInt();
	}

    public void setPriority(int _priority) {
        priority = _priority;
    }

    /**
     * A location counts as set only when neither coordinate is -1 and lat is not 0, so (0, 12.5)
     * is stored but flagged unset. direction and radius are stored without affecting the flag.
     */
    public void setLocation(double _lat, double _lng,int dir, double rad){
		if (_lat == -1 || _lng == -1 || _lat==0){
			this.locationSet = false;
		} else {
			this.locationSet = true;
		}
		this.lat = _lat;
		this.lng = _lng;
        this.direction = dir;
        this.radius = rad;
	}
	
	/**
	 * Only null marks the network as unset; any other string sets the flag.
	 */
	public void setNetwork(String net) {
		if (net == null){
			this.networkSet = false;
		} else {
			this.networkSet = true;
		}
		this.network = net;
	}
	
	/**
	 * Both -1 and 0 mean no contact; the id is stored either way.
	 */
	public void setContact(long cid){
		if (cid == -1 || cid == 0){
			this.contactSet = false;
		} else {
			this.contactSet = true; 
		}
		this.contact = cid;
	}
	
	/**
	 * month is taken zero-based and stored plus one, with no zero padding, so month 0 and day 7
	 * end in "-1-7". A year of 0 or any -1 part clears the flag, but the string is still built.
	 */
	public void setDate(int year,int month,int day){
		if (year == -1 || month == -1 || day == -1 || year == 0){
			this.dateSet = false;
		} else {
			this.dateSet = true;
		}
		this.date=year+"-"+(month+1)+"-"+day;
	}
	
	public void setDate(String _date){
		if (_date == null){
			this.dateSet = false;
		} else {
			this.dateSet = true;
		}
		this.date = _date;
	}
	
	/**
	 * Builds an unpadded time string: (9, 5, 1) gives "9:5 PM". ampm 0 means AM and any other
	 * value PM. Any -1 argument clears the flag, but the string is still built.
	 */
	public void setTime(int hourOfDay, int minute,int ampm){
		if (hourOfDay == -1 || minute == -1 || ampm == -1){
			this.timeSet = false;
		} else {
			this.timeSet = true; 
		}
		String AMPM = "AM";
		if (ampm == 0) { AMPM = "AM"; } else { AMPM = "PM"; }
		this.time = hourOfDay+":"+minute+" "+AMPM;
	}
	
	public void setTime(String _time){
		if (_time == null){
			this.timeSet = false;
		} else {
			this.timeSet = true;
		}
		this.time = _time;
	}
	
	/**
	 * Opens a fresh DBAdapter for each call and closes it after the insert. The id field is not
	 * passed, so each call goes through createTask and returns whatever createTask returns.
	 */
	public long save(Context context) {
		DBAdapter mDbAdapter = new DBAdapter(context);
		mDbAdapter.open();

		long ret = mDbAdapter.createTask(this.description, this.dateSet,
				this.date, this.timeSet,
				this.time, this.locationSet, this.lat, this.lng,this.direction,this.radius,
				this.contactSet, this.contact, this.networkSet, this.network,
				this.dateadded, this.timeadded, this.done,0,this.priority);
		Log.e("AAA", "SAVING AS " + this.radius);
		mDbAdapter.close();

		return ret;
	}
	
	public void setTask(String text) {
		this.descriptionSet = true;
		this.description = text;
	}

	public void setDone(int _done) {
		this.done = _done;
	}

	public void setCreationDateTime(String _date, String _time) {
		this.dateadded = _date;
		this.timeadded = _time;
	}

	// PARCELING
	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
		// Android calls this to rebuild a Task from a Parcel through the Parcel constructor.
		public Task createFromParcel(Parcel in) {
			return new Task(in);
		}

		public Task[] newArray(int size) {
			return new Task[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of these writes is the format read back by Task(Parcel); booleans are written
		// as 1 or 0 ints.
		out.writeInt(id);
		out.writeString(dateadded);
		out.writeString(timeadded);

		out.writeInt(descriptionSet ? 1 : 0);
		out.writeString(description);

		out.writeInt(dateSet ? 1 : 0);
		out.writeString(date);

		out.writeInt(timeSet ? 1 : 0);
		out.writeString(time);

		out.writeInt(locationSet ? 1 : 0);
		out.writeDouble(lat);
		out.writeDouble(lng);

		out.writeInt(contactSet ? 1 : 0);
		out.writeLong(contact);

		out.writeInt(networkSet ? 1 : 0);
		out.writeString(network);
		
        out.writeInt(direction);
        out.writeDouble(radius);
        
        out.writeInt(done);
        out.writeInt(priority);
	}
}
