/*
 * Turns an hour into a label and a Calendar into a DateBundle.
 */
package com.dalvira.zhdd.view;

import java.util.Calendar;

public interface DateTimeInterpreter {
    String interpretTime(int hour);

    DateBundle interpretDate(Calendar date);
}
