/*
 * Carries the three date strings that DateTimeInterpreter.interpretDate returns.
 */
package com.dalvira.zhdd.view;

public class DateBundle {
    String YearMonth;
    String WeekDay;
    String MonthDay;
}
