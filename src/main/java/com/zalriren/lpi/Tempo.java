/*
 * Runs a seconds countdown on a background AsyncTask and reports each remaining second, then the
 * finish, to a TempoCountdownListener, tagged with the id given to startCountDown. The listener
 * must be set before startCountDown, since each CountDown keeps the listener it was built with. It
 * also offers H:M:S formatting and date helpers; getTimeUntilToday expects
 * SystemClock.elapsedRealtime times.
 */
package com.zalriren.lpi;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
* Helper using ElapsedRealtime to manage time accurately.
*/

@SuppressLint("InlinedApi")
public class Tempo {


	private TempoCountdownListener 	countdownListener;
	private CountDown 			 	countdown;
	private static final String 	TAG = "Tempo Listener >";

	/**
	* Set a listener to listen for Tempo events
	*
	* @see TempoCountdownListener
	*/
	public void setCountDownListener(TempoCountdownListener listener) {

		this.countdownListener = listener;
	}

	/**
	* Starts countdown with given seconds
	*
	* @param  idT    	CountDown  	id 	string
	* @param  time 		Seconds
	*/
	public void startCountDown(String idT, long time) {
		
		// Only the newest CountDown is kept, so cancelCountDown reaches only the most recently
		// started one.
		countdown = new CountDown(countdownListener, idT);

		// From Honeycomb on, execute runs tasks one after another, so the thread pool lets several
		// countdowns tick at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			countdown.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, time);
		else
			countdown.execute(time);
	}

	/**
	 *  Cancel the countdown
	 */
	public void cancelCountDown() {

		if (countdown != null) {
			// cancel(true) interrupts the sleep so doInBackground returns early; AsyncTask then
			// skips onPostExecute, so no finish event is sent.
			countdown.cancel(true);
		}
	}

	// return the seconds elapsed since the saved time
	public long getTimeUntilToday(long timeSaved) {
		// timeSaved must be elapsedRealtime milliseconds; e.g. 5500 ms ago gives 5.
		return (SystemClock.elapsedRealtime() - timeSaved) / 1000;
	}

	// convert seconds to string
	public String secondsToHMSFormat(long seconds) {

		String hF;
		String mF;
		String sF;
		String[] cTimes = this.secondsToComponentTimes(seconds);

		// Single-digit parts get a leading zero, e.g. 3725 becomes "01:02:05"; hours of 100 or
		// more stay unpadded.
		hF = cTimes[0].trim().length() == 1 ? "0" + cTimes[0] : cTimes[0];
		mF = cTimes[1].trim().length() == 1 ? "0" + cTimes[1] : cTimes[1];
		sF = cTimes[2].trim().length() == 1 ? "0" + cTimes[2] : cTimes[2];

		return hF + ":" + mF + ":" + sF;
	}

	// convert seconds to string components
	public String[] secondsToComponentTimes(long seconds) {

		// The cast binds to seconds before dividing; 3725 gives 1 hour, remainder 125, then 2
		// minutes and 5 seconds.
		int hours = (int) seconds / 3600;
		int remainder = (int) seconds - hours * 3600;
		int mins = remainder / 60;
		remainder = remainder - mins * 60;
		int secs = remainder;

		return new String[] { String.valueOf(hours), String.valueOf(mins), String.valueOf(secs) };
	}

	// returns an string format date
	public String getStringFormatDate() {

		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	// get current day
	public String getToday() {

		Calendar c = Calendar.getInstance();
		return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("ES"));
	}

	public class CountDown extends AsyncTask<Long, Long, Void> {

		private TempoCountdownListener countdownListener;
		private String idT;

		public CountDown(TempoCountdownListener l, String id) {

			this.countdownListener = l;
			this.idT = id;
		}

		@Override
		protected Void doInBackground(Long... goal_ms) {
			
			long dead_line = goal_ms[0];
			long start = SystemClock.elapsedRealtime();
			long time_left = goal_ms[0];

			// Remaining time is recomputed from the start each second, so sleep overruns do not
			// add up; a goal of 3 publishes 2, 1, 0, then ends.
			while (time_left > 0) {

				// Update the string every second.
				try{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return null;
				}
				long elapsed_time = (SystemClock.elapsedRealtime() - start) / 1000;
				time_left = dead_line - elapsed_time;

				publishProgress(time_left);

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... timeLeft) {

			try {
				// Listener exceptions, including a null listener, are logged instead of crashing
				// the UI thread.
				countdownListener.onTempoCountdownTimeElapsed(this.idT, timeLeft[0]);
			} catch (Exception e) {
				Log.d(TAG,  e.toString());
			}
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				countdownListener.onTempoCountdownFinish(this.idT);

			} catch (Exception e) {
				Log.d(TAG,  e.toString());
			}
		}

	}
}
