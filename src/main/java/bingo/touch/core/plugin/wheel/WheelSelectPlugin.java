/*
 * Shows native wheel pickers in an AlertDialog for three actions: picking one item from a list,
 * picking a date, and picking a time. execute stores the callback and activity in fields, then
 * builds each dialog on the UI thread. Wheel change listeners copy the current indexes into
 * fields, and the OK handlers read those fields to send the result. In the date picker, changing
 * the year or month rebuilds the day wheel through updateDays so its length matches the month.
 * Each plugin instance holds only one callback, so a newer call redirects the replies of a dialog
 * that is still open.
 */
package bingo.touch.core.plugin.wheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bingo.touch.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WheelSelectPlugin extends CordovaPlugin {
	private static String TAG = "WheelSelectPlugin";
	/**
	 * Index into the oneSelect data array; it is set from selectedId and updated by the wheel
	 * listener.
	 */
	private int currentIndex;
	private int selectedHour;
	private int selectedMin;
	/**
	 * Offset from minYear, not a year: with minYear 2000, index 15 means 2015.
	 */
	private int selectedYear;
	/**
	 * Zero-based month index, matching both the months labels and Calendar.MONTH.
	 */
	private int selectedMonth;
	private int selectedDay;
	/**
	 * Kept in a field because updateDays and the OK handler both turn a year index back into a
	 * year with it.
	 */
	private int minYear;
	/**
	 * Labels "1" to "12", refilled on each date call.
	 */
	private String[] months = new String[12];
	private Activity activity;
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Replaced on every call, so every open dialog answers through the most recent callback.
		this.callbackContext = callbackContext;
		this.activity = cordova.getActivity();
		// Arguments are the item array of {key, value} objects, the preselected key, the title and
		// the button labels.
		if (action.equals("oneSelect")) {
			final JSONArray data = args.getJSONArray(0);
			final String selectedId = args.getString(1);
			final String label = args.getString(2);
			final JSONObject options = args.getJSONObject(3);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						showOneWheel(data, selectedId, label, options);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						callbackContext.error(e.getMessage());
					}
				}
			});
		} else if (action.equals("date")) {
			// Arguments are {year, month, day} with month zero-based, a format string and
			// {minYear, maxYear}.
			final JSONObject date = args.getJSONObject(0);
			final String format = args.getString(1);
			final JSONObject minAndMaxYear = args.getJSONObject(2);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						showDate(date, format, minAndMaxYear);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						callbackContext.error(e.getMessage());
					}
				}
			});
		} else if (action.equals("time")) {
			// Arguments are {hour, minute} and a format; the labels here are fixed, and a missing
			// field only leaves a wheel at its default.
			final JSONObject time = args.getJSONObject(0);
			final String format = args.getString(1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showTime(time, format);
				}
			});
		} else {
			return false;
		}
		// Returns before the user chooses; the choice arrives later through the dialog's OK
		// handler.
		return true;
	}

	private void showOneWheel(final JSONArray data, String selectedId,
			String label, JSONObject options) throws JSONException {

		WheelView wheel = new WheelView(activity);
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentIndex = newValue;
			}
		});

		wheel.setViewAdapter(new OneWheelAdapter(activity, data));

		// Shows 6 rows when there are more than 4 items, otherwise 4.
		int visibleItems = data.length() > 4 ? 6 : 4;
		wheel.setVisibleItems(visibleItems);

		Log.i("@#@#@#@#", "" + visibleItems);

		// Defaults to the first item; if several keys match, the last one wins.
		currentIndex = 0;
		for (int i = 0; i < data.length(); i++) {
			if (selectedId.equals(data.getJSONObject(i).getString("key"))) {
				currentIndex = i;
			}
		}
		wheel.setCurrentItem(currentIndex);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(label);
		dialogBuilder.setView(wheel);
		dialogBuilder.setPositiveButton(options.getString("sureBtn"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// Returns the whole selected JSON object, key and value, not just the
							// shown text.
							JSONObject result = data.getJSONObject(currentIndex);
							callbackContext.success(result);
						} catch (JSONException e) {
							e.printStackTrace();
							callbackContext.error(e.getMessage());
						}
					}
				});
		dialogBuilder.setNegativeButton(options.getString("cancelBtn"),
				new DialogInterface.OnClickListener() {
					// Cancelling sends no callback.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showTime(JSONObject time, final String format) {
		WheelView hour = new WheelView(activity);

		// Hours run from 0, so the wheel index equals the hour.
		hour.setViewAdapter(new NumericWheelAdapter(activity, 0, 23));
		hour.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedHour = newValue;
			}
		});

		WheelView minute = new WheelView(activity);

		minute.setViewAdapter(new NumericWheelAdapter(activity, 0, 59, "%02d"));
		// The minute wheel wraps from 59 back to 0; the hour wheel does not.
		minute.setCyclic(true);
		minute.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedMin = newValue;
			}
		});

		LinearLayout layout = new LinearLayout(activity);
		// Both wheels get a fixed width of 120 pixels.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(120,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		hour.setLayoutParams(params);
		minute.setLayoutParams(params);

		layout.setGravity(Gravity.CENTER);
		layout.addView(hour);
		layout.addView(minute);
		// 为了设置默认选中时间
		try {
			hour.setCurrentItem(time.getInt("hour"));
			minute.setCurrentItem(time.getInt("minute"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Read back so that pressing OK straight away reports what the wheels show.
		selectedHour = hour.getCurrentItem();
		selectedMin = minute.getCurrentItem();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

		dialogBuilder.setView(layout);
		dialogBuilder.setTitle("时间选择");
		dialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						JSONObject result = new JSONObject();
						try {
							result.put("hour", selectedHour);
							result.put("minute", selectedMin);
							// "full" is built from the raw ints without the minute padding, so 9
							// and 5 give "9:5"; any other format leaves out "full".
							if (format.equalsIgnoreCase("hh:mm")) {
								result.put("full", selectedHour + ":"
										+ selectedMin);
							} else if (format.equalsIgnoreCase("hh-mm")) {
								result.put("full", selectedHour + "-"
										+ selectedMin);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callbackContext.success(result);
					}
				});
		dialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dialogBuilder.show();
	}

	private void showDate(JSONObject date, final String format,
			JSONObject minAndMaxYear) throws JSONException {
		// The labels are one-based while indexes are zero-based, so index 1 shows "2".
		for (int i = 0; i < months.length; i++) {
			months[i] = String.valueOf((i + 1));
		}
		minYear = minAndMaxYear.getInt("minYear");
		int maxYear = minAndMaxYear.getInt("maxYear");
		final int selectMonth = date.getInt("month");
		final int selectYear = date.getInt("year");
		final int selectDay = date.getInt("day");
		// Only the year is stored as an offset; month stays an index and day stays a day number.
		selectedYear = selectYear - minYear;
		selectedMonth = selectMonth;
		selectedDay = selectDay;
		// month
		final WheelView month = new WheelView(activity);
		// year
		final WheelView year = new WheelView(activity);
		// day
		final WheelView day = new WheelView(activity);

		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(240,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(120,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		year.setLayoutParams(params1);
		month.setLayoutParams(params2);
		day.setLayoutParams(params2);

		month.setViewAdapter(new DateArrayAdapter(activity, months,
				selectMonth));
		// The month argument is used directly as an index, so 1 selects "2", which is February for
		// Calendar.
		month.setCurrentItem(selectMonth);
		month.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
				selectedMonth = newValue;
			}
		});

		year.setViewAdapter(new DateNumericAdapter(activity, minYear, maxYear,
				selectYear - minYear));
		year.setCurrentItem(selectYear - minYear);
		year.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
				selectedYear = newValue;
			}
		});

		// The day wheel is filled for the chosen year and month before its day is selected.
		updateDays(year, month, day);
		// Day numbers start at 1, so day 31 is index 30.
		day.setCurrentItem(selectDay - 1);
		day.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the index back to a day number.
				selectedDay = newValue + 1;
			}
		});
		LinearLayout layout = new LinearLayout(activity);

		layout.setGravity(Gravity.CENTER);
		layout.addView(year);
		layout.addView(month);
		layout.addView(day);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setView(layout);
		dialogBuilder.setTitle("日期选择");
		dialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						JSONObject result = new JSONObject();
						try {
							// With minYear 2000, offset 15, month index 1 and day 28, the
							// "yyyy-mm-dd" format gives "2015-2-28" with no zero padding.
							result.put("year", minYear + selectedYear);
							result.put("month", months[selectedMonth]);
							result.put("day", selectedDay);
							if (format.equalsIgnoreCase("yyyy-mm-dd")) {
								result.put("full", minYear + selectedYear
										+ "-" + months[selectedMonth] + "-"
										+ selectedDay);
							} else if (format.equalsIgnoreCase("yyyy:mm:dd")) {
								result.put("full", minYear + selectedYear
										+ ":" + months[selectedMonth] + ":"
										+ selectedDay);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callbackContext.success(result);
					}
				});
		dialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
					}
				});
		dialogBuilder.show();
	}

	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// Today's day of month is read first and only used to choose which row is highlighted.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// from the 1st, so that a shorter month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// the year wheel's items start at minYear
		calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// today - 1 becomes the highlighted index, so the current day number is coloured whatever
		// month is shown.
		day.setViewAdapter(new DateNumericAdapter((Context) cordova, 1,
				maxDays, today - 1));
		// Clamps the day to the new month: going from day 31 to February 2015 (28 days) gives
		// min(28, 31) = 28, index 27.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Shows the "value" field of each item using the onewheel layout.
	 */
	private class OneWheelAdapter extends AbstractWheelTextAdapter {
		private List<String> data = new ArrayList<String>();

		protected OneWheelAdapter(Context context, JSONArray items)
				throws JSONException {
			super(context, R.layout.onewheel, R.id.oneWheelText);
			Log.e("_____dddddd__", R.layout.onewheel + "______" + R.id.oneWheelText);
			for (int i = 0; i < items.length(); i++) {
				String str = items.getJSONObject(i).getString("value");
				// Labels longer than 15 characters show only their first 15; the callback still
				// returns the full object.
				if (str.length() > 15) {
					String tempStr = str.substring(0, 15);
					data.add(tempStr);
				} else {
					data.add(str);
				}
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return data.get(index);
		}
	}

	/**
	 * configureTextView compares the index recorded by the latest getItem with currentValue and
	 * colours that row blue.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Does the same highlighting for string arrays; the date picker uses it for the month wheel
	 * with the preselected month.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		int currentItem;
		int currentValue;
		public DateArrayAdapter(Context context, String[] items,
				int current) {
			super(context, items);
			this.currentValue = current;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
