/*
 * Immutable description of one list entry: id, name, download status, local path, picture location
 * and URL, all set in the constructor.
 */
package com.belriza.classes;

public class VideoGame {
	private int id;
	private String name;
	private int download; // 0是没有下载，1是已经下载，2代表将要下载，3代表正在下载
	private String path;
	private String picture;
	private String url;
	/**
	 * Not assigned by the constructor, so it keeps the default 0.
	 */
	private int dowType;

	public VideoGame(int id, String name, int download, 
			String path, String picture,String url){
		this.id = id;
		this.name =  name;
		this.download = download;
		this.path = path;
		this.picture = picture;
		this.url = url;
	}
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDownload() {
		return download;
	}

	public String getPath() {
		return path;
	}

	public String getPicture() {
		return picture;
	}
	public String getUrl() {
		return url;
	}
	
}
