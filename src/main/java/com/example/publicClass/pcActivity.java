/*
 * Shared base activity that prepares files for viewing: encrypted local .pdf and .mp4 files are
 * decrypted to fixed working copies and opened in an outside viewer, or returned as a path for the
 * in-app player. getType builds the MIME type for an outside viewer from the file extension. Each
 * onResume deletes the decrypted copies, so they last only until an activity of this kind comes
 * back to the foreground.
 */
package com.example.publicClass;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belriza.classes.FileEncryptAndDecrypt;

import java.io.File;

public class pcActivity extends Activity{
	public void playBun(String fpath){
		File fi=new File(fpath);
		try {
			// indexOf > 0 matches ".pdf" anywhere after the first character, not only as the final
			// extension.
			if(fpath.indexOf(".pdf")>0)
			{
				FileEncryptAndDecrypt.decrypt(fi.getPath(),"/sdcard/.pkucollege/pku.pdf",3);
				openPdfFile("/sdcard/.pkucollege/pku.pdf");
			}
			else if(fpath.indexOf(".mp4")>0)
			{
				FileEncryptAndDecrypt.decrypt(fi.getPath(),"/sdcard/.pkucollege/pku.mp4",3);
				File videoFile=new File("/sdcard/.pkucollege/pku.mp4");
				openFile(videoFile);
			}
			else
			{
				// Files that are neither .pdf nor .mp4 are opened as they are, without decryption.
				openFile(fi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	public String getPlayPath(String fpath){
		String path="";
		// Any path containing "http" is returned unchanged for streaming; local files other than
		// .pdf or .mp4 leave path empty.
		if(fpath.indexOf("http")!=-1) 
			path=fpath;
		else{
			File fi=new File(fpath);
		try {
			if(fpath.indexOf(".pdf")>0)
			{
				FileEncryptAndDecrypt.decrypt(fi.getPath(),"/sdcard/.pkucollege/pku.pdf",3);
				openPdfFile("/sdcard/.pkucollege/pku.pdf");
				path="/sdcard/.pkucollege/pku.pdf";
			}
			else if(fpath.indexOf(".mp4")>0)
			{
				// Videos are decrypted into the app's cache directory rather than external
				// storage, and that path is what the player receives.
				FileEncryptAndDecrypt.decrypt(fi.getPath(),getCacheDir()+"/pku.mp4",3);
				path=getCacheDir()+"/pku.mp4";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return path;
	}
	public void openPdfFile(String param ) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param ));
		intent.setDataAndType(uri, "application/pdf");
		startActivity(intent);
	}
	public void  openFile( File file){
		Intent intent=new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = getType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
	}
	public String getType(File file){
        String type="*";
        String fName=file.getName();
        String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();
        String mud="*";
        if(end.equals("mp3")){
            type = "audio";
        }else if(end.equals("jpg") ||end.equals("png") || end.equals("gif")){
            type = "image";
            mud="jpeg";
        }else if(end.equals("flv") || end.equals("mp4")){
            type = "video";
        }else if(end.equals("wma")){
            type = "audio";
        }else if(end.equals("txt") || end.equals("xml")){
            type = "text";
        }else if(end.equals("html")){
            type = "text";
            mud="html";
        }else if(end.equals("pdf")){
            type = "application";
            mud="pdf";
        }else if(end.equals("docx") ||end.equals("doc") || end.equals("xlsx")
      		  ||end.equals("xls")){
          	type="application";
          	mud="msword";
        }
        return type+"/"+mud;
    }
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("PullService", "VP onResume:");
		File theFileRemove1 = new File("/sdcard/.pkucollege/pku.pdf");
		File theFileRemove2 = new File("/sdcard/.pkucollege/pku.mp4");
		if(theFileRemove1!=null){
			theFileRemove1.delete();
		}
		if(theFileRemove2!=null){
			theFileRemove2.delete();
		}
		// Also removes the cached video copy made by getPlayPath.
		new File(getCacheDir(), "pku.mp4").delete();
	}
	
}
