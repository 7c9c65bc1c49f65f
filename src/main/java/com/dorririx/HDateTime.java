package com.dorririx;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HDateTime {
	
	// split seconds into hours, minutes and seconds strings
	public  String[] secondsToComponentTimes(long seconds){

		// Example: 3725 gives 1 hour, 2 minutes and 5 seconds, returned as "1", "2", "5" without
		// padding.
		int hours   = (int)seconds / 3600;
		int remainder = (int)seconds - hours * 3600;
		int mins    = remainder / 60;
		remainder = remainder - mins * 60;
		int secs    = remainder;
		
        return new String[] {String.valueOf(hours), String.valueOf(mins), String.valueOf(secs)};
	}
	
	// return the seconds elapsed since the saved time
	public  long getTimeUntilToday(long timeSaved){
		
		// timeSaved must be wall-clock epoch milliseconds. The result truncates toward zero.
		return (new Date().getTime() - timeSaved) / 1000;
		
	}
	
	// returns an string format date
	public String getStringFormatDate (){
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}
	
	//get current day
	public String getToday(){
		
   	 Calendar c = Calendar.getInstance(); 
		 // The day name comes back in Spanish, whatever the device locale.
       return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("ES"));
	}
	


}
