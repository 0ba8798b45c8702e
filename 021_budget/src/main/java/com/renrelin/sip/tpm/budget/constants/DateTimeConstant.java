/*
 * Holds two date pattern strings, one for year-month and one for year-month-day.
 */
package com.renrelin.sip.tpm.budget.constants;

public class DateTimeConstant {
    private DateTimeConstant() {
    }

    public static final String YYYY_MM = "yyyyMM";
    public static final String YYYY_MM_DD = "yyyyMMdd";
}
