/*
 * Shows native date or time picker dialogs for the web layer and returns the chosen value as JSON.
 * execute reads the default value object and the format string, then builds the dialog on the UI
 * thread through showDate or showTime. The dialog listener later reports the pick through the
 * callbackContext field. Each execute call overwrites that field, so the listener answers
 * whichever call came last.
 */
package bingo.touch.core.plugin;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android下日历、时间插件.
 * Actions(参数): date, time.
 */
public class DateTimePickerPlugin extends CordovaPlugin {
	private static String TAG = "DateTimePickerPlugin";
	private CallbackContext callbackContext;
	@Override
	public boolean execute(final String action,final JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		this.callbackContext = callbackContext;
		// Both arguments are read before the action is checked, so a call missing either one
		// throws JSONException to the caller, even for an unknown action.
		final JSONObject defaultValue = args.getJSONObject(0);
		final String format = args.getString(1);

		if (action.equals("date")) {
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					try {
						showDate(defaultValue,format);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						callbackContext.error(e.getMessage());
					}
				}
			});
		} else if (action.equals("time")) {
			// The optional third argument picks 24-hour mode; when it is absent the dialog uses
			// 24-hour time.
			boolean is24Hours = true;
			if(args.length()>2) {
				is24Hours = args.getBoolean(2);
			}
			final boolean use24Hours = is24Hours;
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					try {
						showTime(defaultValue,format,use24Hours);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						callbackContext.error(e.getMessage());
					}
				}

			});
		} else {
			return false;
		}
		return true;
	}
	private void showDate(JSONObject defaultValue, final String format) throws JSONException {
		int year = defaultValue.getInt("year");
		// The input month is 1-based while DatePickerDialog counts months from 0, so month 3
		// becomes 2 here and onDateSet adds 1 back.
		int month = defaultValue.getInt("month") - 1;
		int day = defaultValue.getInt("day");
		new DatePickerDialog((Context) cordova,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						JSONObject date = new JSONObject();
						int month = monthOfYear +1;
						try {
							date.put("year", year);
							date.put("month", month);
							date.put("day", dayOfMonth);
							// "full" is added only for these two formats and is not zero-padded:
							// month 3 and day 5 end in "-3-5" or ":3:5", and any other format
							// leaves "full" out.
							if(format.equalsIgnoreCase("yyyy-mm-dd"))
								date.put("full", year+"-"+month+"-"+dayOfMonth);
							else if(format.equalsIgnoreCase("yyyy:mm:dd"))
								date.put("full", year+":"+month+":"+dayOfMonth);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callbackContext.success(date);
					}
				},
				year,
				month,
				day).show();
	}

	private void showTime(JSONObject defaultValue,final String format,boolean is24Hours) throws JSONException {
		int hour = defaultValue.getInt("hour");
		int minute = defaultValue.getInt("minute");
		new TimePickerDialog((Context) cordova,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
						JSONObject time = new JSONObject();
						try {
							time.put("hour", hourOfDay);
							time.put("minute", minuteOfHour);
							// Works as in the date case: hour 9 and minute 5 give "9:5" or "9-5",
							// and other formats omit "full".
							if(format.equalsIgnoreCase("hh:mm"))
								time.put("full", hourOfDay+":"+minuteOfHour);
							else if(format.equalsIgnoreCase("hh-mm"))
								time.put("full", hourOfDay+"-"+minuteOfHour);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callbackContext.success(time);
					}
				},
				hour,
				minute,
				is24Hours
				).show();
	}

}
