/*
 * Shows images in ImageViews through the Universal Image Loader singleton, from local file paths
 * or network URLs. Each display method initialises the shared ImageLoader with getConfig's
 * configuration when it is not yet initialised, so callers need no setup call. The network method
 * removes a marker word from the URL's file name, and when the download finishes it re-encodes the
 * bitmap as PNG and writes it through Tools.writeToSdcard into a folder picked from that marker.
 */
package com.mp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

/**
 * 
 * 加载图片的类,可以加载网络图片和sdcard图片
 */
public class ImageLoadUtil {


	
	/**
	 * Built once by getConfig and then reused; the Context passed on later calls is ignored.
	 */
	private static ImageLoaderConfiguration configuration;
	
	private static ImageLoaderConfiguration getConfig(Context context){
		
		// The disc cache limit works out to 50 * 1024 * 1024 = 52,428,800 bytes.
		if(configuration==null){//如果为空则开始初始化
			configuration=new ImageLoaderConfiguration.Builder(context) 
			.discCacheSize(50 * 1024 * 1024)
			.build(); // Create configuration
		}
		
		return configuration;
		
		
	}

	
	
	/**
	 * 
	 * 加载sdcard的图片 格式：/mnt/sdcard/xxx.png
	 */
	public static void disPlaySdcardImage(Context context,String filePathAndName,ImageView image){
		//获取ImageLoader实例  
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialisation happens only on the first call that finds the singleton uninitialised.
		if (!imageLoader.isInited()) {
			imageLoader.init(getConfig(context));
		}
		String uri="file:///"+filePathAndName;
		imageLoader.displayImage(uri, image);
	}
	
	
	/**
	 * 加载sdcard图片, 使用ARGB_8888解码; 若ImageLoader尚未初始化, 先做初始化
	 */
	public static void disPlaySdcardImageFit(Context context,String filePathAndName,ImageView image){
		//获取ImageLoader实例  
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(getConfig(context));
		}
		String uri="file:///"+filePathAndName;
		imageLoader.displayImage(uri, image);
		
		DisplayImageOptions options = DisplayImageOptions.createSimple();
		BitmapFactory.Options decodingOptions = options.getDecodingOptions();
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		imageLoader.displayImage(uri, image, options);
		
	}
	

	
	
	/**
	 * Holds the folder tag chosen by the most recent disPlayNetworkImage call. Each call starts it
	 * at "" and its load-complete callback reads the call's own copy, so a later call can't
	 * change the folder of an image still loading.
	 */
	static String pack;
	
	/**
	 * 加载网络图片, 加载完成后保存到sdcard
	 */
	public static void disPlayNetworkImage(final Context context,String urlAddress,ImageView image){
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(getConfig(context));
		}
		try {
	
			DisplayImageOptions options = DisplayImageOptions.createSimple();
			BitmapFactory.Options decodingOptions = options.getDecodingOptions();
			decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			

			
			
			//图片名称 包括后缀名
			int imageIndex=urlAddress.lastIndexOf("/")+1;
			String fileName=urlAddress.substring(imageIndex);
			String dirAddress=urlAddress.substring(0, imageIndex);
			
			
			// Markers are checked in this order and the first match wins. Every occurrence of the
			// marker is removed from the name, so "topic12.png" becomes "12.png". When no marker
			// matches, pack stays "".
			pack="";
			if(fileName.contains("topic")){
				pack="topic";
				fileName=fileName.replace(pack, "");
			}else if(fileName.contains("image")){
				pack="";
				fileName=fileName.replace("image", pack);
			}else if(fileName.contains("narrow")){
				pack="narrow";
				fileName=fileName.replace(pack, "");
			}else if(fileName.contains("shipin")){
				pack="shipin";
				fileName=fileName.replace(pack, "");
			}
			final String folder=pack;
			
			imageLoader.displayImage(dirAddress+fileName, image, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				
				}
				
				// Failed and cancelled loads write nothing to the sdcard.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String uriAddress, View imageView, Bitmap loadedImage) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// The bitmap is re-encoded as PNG whatever format was downloaded, and the
					// bytes are held in memory before writing.
					loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);

					
					byte[] buffer=baos.toByteArray();
					// The saved name comes from the loaded URI, so it is the name with the marker
					// already removed, e.g. "12.png".
					int fileNameIndex = uriAddress.lastIndexOf("/") + 1;
					String fileName = uriAddress.substring(fileNameIndex);
					try {
						// Tags narrow and shipin go to subfolders of Consts.IMAGE_PATH, topic goes
						// to Consts.TOPIC_PATH, and anything else goes to Consts.IMAGE_PATH
						// itself.
						if(folder.equals("narrow")){
							Tools.writeToSdcard(context,Consts.IMAGE_PATH+"/narrow" , fileName, buffer); 
						}else if(folder.equals("shipin")){
							Tools.writeToSdcard(context,Consts.IMAGE_PATH+"/shipin" , fileName, buffer);
						}else if(folder.equals("topic")){
							Tools.writeToSdcard(context,Consts.TOPIC_PATH , fileName, buffer);
						}else if(folder.equals("image")){
							Tools.writeToSdcard(context,Consts.IMAGE_PATH , fileName, buffer);
						}else{
							Tools.writeToSdcard(context,Consts.IMAGE_PATH , fileName, buffer);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		
		
		} catch (Exception e) {
			// Errors while splitting the URL, such as a null urlAddress, are printed and nothing
			// is displayed.
			e.printStackTrace();
		}
		
	}

	/**
	 * 判断是否为数字
	 */
	public static boolean isNumeric(String str) {
		// Scans from the last character to the first and stops at the first non-digit; an empty
		// string returns true because the loop never runs.
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}
	
	

}
