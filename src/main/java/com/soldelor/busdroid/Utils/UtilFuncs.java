/*
 * Small static helpers: one maps today's weekday to a day-type label, the other strips quote
 * characters from a string.
 */
package com.soldelor.busdroid.Utils;

import java.util.Calendar;

public class UtilFuncs {
    public static String getDiaDaSemana(){
        Calendar cal = Calendar.getInstance();
        //dia da semana Sun = 1, Mon = 2, Tue = 3...
        int day = cal.get(Calendar.DAY_OF_WEEK);
        String stringDay;
        // Monday to Friday give "Seg-Sex", Saturday gives "Sab" and Sunday gives "Dom". For
        // example, DAY_OF_WEEK 4 (Wednesday) gives "Seg-Sex", and the default case also yields
        // "Seg-Sex".
        switch (day) {
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
                stringDay = "Seg-Sex";
                break;

            case Calendar.SATURDAY:
                stringDay = "Sab";
                break;

            case Calendar.SUNDAY:
                stringDay = "Dom";
                break;

            default:
                stringDay = "Seg-Sex";
        }
        return stringDay;
    }

    public static String removeAspas(String str){
        // Only one quote kind is stripped per call. When a single quote is present, double quotes
        // are kept, so a'b"c becomes ab"c. A null str throws.
        if (str.contains("'"))
            str = str.replaceAll("'","");
        else if(str.contains("\""))
            str = str.replaceAll("\"","");
        return str;
    }
}
