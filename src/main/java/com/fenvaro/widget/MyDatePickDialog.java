/*
 * Passes the listener and initial date straight to DatePickerDialog, adding no behaviour; months
 * count from 0.
 */
package com.fenvaro.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A plain DatePickerDialog; monthOfYear is zero-based.
 */
public class MyDatePickDialog extends DatePickerDialog {
    public MyDatePickDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }
}
