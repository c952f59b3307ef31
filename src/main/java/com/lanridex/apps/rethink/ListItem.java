/*
 * Holds one task row for the list: its id, priority, title, description, done flag and four icon
 * resource ids. The constructor turns the four icon booleans into resource ids through the icon
 * setters, so a hidden icon still has a valid resource to display.
 */
package com.lanridex.apps.rethink;

public class ListItem {
	private int id;
	private int priority;

	private int iconNetworkId;
	private int iconContactId;
	private int iconLocationId;
	private int iconTimeId;
	
	/**
	 * isDone treats only the value 1 as done; any other value reads as not done.
	 */
	private int done; // boolean 0/1
	
	private String title;
	private String desc;

	public ListItem(int id, int priority, String title, String desc, int done, 
			boolean iconNetwork, boolean iconContact, boolean iconLocation, boolean iconTime) {
		super();
		this.id = id;
		this.priority = priority;
		this.title = title;
		this.desc = desc;
		this.done = done;
		
		setIconNetwork(iconNetwork);
		setIconContact(iconContact);
		setIconLocation(iconLocation);
		setIconTime(iconTime);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIconNetworkId() {
		return iconNetworkId;
	}

	/**
	 * When off, the transparent color resource is stored, so the ImageView shows nothing instead
	 * of keeping an older image; the other three icon setters follow the same rule.
	 */
	public void setIconNetwork(boolean on) {
		if (on) {
			this.iconNetworkId = R.drawable.network;
		}
		else {	
			this.iconNetworkId = android.R.color.transparent;
		}
	}
	
	public int getIconContactId() {
		return iconContactId;
	}

	public void setIconContact(boolean on) {
		if (on) {
			this.iconContactId = R.drawable.contact;
		}
		else {	
			this.iconContactId = android.R.color.transparent;
		}
	}
	
	public int getIconLocationId() {
		return iconLocationId;
	}

	public void setIconLocation(boolean on) {
		if (on) {
			this.iconLocationId = R.drawable.location;
		}
		else {	
			this.iconLocationId = android.R.color.transparent;
		}
	}
	
	public int getIconTimeId() {
		return iconTimeId;
	}

	public void setIconTime(boolean on) {
		if (on) {
			this.iconTimeId = R.drawable.time;
		}
		else {	
			this.iconTimeId = android.R.color.transparent;
		}
	}
	
	public void setDone(int done) {
		this.done = done;
	}
	
	public boolean isDone() {
		return (done == 1); 
	}

	/**
	 * Joins the title and description with a newline, so a null field appears as the text "null".
	 */
	@Override
	public String toString() {
		return title + "\n" + desc;
	}
}
