package com.bellavo.calculadorauf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * This fragment displays a date picker and when a date is selected, will try to retrieve a value for UF on that date.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    /**
     * This logs under the activity's tag, so messages from this fragment appear with CurrencyApp's
     * logs.
     */
    private static final String TAG = CurrencyApp.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The dialog opens on today. Its month argument is zero-based, like Calendar's.
        DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);

        // The maximum date is the 9th of this month through the 9th, and the 9th of next month
        // after that. For example, on the 15th the last day you can pick is the 9th of next month.
        // December rolls into January.
        if (calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
            // allow picking up to the 9th of the current month
            calendar.set(Calendar.DAY_OF_MONTH, 9);
        } else {
            // allow picking up to the 9th of next month
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 9);
        }

        dp.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        return dp;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (datePicker.isShown()) { // only handle the date while the picker is visible
            // month is zero based in calendar
            Calendar c = Calendar.getInstance();
            // Only year, month and day are set, so the current time of day carries over into
            // current_date.
            c.set(year, month, day);
            CurrencyApp activity = (CurrencyApp) getActivity();
            activity.current_date = c.getTime();
            // If a value is already known, the calculator opens at once. Otherwise it is fetched.
            BigDecimal value = activity.getUFValueForDate(activity.current_date);
            if (value != null) {
                activity.activateCalculator();
            } else {
                Log.w(TAG, "onDateSet() Did not find value for " + activity.current_date + ", will try to fetch");
                activity.beforeFetchValues();
                activity.fetchValues(activity.current_date);
            }
        }
    }
}
