package com.syvitia.sdk.push;

// The SDK push facade; the channels use its class name as their log tag.
public class IGGPushNotification {
}
