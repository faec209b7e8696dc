/*
 * Counts down to a registration's expiry using Android's CountDownTimer, with one tick per second.
 * start() stores the listener, then calls expired() at once if the expiry has already passed.
 * Otherwise it starts a TimeCount for the remaining milliseconds. Each tick reports the whole
 * seconds left, measured from the wall clock, and onFinish clears the timer through stop() before
 * calling expired(). A null expiry makes start() do nothing, so the listener is never called.
 */
package com.syvitia.sdk.account.transfer;

import android.os.CountDownTimer;
import android.util.Log;

import java.util.Date;

public class IGGAccountTransferRegistrationExpirationCountdownTimer {
	
	private static final String TAG = "IGGAccountTransferRegistrationExpirationCountdownTimer";
	
	
	private Date expiredAt;
	private TimeCount timer;
	
	IGGAccountTransferRegistrationExpirationCountdownTimerListener listener;

	public IGGAccountTransferRegistrationExpirationCountdownTimer(Date expiredAt) {
		this.expiredAt = expiredAt;
	}

	public void start(IGGAccountTransferRegistrationExpirationCountdownTimerListener listener) {
		this.listener = listener;
		
		if (this.expiredAt != null) {
			long currentMills = System.currentTimeMillis();
  		    Date currentDate = new  Date(currentMills);
			
			if (expiredAt.before(currentDate)) {
				listener.expired();
			} else {
				// For example, an expiry 90500 ms away gives a 90500 ms timer that ticks every
				// 1000 ms.
				long milliseconds = expiredAt.getTime() - currentDate.getTime();
				
				timer = new TimeCount(milliseconds, 1000);
				timer.start();
			}
		}
	}
	
	public void stop() {
		synchronized (this) {
			
			if (timer != null) {
				Log.i(TAG, "timer.cancel()");
				timer.cancel();
				timer = null;
			}
		}
	}
	
	
	class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
        @Override  
        public void onFinish() {//计时完毕时触发  
        	
        	// Clears the timer reference first, so a later stop() call does nothing.
        	stop();
			listener.expired();
        }  
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示  
        	Log.i(TAG, "timer run......");
        	long currentMills = System.currentTimeMillis();
		    Date currentDate = new  Date(currentMills);
		    // Measured against the current time, not millisUntilFinished. For example, 4999 ms
		    // left is reported as 4.
		    int remaining =(int) (expiredAt.getTime() - currentDate.getTime())/1000;
        	listener.tick(remaining);
        }  
    } 
}
