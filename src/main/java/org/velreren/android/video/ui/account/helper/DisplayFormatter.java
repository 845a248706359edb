/*
 * Formats account details for display by masking phone numbers and email local parts and turning a
 * Unix time in seconds into a date-time string; the static methods are independent of each other.
 */
package org.velreren.android.video.ui.account.helper;

import com.iqiyi.passportsdk.utils.PassportUtils;
import android.text.TextUtils;


import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayFormatter {
    public static String maskPhoneNumber(String area_code, String phoneNumber) {
        String result;
        if(TextUtils.isEmpty(phoneNumber)){
            result="";
        }
        else{
            StringBuilder number=new StringBuilder();
            if(!TextUtils.isEmpty(area_code)){
                number.append("+").append(area_code).append(" ");
            }
            int length=phoneNumber.length();
            // Numbers shorter than six characters are shown whole, after any "+code " prefix.
            if(length<6){
                number.append(phoneNumber);
                result=number.toString();
            }
            else{
                // Four characters centred in the number are masked, with the odd one left going to
                // the suffix: for length 11, start is 3 and end is 7, so "12345678901" becomes
                // "123****8901".
                int start=(length-4)/2;
                int end=start+4;
                String prefix=phoneNumber.substring(0,start);
                String suffix=phoneNumber.substring(end,length);
                number.append(prefix).append("****").append(suffix);
                result=number.toString();
            }
        }
        return result;
    }

    public static String maskEmail(String email){
        if(!PassportUtils.isEmail(email)){
            return email;
        }
        else{
            String[] columns=email.split("@");
            int length=columns[0].length();
            if(length==2){
                StringBuilder str=new StringBuilder(columns[0].substring(0,1));
                email=str.append("*").append("@").append(columns[1]).toString();
            }
            else if(length>2){
                StringBuilder str=new StringBuilder(columns[0].substring(0,1));
                for(int i=0;i<length-2;i++){
                    str.append("*");
                }
                str.append(columns[0].substring(length-1,length+0));
                email=str.append("@").append(columns[1]).toString();
            }
            return email;
        }
    }

    public static String formatTime(int timestamp) {
        // The seconds value is widened to long before multiplying so the millisecond value does
        // not overflow int.
        long time = ((long) timestamp) * 1000;
        Date date = new Date(time);
        // SimpleDateFormat uses the device's default time zone and locale, so the same timestamp
        // can print differently across devices.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return simpleDateFormat.format(date);
    }
}
