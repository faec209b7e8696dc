/*
 * Turns a URI into a storage API URL for the data-center region fixed at construction.
 */
package com.syvitia.sdk;

public class IGGStorage
{
  private IGGSDKConstant.IGGIDC IDC;
  
  public IGGStorage(IGGSDKConstant.IGGIDC _iDC)
  {
    this.IDC = _iDC;
  }
  
  public IGGSDKConstant.IGGIDC getNode()
  {
    return this.IDC;
  }
  
  public String getAPIURL(String URI)
  {
    String baseURL = "";
    // A null region makes this switch throw NullPointerException.
    switch (this.IDC)
    {
    case SND: 
      baseURL = "http://snd-storage.example/";
      break;
    case TW: 
      baseURL = "http://tw-storage.example/";
      break;
    case SG: 
      baseURL = "http://sg-storage.example/";
      break;
    case EU: 
      baseURL = "http://nl-storage.example/";
      break;
    default:
      break;
    }
    // The URI is appended unchanged after the base, which already ends in '/'; with no matching
    // case only the URI is returned.
    return baseURL + URI;
  }
  
}
