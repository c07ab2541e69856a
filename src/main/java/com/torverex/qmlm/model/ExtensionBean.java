/*
 * Describes one selectable entry: an id, a name, optional activity and league names, and a mutable
 * selection flag.
 */
package com.torverex.qmlm.model;

public class ExtensionBean {
	
	String id;
	String name;
	String activity_name;
	String league_name;
	/**
	 * Defaults to false, and in this class only setSelected changes it.
	 */
	boolean isSelected;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Because the boolean getter uses the is prefix, bean tools see this property as selected.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	public String getActivity_name() {
		return activity_name;
	}
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}
	public String getLeague_name() {
		return league_name;
	}
	public void setLeague_name(String league_name) {
		this.league_name = league_name;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * Prints isSelected unquoted and the strings quoted, with null fields shown as 'null'.
	 */
	@Override
	public String toString() {
		return "ExtensionBean{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", activity_name='" + activity_name + '\'' +
				", league_name='" + league_name + '\'' +
				", isSelected=" + isSelected +
				'}';
	}
}
