/*
 * Configure it through the setters before show. show inflates the layout, applies the limits and
 * visibilities to three NumberPickers, and builds a new AlertDialog each time. The year and month
 * pickers share one listener that recomputes the day picker's maximum. The ok button is the only
 * path to the callback, which gets three decimal strings. Setters called after show do not change
 * the dialog already on screen.
 */
package com.dalritor.dealer.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalritor.dealer.R;

import java.util.Calendar;

/**
 * Picks a year, month and day within the limits set. Confirming passes the value of every picker,
 * a hidden one included. The month picker shows and the day picker is hidden unless set otherwise.
 */
public class DatePickerDialog implements View.OnClickListener {

	public interface OnDialogCallBack {
		void onSelectResult(String year, String month, String day);
	}

	private Context mContext;
	private String mName;
	private int minYear = 1990;
	/**
	 * Read when the object is created, so a dialog object kept past New Year keeps the old maximum
	 * unless setMaxYear is called.
	 */
	private int maxYear = Calendar.getInstance().get(Calendar.YEAR);
	private int minMonth = 1;
	private int maxMonth = 12;
	private int monthVisibility = View.VISIBLE;
	private int dayVisibility = View.GONE;
	private OnDialogCallBack mCallBack;
	private AlertDialog mDialog;
	private NumberPicker yearPicker, monthPicker, dayPicker;

	public DatePickerDialog(Context context) {
		this(context, "");
	}

	public DatePickerDialog(Context context, String title) {
		mContext = context;
		mName = title;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setMinYear(int minYear) {
		this.minYear = minYear;
	}

	public void setMaxYear(int maxYear) {
		this.maxYear = maxYear;
	}

	public void setMinMonth(int minMonth) {
		this.minMonth = minMonth;
	}

	public void setMaxMonth(int maxMonth) {
		this.maxMonth = maxMonth;
	}

	public void setMonthPickerVisibility(int visibility) {
		monthVisibility = visibility;
	}

	public void setDayPickerVisibility(int visibility) {
		dayVisibility = visibility;
	}

	public void setDialogCallBack(OnDialogCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Each picker starts at today's value, kept within its limits.
	 */
	public void show() {
		// A new view and dialog on every show, so each opening starts from the current limits and
		// today's date.
		View view = View.inflate(mContext, R.layout.date_picker_dialog, null);
		((TextView) view.findViewById(R.id.dialog_title)).setText(mName);
		Calendar now = Calendar.getInstance();
		yearPicker = (NumberPicker) view.findViewById(R.id.year);
		yearPicker.setMinValue(minYear);
		yearPicker.setMaxValue(maxYear);
		yearPicker.setValue(now.get(Calendar.YEAR));
		monthPicker = (NumberPicker) view.findViewById(R.id.month);
		monthPicker.setMinValue(minMonth);
		monthPicker.setMaxValue(maxMonth);
		// Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 the picker uses; March is 2
		// and shows as 3.
		monthPicker.setValue(now.get(Calendar.MONTH) + 1);
		monthPicker.setVisibility(monthVisibility);
		dayPicker = (NumberPicker) view.findViewById(R.id.day);
		dayPicker.setMinValue(1);
		// Must run after year and month have their values and before the day is set, so that
		// today's day is checked against the right month length.
		updateDayLimit();
		dayPicker.setValue(now.get(Calendar.DAY_OF_MONTH));
		dayPicker.setVisibility(dayVisibility);

		// The year only matters for February: year 2024 allows 29 days and 2023 allows 28.
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayLimit();
			}
		};
		yearPicker.setOnValueChangedListener(listener);
		monthPicker.setOnValueChangedListener(listener);
		view.findViewById(R.id.ok).setOnClickListener(this);

		mDialog = new AlertDialog.Builder(mContext).setView(view).create();
		mDialog.show();
	}

	/**
	 * The day picker goes up to the number of days of the month picked.
	 */
	private void updateDayLimit() {
		Calendar c = Calendar.getInstance();
		// clear removes the current time fields, so only the year, month and day 1 decide the
		// month; year 2023 with month 4 picked gives April, whose maximum is 30.
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		// The values are read after dismiss; the pickers keep their values once the dialog is
		// gone.
		mDialog.dismiss();
		if (mCallBack != null) {
			mCallBack.onSelectResult(String.valueOf(yearPicker.getValue()),
					String.valueOf(monthPicker.getValue()), String.valueOf(dayPicker.getValue()));
		}
	}
}
