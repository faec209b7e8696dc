/*
 * Keeps device identifiers in one LocalStorage file named by storageName, under the fixed keys
 * deviceUID, IncreasedDeviceUID, UUID and EmulatorFlag. Writers are synchronized on the instance
 * but readers are not. IGGSDK.detectDeviceRegisterId uses currentDeviceUID and setDeviceUID to
 * read back and rewrite the combined device id.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.util.Log;

import com.syvitia.util.LocalStorage;

public class IGGDeviceStorage
{
  public static final String storageName = "IGGSDK_deviceUID_file";
  private LocalStorage storage;
  
  public IGGDeviceStorage(Context _context)
  {
    // A null context is only logged; the LocalStorage is still built with it.
    if (_context == null)
    {
      Log.e(IGGDeviceStorage.class.getSimpleName(), "context： null");
    }
    this.storage = new LocalStorage(_context, storageName);
   
  }
  
  public String currentDeviceUID()
  {
	  	// The value is read twice, once for the log and once for the result.
	  	Log.i(IGGDeviceStorage.class.getSimpleName(), "Read current storage DeviceUID： " + this.storage.readString("deviceUID"));
	    return this.storage.readString("deviceUID");
  }
  
  public synchronized void setDeviceUID(String _DeviceUID)
  {
    // Null is stored as an empty string, which IGGSDK treats as no stored id.
    if (_DeviceUID == null) {
      _DeviceUID = "";
    }
    Log.i(IGGDeviceStorage.class.getSimpleName(), "Storage setDeviceUID： " + _DeviceUID);
    
    this.storage.writeString("deviceUID", _DeviceUID);
  }
  
  public String getIncreasedDeviceUID() {
	  return storage.readString("IncreasedDeviceUID");
  }
  
  public synchronized void setIncreasedDeviceUID(String increasedDeviceUID) {
	  // Unlike the other setters, null is ignored and the previous value stays.
	  if(increasedDeviceUID != null) {
		  this.storage.writeString("IncreasedDeviceUID", increasedDeviceUID);
	  }
	 
  }
 
 
  public synchronized void setUUID(String uuid)
  {
    if (uuid == null) {
      uuid = "";
    }
    Log.i(IGGDeviceStorage.class.getSimpleName(), "Storage uuid： " + uuid);
    
    this.storage.writeString("UUID", uuid);
  }
  
  public String getUUID()
  {
	    return this.storage.readString("UUID");
  }
  
  public synchronized void setEmulatorFlag(boolean flag)
  {
    Log.i(IGGDeviceStorage.class.getSimpleName(), "Storage setEmulatorFlag： " + flag);
    
    this.storage.writeBoolean("EmulatorFlag", flag);
  }
 
  
  public boolean getEmulatorFlag()
  {
	    return this.storage.readBoolean("EmulatorFlag");
  }
  
  
}
