/*
 * Locates and checks the game's main expansion (OBB) file. init reads a version, size, MD5 and
 * public key from the Layout element of assets/config.xml into static fields, and derives the
 * expected file name and save path through the downloader Helpers. expansionFilesDelivered checks
 * that file by name and size and, if it is present, hands its path to Cocos2dxHelper.
 * validateXAPKZipFiles repeats the check on a background thread and compares an MD5 digest,
 * deleting the file and killing the game on a mismatch. init must run first, because the other
 * methods read the fields it sets.
 */
package com.tordaro;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.syvitia.castleclash_th.CastleClash;
import com.syvitia.castleclash_th.XAPKDownloaderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.w3c.dom.Document;

public class XAPKManager {
	
	public static Activity mActivity;
	
	private static int mApkVersion;
	private static long mApkSize;
	private static String mMD5;
	private static XAPKFile mXapk;
	private static String mExpansionAPKFileName = "";
	private static String mExpansionAPKFilePath = "";
	
	/**
	 * Any failure, such as a missing attribute, stops init at that step and leaves the later
	 * fields unset; mXapk then stays null and the checks below throw. The size is parsed as an
	 * int, so it must fit int range before widening to long.
	 */
	public static void init(Activity ac) {
		try {
			mActivity = ac;
			mApkVersion = Integer.valueOf(getConfigXml(mActivity, "XAPKFileVersion"));
			mApkSize = Integer.valueOf(getConfigXml(mActivity, "XAPKFileSize"));
			mMD5 = getConfigXml(mActivity, "XAPKMD5");
			XAPKDownloaderService.BASE64_PUBLIC_KEY = getConfigXml(mActivity, "BaseKey");
			mXapk = new XAPKFile(true, mApkVersion, mApkSize);
			mExpansionAPKFileName = Helpers.getExpansionAPKFileName(mActivity, true, mApkVersion);
			mExpansionAPKFilePath = Helpers.generateSaveFileName(mActivity, mExpansionAPKFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getExpansionAPKFileName(){
		return mExpansionAPKFileName;
	}
	
	public static String getExpansionAPKFilePath(){
		return mExpansionAPKFilePath;
	}
	
	/**
	 * Opens and parses config.xml on every call and returns the named attribute of the first
	 * Layout element. A missing element or attribute ends in a NullPointerException; the stream is
	 * closed either way.
	 */
	public static String getConfigXml(Context context,String node) throws Exception 
	{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream is = context.getAssets().open("config.xml");
			
			try {
				Document doc = db.parse(is);
				return doc.getElementsByTagName("Layout").item(0).getAttributes().getNamedItem(node).getNodeValue();
			} finally {
				is.close();
			}
	}
	
	/**
	 * An immutable record of which expansion file is expected: main or patch, its version and its
	 * byte size.
	 */
	public static class XAPKFile {
	    public final boolean mIsMain;
	    public final int mFileVersion;
	    public final long mFileSize;
	    
	    XAPKFile(boolean isMain, int fileVersion, long fileSize) {
	        mIsMain = isMain;
	        mFileVersion = fileVersion;
	        mFileSize = fileSize;
	    }
	}
	
	/**
	 * A file counts as delivered only if Helpers finds it with the expected size and the path also
	 * names a regular file; only then is the path given to the Cocos2d-x layer.
	 */
	public static boolean expansionFilesDelivered() {
		boolean ret = true;
		
		System.out.println("filename is " + mExpansionAPKFileName);
		if(!Helpers.doesFileExist(mActivity, mExpansionAPKFileName, mXapk.mFileSize, true)){
			System.out.println("file is not exist");
			ret = false;
		}
		else{
			System.out.println("file is exist");
			System.out.println(mExpansionAPKFilePath);
			File file = new File(mExpansionAPKFilePath);
			if(!file.isFile()||!file.exists()){
				//file is not exist
				ret = false;
			}
			else{
				Cocos2dxHelper.setMainObbPath(mExpansionAPKFilePath);
			}
		}
		
		return ret;
	}
	
	/**
	 * The digest of a large file is computed in doInBackground, off the UI thread; the Boolean
	 * result is not used by the caller.
	 */
	public static void validateXAPKZipFiles() {
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Object... params) {
            	
            	String fileName = Helpers.getExpansionAPKFileName(mActivity, mXapk.mIsMain, mXapk.mFileVersion);
            	
            	if(!Helpers.doesFileExist(mActivity, fileName, mXapk.mFileSize, true)){
            		System.out.println("does file exist false");
            		return false;
            	}
            	
            	// A missing file only returns false, but a digest mismatch deletes the file and
            	// ends the game.
            	if(!CheckMD5(mExpansionAPKFilePath, mMD5)){
            		DelValidateXAPK();
            		
            		CastleClash.KillGame();
            		
            		return false;
            	}
            	
        		return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }

        };
        
        validationTask.execute(new Object());
    }
	
    /**
     * Reads the file in 4096-byte chunks until the byte count reaches its length, or until the
     * thread is interrupted. Both digests are lowercased, so case does not matter. Any exception,
     * including a null srcMD5, returns false.
     */
    public static boolean CheckMD5(String packagePath,String srcMD5)
    {
        try
        {
        	System.out.println("=============== CheckMD5 src:" + srcMD5 + " ================");
        	
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            File packageFile = new File(packagePath);
            InputStream inputstream = new FileInputStream(packageFile);
            byte buffer[] = new byte[4096];
            long read = 0L;
            long total = packageFile.length();
            try
            {
                while (read < total && !Thread.interrupted())
                {
                    int sz = inputstream.read(buffer);
                    read += sz;
                    messagedigest.update(buffer, 0, sz);
                }
            }
            finally
            {
                inputstream.close();
            }
            byte[] b = messagedigest.digest();
            String check = bytesToHexString(b);
            check = check.toLowerCase();
            srcMD5 = srcMD5.toLowerCase();
        	
        	System.out.println("=============== CheckMD5 check:" + check + " ================");

            if (check.equals(srcMD5))
                return true;
            else
                return false;
        }
        catch (Exception cpe)
        {
            cpe.printStackTrace();
        }
        return false;
    }
    
    /**
     * Writes two hex digits per byte, high nibble first. For example, byte 0x3A gives "3a", and
     * byte -16 (0xF0) gives "f0", because the mask drops the sign bits after the shift. A null or
     * empty array returns null.
     */
    public static String bytesToHexString(byte[] src)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0)
        {
            return null;
        }
        for (int i = 0; i < src.length; i++)
        {
            int v = src[i] >> 4 & 0x0F;
            String hv = Integer.toHexString(v);
            stringBuilder.append(hv);
            hv = Integer.toHexString(src[i] & 0x0F);
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
    /**
     * Uses the path computed in init, which is the same file that CheckMD5 hashed.
     */
    public static void DelValidateXAPK(){
    	System.out.println("=============== delete apk:" + mExpansionAPKFilePath + " ====================");
    	
    	try{
	    	File packageFile = new File(mExpansionAPKFilePath);
	    	packageFile.delete();
	    	
	    	System.out.println("=============== delete ok! ================");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Wi-Fi counts as active only if it is enabled and has a nonzero IP address; missing
     * connection info is treated as address 0, so this returns false.
     */
    public static boolean isWiFiActive(Context inContext) {
        WifiManager wifiManager = (WifiManager)inContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        boolean isWiFi = false;

        if (wifiManager.isWifiEnabled() && ipAddress != 0) {
            isWiFi = true;
            System.out.println("**** WIFI is on");
        } else {
            System.out.println("**** WIFI is off");
        }

        return isWiFi;
    }
}
