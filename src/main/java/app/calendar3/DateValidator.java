/*
 * Checks whether a year, one-based month and day fall outside an inclusive yyyy-MM-dd string range
 * or lie past the last day of the month. isOutOfRange builds the date text with formatDate and
 * shifts the month to zero-based before calling isInvalidDay.
 */
package app.calendar3;

import android.util.Log;

public class DateValidator
{
    public boolean isOutOfRange(
            String startdate, 
            String enddate, 
            int year, 
            int month, 
            int day) 
    {
        boolean result = false;
        // Strings compare in date order only when startdate and enddate use the same zero-padded
        // form with a four-digit year; a date equal to either bound counts as in range.
        String tdate = formatDate(year, month, day);
        Log.d("DataDbAdapter", "is over: "+   isInvalidDay(year, month-1, day));
        if(isInvalidDay(year, month-1, day)){
            result = true;
        } else if (tdate.compareTo(startdate)<0 || tdate.compareTo(enddate)>0){
             result = true;
        }
        return result;
    }
    
    /**
     * Pads month and day to two digits but leaves the year as it is, so (2024, 3, 7) gives
     * "2024-03-07".
     */
    public String formatDate(int year, int month, int day){
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        if(month>=10)
            sb.append(month);
        else{
            sb.append("0");
            sb.append(month);
        }
        sb.append("-");
        if(day>=10)
            sb.append(day);
        else{
            sb.append("0");
            sb.append(day);
        }
        return sb.toString();
    }
    
    public boolean isInvalidDay(int year, int month, int day) {
        // Only a day above the maximum is flagged; month must be 0 to 11 or the array index
        // throws, and 2000 gets 29 days while 1900 keeps 28.
        int monthmaxday[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // Leap year: February has 29 days
        if((year%4 == 0) && !(year%100==0) || (year%400==0))
          monthmaxday[1] = 29;
         return (day > monthmaxday[month] ) ? true : false;
    }
}
