/*
 * Loads an app configuration for an app id through up to three GET requests in a chain: a static
 * CDN address (5 s timeout), then a dynamic address (10 s), then the default URL (10 s). A
 * response is accepted only when there is no error, the body is non-empty and an X-IGG-Node header
 * is present. An accepted response is parsed into an IGGAppConfig, cached in local storage and
 * passed to the listener. When the chain runs out, the cached config is returned as a success, or
 * an error is returned if no cached config exists.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.CDNType;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.IGGSDKConstant.IGGAppSource;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.Base64;
import com.syvitia.util.LocalStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.Header;

public class IGGAppConfigService extends IGGService {
	
	private static String TAG = "IGGAppConfigService";
	
	/**
	 * Uses the file "app_config_file"; the key "app_config" holds the Base64 of the serialized
	 * config.
	 */
	private LocalStorage storage;

	
	public IGGAppConfigService()
	{	
		// Requires the IGGSDK application to be available before this service is constructed.
		storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "app_config_file");
	}
	
	public void load(final String appId,final IGGAppConfigContentFormat format,final AppConfigListener listener)
	{
		String url = IGGURLHelper.getAppConfigURL(appId, format, CDNType.STATIC_ADDRESS);
		final int timeout = 5000;//5s
		super.getRequest(url, null, timeout, new HeadersRequestListener() {

			@Override
			public void onHeadersRequestFinished(IGGError error,Header[] headers, String response) {
				
				// A network error, a null body or an empty body all move on to the dynamic address
				// without looking at the headers.
				if(!error.isNone() || response == null || response.equals("") )
				{
					dynamicLoad(appId, format, listener);
				}
				else
				{
					// only accept a response that carries the X-IGG-Node header
					boolean hasNode = false;
					// Matches the header name exactly and with case sensitivity; only its presence
					// matters, not its value.
					for (Header header : headers) {
						if(header.getName().equals("X-IGG-Node"))
						{
							hasNode = true;
						}
					}
					if(hasNode)
					{
						setAppConfigLoadFinished(error,headers,response,listener);
					}
					else
					{
						dynamicLoad(appId, format, listener);
					}


				}
			}
		});
	}
	
	private void dynamicLoad(final String appId,final IGGAppConfigContentFormat format,final AppConfigListener listener)
	{
		final String url = IGGURLHelper.getAppConfigURL(appId, format, CDNType.DYNAMIC_ADDRESS);
		final int timeout = 10000;//10s
		super.getRequest(url, null, timeout, new HeadersRequestListener() {
			
			@Override
			public void onHeadersRequestFinished(IGGError error, Header[] headers,
												 String response) {
				Log.i(TAG,"dynamicLoad");
				if(!error.isNone() || response == null || response.equals(""))
				{
					final IGGIDC idcType = IGGSDK.sharedInstance().getIDC();
					// Under the SND IDC the default URL is skipped and the chain goes straight to
					// the cached config.
					if(idcType != IGGIDC.SND) {
						defaultLoad(appId,format,listener);
					}
					else
					{
						IGGAppConfig appConfig = getLocalConfig();
						if (appConfig != null) {
							listener.onAppConfigLoadFinished(IGGError.NoneError(), appConfig);//fall back to the cached config
						}
						else {
							listener.onAppConfigLoadFinished(error, null);
						}
					}
				}
				else
				{
					// only accept a response that carries the X-IGG-Node header
					boolean hasNode = false;
					for (Header header : headers) {
						if(header.getName().equals("X-IGG-Node"))
						{
							hasNode = true;
						}
					}
					if(hasNode)
					{
						setAppConfigLoadFinished(error,headers,response,listener);
					}
					else
					{
						final IGGIDC idcType = IGGSDK.sharedInstance().getIDC();
						if(idcType != IGGIDC.SND) {
							defaultLoad(appId,format,listener);
						}
						else
						{
							IGGAppConfig appConfig = getLocalConfig();
							if (appConfig != null) {
								listener.onAppConfigLoadFinished(IGGError.NoneError(), appConfig);//fall back to the cached config
							}
							else {
								// The request itself succeeded, so the missing node header is
								// reported as a remote error.
								listener.onAppConfigLoadFinished(IGGError.remoteError(new Exception("X-IGG-Node")), null);
							}
						}
					}
				}
				
			}
		});
	}
	private void defaultLoad(final String appId,final IGGAppConfigContentFormat format,final AppConfigListener listener)
	{
		// The overload without a CDN type builds the default address, which is the last network
		// attempt.
		String url = IGGURLHelper.getAppConfigURL(appId, format);
		int timeout = 10000;//10s
		super.getRequest(url, null, timeout, new HeadersRequestListener() {

			@Override
			public void onHeadersRequestFinished(IGGError error, Header[] headers,
												 String response) {
				Log.i(TAG,"defalutLoad");
				if(!error.isNone() || response == null || response.equals("") )
				{

					// A cached config is reported with NoneError, so the request error is not
					// passed on to the listener.
					IGGAppConfig appConfig = getLocalConfig();
					if (appConfig != null) {
						listener.onAppConfigLoadFinished(IGGError.NoneError(), appConfig);//fall back to the cached config
					}
					else {
						listener.onAppConfigLoadFinished(error, null);
					}
				}
				else
				{
					boolean hasNode = false;
					for (Header header : headers) {
						if(header.getName().equals("X-IGG-Node"))
						{
							hasNode = true;
						}
					}
					if(hasNode)
					{
						setAppConfigLoadFinished(error,headers,response,listener);
					}
					else
					{
						IGGAppConfig appConfig = getLocalConfig();
						if (appConfig != null) {
							listener.onAppConfigLoadFinished(IGGError.NoneError(), appConfig);//fall back to the cached config
						}
						else {
							listener.onAppConfigLoadFinished(IGGError.remoteError(new Exception("X-IGG-Node")), null);
						}
					}
				}

			}
		});
			
	}
	
	private void setAppConfigLoadFinished(IGGError error,Header[] headers,String response,AppConfigListener listener)
	{
		// Fields whose headers are missing keep their defaults: id 0, null source, null updateAt,
		// timestamp 0.
		IGGAppConfig appConfig = new IGGAppConfig();
		appConfig.setRawString(response);
		for (Header header : headers) {
			if(header.getName().equals("X-IGG-Id"))
			{
				// The value must be a decimal int; for example "42" gives id 42.
				appConfig.setId(Integer.parseInt(header.getValue()));
			}
			if(header.getName().equals("X-IGG-Source"))
			{
				String val = header.getValue();
				if(val.equals("remote"))
				{
					appConfig.setSource(IGGAppSource.REMOTE);
				}
				else if(val.equals("local"))
				{
					appConfig.setSource(IGGAppSource.LOCAL);
				}
				else if(val.equals("rescue"))
				{
					appConfig.setSource(IGGAppSource.RESCUE);
				}
			}
			if(header.getName().equals("X-IGG-Updated-At"))
			{
				appConfig.setUpdateAt(header.getValue());
			}
			if(header.getName().equals("X-IGG-TS"))
			{
				appConfig.setServerTimestamp(Long.parseLong(header.getValue()));
			}

			// Every header is logged, including those not used above.
			Log.i(TAG,"headers Key : " + header.getName()+ " ,Value : " + header.getValue());
		}

		//save into local config file
		this.saveLocalConfig(appConfig);
		listener.onAppConfigLoadFinished(error, appConfig);
	}
	
	private void saveLocalConfig(IGGAppConfig appConfig) {
		ByteArrayOutputStream baos;
		try {
			Log.i(TAG,"saveLocalConfig");
			 baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(appConfig);
			// Base64 output is ASCII, so converting it with the default charset keeps the text
			// intact.
			String configBase64 = new String(Base64.encode(baos.toByteArray()));
			storage.writeString("app_config", configBase64);
		}
		catch (IOException e) {
			// On failure the earlier cached value stays in place, and the caller still notifies
			// the listener.
			e.printStackTrace();
		}
	}

	
	private IGGAppConfig getLocalConfig()
	{
		IGGAppConfig appConfig = null;
		try {
			Log.i(TAG,"getLocalConfig");
			String storedBase64 = storage.readString("app_config");
			// A null or empty stored value means nothing is cached, and null is returned.
			if(storedBase64 != null && !storedBase64.equals(""))
			{
				byte[] base64Bytes = Base64.decode(storedBase64.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// Any failure while decoding or deserializing is swallowed, and the method returns
				// null.
				appConfig = (IGGAppConfig) ois.readObject();
			}
		}
		catch (Exception e)
		{
		}
		return appConfig;
	}
	
	public interface AppConfigListener
	{
		/**
		 * result is null whenever an error is reported; a NoneError may come with either a fresh
		 * or a cached config.
		 */
		void onAppConfigLoadFinished(IGGError error,IGGAppConfig result);
	}

}
