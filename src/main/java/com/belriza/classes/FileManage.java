/*
 * Static file helpers that write a Bitmap as a PNG into a directory and report the external
 * storage root path.
 */
package com.belriza.classes;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileManage {

	/**
	 * Builds path/picname.png, creating only the last directory level with mkdir, writes the
	 * bitmap as PNG, and returns that full path, or an empty string if any step throws.
	 */
	public static String SaveImage(Bitmap bitmap, String path,  
	        String picname) {  
		String back = "";
	    File file = new File(path);  
	    if (!file.exists()) {  
	        file.mkdir();  
	    }  
	    {  
	        try {  
	        	back = path + "/" + picname + ".png";
	            FileOutputStream fos = new FileOutputStream(back); 
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);  
	            fos.close();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            back = "";
	        }  
	    }  
	    return back;
	} 
	
	public static String getSDPath() {  
        return Environment.getExternalStorageDirectory().getPath();   
    }
}
