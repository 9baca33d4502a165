/*
 * Immutable record tying a download id to a name, a file path and a course id, each set once in
 * the constructor and read through getters.
 */
package com.belriza.classes;

public class Saves {
	private long downloadID;
	private String name;
	private String path;
	private int Course_id;
	
	public Saves(long downloadID, String name, String path, int Course_id){
		this.downloadID = downloadID; 
		this.name = name;
		this.path = path;
		this.Course_id = Course_id;
	}

	public long getDownloadID() {
		return downloadID;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getCourseId() {
		return Course_id;
	}
}
