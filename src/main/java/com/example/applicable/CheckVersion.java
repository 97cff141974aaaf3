/*
 * Checks a server for a newer app version, offers an update dialog, downloads the APK behind a
 * progress dialog and launches the package installer. getcheckVersion and gettestVersion each
 * start a version-request thread and poll it on a Handler until it ends. They then compare the
 * returned version with the installed version name as floats, and show a non-cancelable prompt
 * when the server's is higher. Accepting sets apkUrl and the progress views, then downloadApk runs
 * mdownApkRunnable on a new thread, which reports through mHandler; DOWN_OVER triggers installApk.
 * All of this state is static and shared, so a second check or download overwrites the fields of
 * the first.
 */
package com.example.applicable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.xinfengis.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckVersion {
	static ProgressBar mProgress;
	static TextView tv_pro;
	private static Thread downLoadThread; 
	/**
	 * Message codes the download thread sends to mHandler: DOWN_UPDATE refreshes the progress
	 * views, DOWN_OVER closes the dialog and installs.
	 */
	private static final int DOWN_UPDATE = 1; 
	private static final int DOWN_OVER = 2; 
	/**
	 * Read by mdownApkRunnable, so it must be set before downloadApk is called; the update buttons
	 * set it from a string resource.
	 */
	static String apkUrl;
	@SuppressLint("SdCardPath")
	private static String savePath;
	private static String saveFileName; 
	/**
	 * Percent of the content length written so far; written by the download thread and read by
	 * mHandler when it handles a message.
	 */
	private static int progress;
	static Dialog downloadDialog;
	/**
	 * Set true by the Stop button; the download loop checks it after each chunk and leaves without
	 * sending DOWN_OVER, so nothing is installed.
	 */
	static boolean interceptFlag = false;
	/**
	 * mcontext serves getcheckVersion and its dialogs and context serves gettestVersion;
	 * allContext is the one mHandler and installApk use.
	 */
	static Context mcontext,context;
	private static Context allContext;
	/**
	 * True after getcheckVersion finds the server version not higher than the local one, false
	 * once an update is offered; left unchanged when versionNo is null or empty, and by
	 * gettestVersion.
	 */
	public static boolean yes_show = false;
	
	/**
	 * Must run on a thread with a Looper, since new Handler() binds to the calling thread's
	 * Looper; the polling runnable and the dialogs then run there.
	 */
	public static void getcheckVersion(Context c,String  versionIP) {
		mcontext = c;
		final Thread versionThread = AccessNetwork.getversionIP(versionIP);
				final Handler handler = new Handler();
				final  Runnable runnable = new Runnable() {
					 @Override
					 public void run() {					
						if (versionThread.isAlive()) { // 服务器还未回复版本号
							// Reschedules itself every second until the request thread ends, so
							// versionNo is read only after it has been written.
							handler.postDelayed(this, 1000);
							return;
						}
						String  local = GetVersionName.getVersionName(mcontext);
						// versionNo stays "0" if the reply was not a version string, and 0 never
						// exceeds a non-negative local version, so no dialog appears. Both strings
						// must parse as floats, or Float.parseFloat throws NumberFormatException.
						if(AccessNetwork.versionNo!=null&&!AccessNetwork.versionNo.equals("")) {
							Float float_localVersion=Float.parseFloat(local);
							Float float_versionNo=Float.parseFloat(AccessNetwork.versionNo);
						 // Compared as floats, so "1.10" reads as 1.1 and ranks below "1.9", while
						 // "2.0" against a local "1.5" offers the update.
						 if(float_versionNo>float_localVersion) {
							 yes_show = false;
							  AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);
				             		alert.setTitle(R.string.updateAlert);
				             		alert.setMessage(mcontext.getString(R.string.new_check)+AccessNetwork.versionNo+mcontext.getString(R.string.toast_new));
				             		alert.setPositiveButton(R.string.app_update, new DialogInterface.OnClickListener() {			 
				 						@SuppressLint("InflateParams") @Override            			
				 						public void onClick(DialogInterface dialog, int which){	               					
				 							// Cleared before each download; otherwise a Stop from
				 							// an earlier download would end this loop after its
				 							// first chunk.
				 							interceptFlag = false;	
				 							CheckVersion.apkUrl = mcontext.getString(R.string.apk_download_IP);
				 							AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
				 							builder.setTitle(R.string.toast_new_check);
				 					        LayoutInflater inflater = LayoutInflater.from(mcontext);
				 					        // mProgress and tv_pro are assigned before downloadApk
				 					        // because mHandler writes to them on every
				 					        // DOWN_UPDATE.
				 					        View v = inflater.inflate(R.layout.progress, null);
				 					        mProgress = (ProgressBar) v.findViewById(R.id.progressBar1);
				 					        tv_pro = (TextView) v.findViewById(R.id.tv_pro);
				 					        builder.setView(v);
				 					       builder.setNegativeButton(R.string.toast_stop,new DialogInterface.OnClickListener() { 		  
				 					        	@Override                           
				 					        	public void onClick(DialogInterface dialog,int which) {	                                
				 					        		// Stop only raises interceptFlag; the download
				 					        		// thread ends after its current chunk and leaves a
				 					        		// partial file on storage.
				 					        		dialog.dismiss(); 
				 					        		interceptFlag = true; 	                           
				 					        	}                      	
				 					        	});                       
				 					        downloadDialog = builder.create(); 	                         
				 					        downloadDialog.show(); 	                         
				 					        // Starts the download thread and returns at once; the
				 					        // dialog stays open until DOWN_OVER or Stop.
				 					        downloadApk(mcontext);                   
				 							}               	
				 						});                      
				 					alert.setNegativeButton(R.string.app_noupdate, new DialogInterface.OnClickListener() {			
					 						@Override             			
					 						public void onClick(DialogInterface dialog, int which) {						
					 						}             		
					 				});     
				 					// Not cancelable, so Back or an outside tap cannot dismiss the
				 					// prompt and one of the two buttons must be pressed.
				 					alert.setCancelable(false);
				             		alert.create().show();	 
						 }  else {
							 yes_show = true;
						 }
					 }					  					 
					}
				  };
				  // The first check comes one second after the request thread is started.
				  handler.postDelayed(runnable, 1000); 
	}
	/**
	 * Same flow as getcheckVersion, but it uses AccessNetworktest with the school and user IDs,
	 * polls every 500 ms, and has its own message strings and the test APK URL; it never changes
	 * yes_show.
	 */
	public static void  gettestVersion(Context c,String  testversionIP,String schoolID,String userID) {
		context=c;
		final Thread versionThread = AccessNetworktest.getversionIP(testversionIP,schoolID,userID);
				final Handler handler = new Handler();
				final  Runnable runnable = new Runnable() {
					 @Override
					 public void run() {					
						if (versionThread.isAlive()) { // 服务器还未回复版本号
							handler.postDelayed(this, 500);
							return;
						}
						String  testlocal = GetVersionName.getVersionName(context);
						if(AccessNetworktest.versionNotest!=null&&!AccessNetworktest.versionNotest.equals("")) {
							Float float_testlocalVersion=Float.parseFloat(testlocal);
							Float float_testversionNo=Float.parseFloat(AccessNetworktest.versionNotest);
						 if(float_testversionNo>float_testlocalVersion) {
							  AlertDialog.Builder alert = new AlertDialog.Builder(context);
				             		alert.setTitle(R.string.updateAlert);
				             		alert.setMessage(context.getString(R.string.msg_alert)+AccessNetworktest.versionNotest+context.getString(R.string.toast_yao));
				             		alert.setPositiveButton(R.string.app_update, new DialogInterface.OnClickListener() {			 
				 						@SuppressLint("InflateParams") @Override            			
				 						public void onClick(DialogInterface dialog, int which){	               					
				 							interceptFlag = false;	
				 							// Points the shared apkUrl at the test APK, replacing
				 							// any value an earlier getcheckVersion set.
				 							CheckVersion.apkUrl = context.getString(R.string.testapk_download_IP);
				 							AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 							builder.setTitle(R.string.toast_new_check);
				 					        LayoutInflater inflater = LayoutInflater.from(context);
				 					        View v = inflater.inflate(R.layout.progress, null);
				 					        mProgress = (ProgressBar) v.findViewById(R.id.progressBar1);
				 					        tv_pro = (TextView) v.findViewById(R.id.tv_pro);
				 					        builder.setView(v);
				 					       builder.setNegativeButton(R.string.toast_stop,new DialogInterface.OnClickListener() { 		  
				 					        	@Override                           
				 					        	public void onClick(DialogInterface dialog,int which) {	                                
				 					        		dialog.dismiss(); 
				 					        		interceptFlag = true; 	                           
				 					        	}                      	
				 					        	});                       
				 					        downloadDialog = builder.create(); 	                         
				 					        downloadDialog.show(); 	                         
				 					        downloadApk(context);                   
				 							}               	
				 						});                      
				 					alert.setNegativeButton(R.string.app_noupdate, new DialogInterface.OnClickListener() {			
					 						@Override             			
					 						public void onClick(DialogInterface dialog, int which) {						
					 						}             		
					 				});     
				 					alert.setCancelable(false);
				             		alert.create().show();	 
						 } 
					 }			
					}
				  };
				  handler.postDelayed(runnable, 500); 
	}
	
	/**
	 * Builds the version URL from a fixed base plus the update_request string resource and
	 * delegates to getcheckVersion.
	 */
	public static void checkVersion(Activity activity,String schoolIP){
		
		String versionIP="http://updates.example:8084/isschool"+activity.getString(R.string.update_request);
		CheckVersion.getcheckVersion(activity, versionIP);
    	
    }
	/**
	 * Each call overwrites allContext and the save paths and starts a new thread; the APK lands at
	 * updatedemo/ISandroid_xf.apk under external storage.
	 */
	static void downloadApk(Context context) {	
		allContext = context;
		savePath = Environment.getExternalStorageDirectory() + "/updatedemo/";
		saveFileName = savePath + "ISandroid_xf.apk";
		downLoadThread = new Thread(mdownApkRunnable); 	
		downLoadThread.start(); 
		}
	/**
	 * Streams the response to saveFileName in 1024-byte chunks, sending DOWN_UPDATE after every
	 * read and DOWN_OVER when read returns no more data.
	 */
	private static Runnable mdownApkRunnable = new Runnable() { 	   
		public void run() {		           
			try {		             
				URL url = new URL(apkUrl); 		     
				HttpURLConnection conn = (HttpURLConnection) url  	           
				                    .openConnection();                  
				conn.connect(); 			  
				// getContentLength returns -1 when the server sends no length, which makes the
				// computed progress negative.
				int length = conn.getContentLength(); 			        
				InputStream is = conn.getInputStream();   			     
				File file = new File(savePath); 		     
				// mkdir creates only the final updatedemo directory, not missing parents.
				if (!file.exists()) {  		           
					file.mkdir();                   
					} 		   
				File apkFile = new File(saveFileName);             
				// Opening the stream truncates any earlier APK of the same name.
				FileOutputStream fos = new FileOutputStream(apkFile); 			      
				int count = 0; 			        
				byte[] buf = new byte[1024];  		     
				do { 		          
					int numread = is.read(buf); 		          
					count += numread;  	                 
					// For a 2048-byte file the first 1024-byte read gives 1024/2048*100 = 50 and
					// the second gives 100.
					progress = (int)(((float)count / length) * 100);  	                 
					mHandler.sendEmptyMessage(DOWN_UPDATE); 		           
					// Checked after the progress message, so the end-of-stream read still sends a
					// DOWN_UPDATE before DOWN_OVER.
					if(numread <= 0){  		              
						mHandler.sendEmptyMessage(DOWN_OVER); 		               		               
						break;                 
						}                  
					fos.write(buf,0,numread); 		         
					} while(!interceptFlag);               
				fos.close();
				is.close(); 			   
				} catch (MalformedURLException e) {  			       
					e.printStackTrace(); 			   
				} catch(IOException e){                 
					e.printStackTrace();  			   
				}             
			} 	  
		};
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes
	 * CheckVersion, so the views are updated on that thread while the download thread only posts
	 * message codes.
	 */
	private static Handler mHandler = new Handler(){ 	   
		public void handleMessage(Message msg) {	        
			switch (msg.what) {  	           
			case DOWN_UPDATE: 	                
				// progress is read when the message is handled, not when it was sent, so queued
				// updates show the latest value.
				mProgress.setProgress(progress);
				tv_pro.setText(allContext.getString(R.string.toast_yijing)+progress+"%");
				// At 100 the percentage text is replaced by the completion string.
				if(progress == 100){
					tv_pro.setText(allContext.getString(R.string.toast_yes));
				} 	                
				break; 	           
			case DOWN_OVER: 	               
				// Closes the progress dialog before the installer is launched.
				downloadDialog.dismiss(); 	                
				installApk(); 	               
				break; 	            
			default:                
				break; 	           
			} 	      
		}                           	
		}; 
	private static void installApk() { 	    
		File apkfile = new File(saveFileName); 	  
		// Returns silently when the download never produced the file.
		if (!apkfile.exists()) { 	         
			return;          
			}     	
		Intent i = new Intent(Intent.ACTION_VIEW);     						
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),      
				                                     "application/vnd.android.package-archive");     
		allContext.startActivity(i); 
		} 
	}
