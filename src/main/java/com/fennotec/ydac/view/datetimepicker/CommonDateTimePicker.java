/*
 * A FrameLayout of NumberPicker wheels for year, month, day, hour and minute keeps a shared
 * Calendar, mDate, between a pair of DateLimit bounds. Each wheel's value-change listener first
 * compares the current selection with the bound in the direction of travel. It then clamps lower
 * fields or puts the wheel back when the bound is reached, otherwise it shifts mDate and the
 * cached mYear, mMonth, mHour and mMinute fields and reports them through onDateTimeChanged.
 * mDateLimit records which bound the day, month or year handlers reached, and the hour and minute
 * handlers read it to know when their own range is cut. The day wheel shows a sliding window of
 * dates that updateDateControl rebuilds after date changes, while setDateMode, updateDate and
 * initDate configure, load and read out a selection.
 */
package com.fennotec.ydac.view.datetimepicker;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennotec.ydac.R;

import java.util.Calendar;
import java.util.Date;

public class CommonDateTimePicker extends FrameLayout {

    /**
     * Lowest value of the year wheel and the year used by getDefaultMinDate; being public and
     * non-final, a new value only reaches wheels built afterwards, since the constructor reads it
     * once.
     */
    public static int DEFAULT_START_YEAR = 1920;

    /**
     * Highest value of the year wheel and the year used by getDefaultMaxDate.
     */
    public static int DEFAULT_END_YEAR = 2100;

    /**
     * When true, a wrap-around move on a wheel, such as month 12 to 1, also moves the next larger
     * field; it starts false and is read only inside the listeners.
     */
    boolean autoChange = false;

    /**
     * NO_LIMIT, MIN_LIMIT and MAX_LIMIT are the three states of mDateLimit; the day, month and
     * year handlers reset it to NO_LIMIT and set one of the others when the selection sits on or
     * next to a bound.
     */
    private static final int NO_LIMIT = 0;

    /**
     * Set when the selection reaches the minimum bound's day (or year, for the year wheel);
     * downward hour and minute moves are then checked against the minimum.
     */
    private static final int MIN_LIMIT = 1;

    private static final int MAX_LIMIT = 2;

    // Which bound (none, min or max) the current selection has reached
    private int mDateLimit = NO_LIMIT;

    /**
     * Year wheel ranging over DEFAULT_START_YEAR to DEFAULT_END_YEAR; its value is the plain year
     * number.
     */
    private final NumberPicker mYearSpinner;

    /**
     * Month wheel showing 1 to 12, one above the zero-based mMonth and Calendar.MONTH.
     */
    private final NumberPicker mMonthSpinner;

    /**
     * Day wheel whose index is a position in the window built by updateDateControl, not a day of
     * month; the day handler uses only the difference between old and new index as a day offset.
     */
    private final NumberPicker mDateSpinner;

    /**
     * Hour wheel, 0 to 23, matching HOUR_OF_DAY.
     */
    private final NumberPicker mHourSpinner;

    /**
     * Minute wheel, 0 to 59, with the two-digit labels set in the constructor.
     */
    private final NumberPicker mMinuteSpinner;

    /**
     * Unit labels beside the wheels; setDateMode hides them together with their wheels.
     */
    private final TextView tv_year, tv_month, tv_date, tv_divide;

    /**
     * Divider hidden in the YY_MM, YY_MM_DD and HH_MM modes, the ones that drop either the date or
     * the time wheels.
     */
    private final View v_line;

    /**
     * Day wheel handler. Its bound tests run on mDate before the step is applied, so a forward
     * step is refused, with the wheel put back to oldVal, when the current day is already the
     * maximum day or later. It is allowed but flagged MAX_LIMIT when the current day is the one
     * before; backward steps mirror this against the minimum.
     */
    private final NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {

        public void onValueChange(NumberPicker picker, int oldVal,
                                  int newVal) {
            // Cleared first so a step away from a bound no longer restricts the hour and minute
            // wheels.
            mDateLimit = NO_LIMIT;
            Calendar currentCalendar;
            if (newVal > oldVal) {
                currentCalendar = getCurrentCalendar(false, false);
                Calendar maxDateLimit = getMaxDateLimitCalendar(false, false);
                // Compared at day precision: both calendars have hour and minute zeroed, so -1
                // means the day before the bound.
                if (currentCalendar.equals(maxDateLimit)
                        || currentCalendar.after(maxDateLimit)
                        || daysOfDays(currentCalendar, maxDateLimit) == -1) {
                    // On or next to the maximum day, hour and minute are pulled down to the
                    // bound's values; e.g. with a maximum of 18:30 and a selection of 20:45, the
                    // wheels become 18 and 30.
                    if (mHour > mMaxDateLimit.hour) {
                        mHourSpinner.setValue(mMaxDateLimit.hour);
                        mHour = mMaxDateLimit.hour;
                    }
                    if (mMinute > mMaxDateLimit.minute) {
                        int minute = getTenBasedMinute(mMaxDateLimit.minute) + 0;
                        mMinuteSpinner.setValue(minute);
                        mMinute = minute * 1;
                    }
                }
                currentCalendar = getCurrentCalendar(false, false);
                maxDateLimit = getMaxDateLimitCalendar(false, false);
                // Refusing the step: the wheel goes back to oldVal and mDate is untouched, so the
                // selection stays on its current day.
                if (currentCalendar.after(maxDateLimit)
                        || currentCalendar.equals(maxDateLimit)) {
                    mDateSpinner.setValue(oldVal);
                    mDateLimit = MAX_LIMIT;
                    return;
                } else if (daysOfDays(currentCalendar, maxDateLimit) == -1) {
                    // One day before the maximum: the step lands on the maximum day, so the hour
                    // and minute wheels must now respect the bound's time.
                    mDateLimit = MAX_LIMIT;
                }
            } else {
                // Backward steps, and a step to the same index, are tested against the minimum
                // bound.
                currentCalendar = getCurrentCalendar(false, false);
                Calendar minDateLimit = getMinDateLimitCalendar(false, false);
                if (currentCalendar.before(minDateLimit)
                        || currentCalendar.equals(minDateLimit)
                        || daysOfDays(currentCalendar, minDateLimit) == 1) {
                    // Mirror of the forward case: on or next to the minimum day, an hour or minute
                    // below the bound's is raised to it.
                    if (mHour < mMinDateLimit.hour) {
                        mHourSpinner.setValue(mMinDateLimit.hour);
                        mHour = mMinDateLimit.hour;
                    }
                    if (mMinute < mMinDateLimit.minute) {
                        int minute = getTenBasedMinute(mMinDateLimit.minute);
                        mMinuteSpinner.setValue(minute);
                        mMinute = minute * 1;
                    }
                }
                currentCalendar = getCurrentCalendar(false, false);
                minDateLimit = getMinDateLimitCalendar(false, false);
                if (currentCalendar.before(minDateLimit)
                        || currentCalendar.equals(minDateLimit)) {
                    // Step refused at or before the minimum day; the wheel returns to oldVal.
                    mDateSpinner.setValue(oldVal);
                    mDateLimit = MIN_LIMIT;
                    return;
                } else if (daysOfDays(currentCalendar, minDateLimit) == 1) {
                    mDateLimit = MIN_LIMIT;
                }
            }
            // With autoChange, a jump from the last position to 1 moves mDate and mMonth a month
            // forward, and 1 to 0 moves them a month back. The day offset below is still applied
            // afterwards.
            int maxDay = mDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (autoChange) {
                if (oldVal == maxDay && newVal == 1) {
                    mDate.add(Calendar.MONTH, 1);
                    mMonth = mMonth + 1;
                    mMonthSpinner.setValue(mMonth);
                    updateDateControl();
                } else if (oldVal == 1 && newVal == 0) {
                    mDate.add(Calendar.MONTH, -1);
                    mMonth = mMonth - 1;
                    mMonthSpinner.setValue(mMonth);
                    updateDateControl();
                }
            }
            // Calendar.add carries into month and year. Stepping forward from 31 January moves
            // mDate into February, and the year and month follow it.
            mDate.add(Calendar.DATE, newVal - oldVal);
            // mYear and mMonth are re-read from mDate so they follow the carry; e.g. 31 January
            // plus one day leaves the year and gives mMonth 1, shown on the wheel as 2.
            mYear = mDate.get(Calendar.YEAR);
            mMonth = mDate.get(Calendar.MONTH);
            mYearSpinner.setValue(mYear);
            mMonthSpinner.setValue(mMonth + 1);

            // The day window is rebuilt around the new mDate and the wheel re-centred on index 3,
            // so the next step again measures its offset from the selected day.
            updateDateControl();
            onDateTimeChanged();
        }
    };

    /**
     * Year wheel handler with the same shape as the day handler, but nearness to a bound is
     * measured in whole calendar years by yearsOfYears, so any date in the year before the maximum
     * year counts as adjacent, and the month is clamped too.
     */
    private final NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {

        public void onValueChange(NumberPicker picker, int oldVal,
                                  int newVal) {
            mDateLimit = NO_LIMIT;
            Calendar currentCalendar;
            if (newVal > oldVal) {
                currentCalendar = getCurrentCalendar(false, false);
                Calendar maxDateLimit = getMaxDateLimitCalendar(false, false);
                if (currentCalendar.equals(maxDateLimit)
                        || currentCalendar.after(maxDateLimit)
                        || yearsOfYears(currentCalendar, maxDateLimit) == -1) {
                    // In or next to the maximum year, year, month, hour and minute are pulled down
                    // to the bound's; the month clamp also shifts mDate by the same number of
                    // months so mDate and mMonth stay in step, e.g. bound month index 5 with
                    // mMonth 9 moves mDate back 4 months.
                    if (mYear > mMaxDateLimit.year) {
                        mYearSpinner.setValue(mMaxDateLimit.year);
                        mYear = mMaxDateLimit.year;
                    }
                    if (mMonth > mMaxDateLimit.month) {
                        mMonthSpinner.setValue(mMaxDateLimit.month + 1);
                        mDate.add(Calendar.MONTH, mMaxDateLimit.month - mMonth);
                        mMonth = mMaxDateLimit.month;
                    }
                    if (mHour > mMaxDateLimit.hour) {
                        mHourSpinner.setValue(mMaxDateLimit.hour);
                        mHour = mMaxDateLimit.hour;
                    }
                    if (mMinute > mMaxDateLimit.minute) {
                        int minute = getTenBasedMinute(mMaxDateLimit.minute) + 0;
                        mMinuteSpinner.setValue(minute);
                        mMinute = minute * 1;
                    }
                }
                currentCalendar = getCurrentCalendar(false, false);
                maxDateLimit = getMaxDateLimitCalendar(false, false);
                // This test is at day precision on the pre-step date, so only a current date on or
                // after the maximum day refuses the year step.
                if (currentCalendar.after(maxDateLimit)
                        || currentCalendar.equals(maxDateLimit)) {
                    // Refused: the year wheel returns to oldVal and mDate's year is not shifted.
                    mYearSpinner.setValue(oldVal);
                    mDateLimit = MAX_LIMIT;
                    return;
                } else if (yearsOfYears(currentCalendar, maxDateLimit) == -1) {
                    // Moving from the year before the maximum year onto it, so later hour and
                    // minute moves are checked against the maximum.
                    mDateLimit = MAX_LIMIT;
                }
            } else {
                currentCalendar = getCurrentCalendar(false, false);
                Calendar minDateLimit = getMinDateLimitCalendar(false, false);
                if (currentCalendar.before(minDateLimit)
                        || currentCalendar.equals(minDateLimit)
                        || yearsOfYears(currentCalendar, minDateLimit) == 1) {
                    // Mirror for backward steps: year, month, hour and minute below the minimum
                    // bound's are raised to it, with mDate shifted alongside the month.
                    if (mYear < mMinDateLimit.year) {
                        mYearSpinner.setValue(mMinDateLimit.year);
                        mYear = mMinDateLimit.year;
                    }
                    if (mMonth < mMinDateLimit.month) {
                        mMonthSpinner.setValue(mMinDateLimit.month + 1);
                        mDate.add(Calendar.MONTH, mMinDateLimit.month - mMonth);
                        mMonth = mMinDateLimit.month;
                    }
                    if (mHour < mMinDateLimit.hour) {
                        mHourSpinner.setValue(mMinDateLimit.hour);
                        mHour = mMinDateLimit.hour;
                    }
                    if (mMinute < mMinDateLimit.minute) {
                        int minute = getTenBasedMinute(mMinDateLimit.minute);
                        mMinuteSpinner.setValue(minute);
                        mMinute = minute * 1;
                    }
                }
                currentCalendar = getCurrentCalendar(false, false);
                minDateLimit = getMinDateLimitCalendar(false, false);
                if (currentCalendar.before(minDateLimit)
                        || currentCalendar.equals(minDateLimit)) {
                    // Refused on or before the minimum day; the wheel returns to oldVal.
                    mYearSpinner.setValue(oldVal);
                    mDateLimit = MIN_LIMIT;
                    return;
                } else if (yearsOfYears(currentCalendar, minDateLimit) == 1) {
                    mDateLimit = MIN_LIMIT;
                }
            }
            // mYear comes from the wheel while mDate is shifted by the difference; 29 February
            // moved one year forward becomes 28 February, as Calendar.add keeps the day inside the
            // new month.
            mYear = mYearSpinner.getValue();
            mDate.add(Calendar.YEAR, newVal - oldVal);
            updateDateControl();
            onDateTimeChanged();
        }
    };

    /**
     * Month wheel handler. Bound tests again use day precision on the pre-step mDate: a forward
     * step is refused when the current day is on or past the maximum day and flagged MAX_LIMIT
     * when it is the day before; only the month field is clamped beforehand.
     */
    private final NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {

        public void onValueChange(NumberPicker picker, int oldVal,
                                  int newVal) {
            mDateLimit = NO_LIMIT;
            Calendar currentCalendar;
            if (newVal > oldVal) {
                currentCalendar = getCurrentCalendar(false, false);
                Calendar maxDateLimit = getMaxDateLimitCalendar(false, false);
                if (currentCalendar.equals(maxDateLimit)
                        || currentCalendar.after(maxDateLimit)
                        || daysOfDays(currentCalendar, maxDateLimit) == -1) {
                    // The wheel shows the bound's month as month + 1 because DateLimit stores a
                    // zero-based month.
                    if (mMonth > mMaxDateLimit.month) {
                        mMonthSpinner.setValue(mMaxDateLimit.month + 1);
                        mMonth = mMaxDateLimit.month;
                    }
                }
                currentCalendar = getCurrentCalendar(false, false);
                maxDateLimit = getMaxDateLimitCalendar(false, false);
                if (currentCalendar.after(maxDateLimit)
                        || currentCalendar.equals(maxDateLimit)) {
                    // Refused: the month wheel returns to oldVal and mDate keeps its month.
                    mMonthSpinner.setValue(oldVal);
                    mDateLimit = MAX_LIMIT;
                    return;
                } else if (daysOfDays(currentCalendar, maxDateLimit) == -1) {
                    mDateLimit = MAX_LIMIT;
                }
            } else {
                currentCalendar = getCurrentCalendar(false, false);
                Calendar minDateLimit = getMinDateLimitCalendar(false, false);
                if (currentCalendar.before(minDateLimit)
                        || currentCalendar.equals(minDateLimit)
                        || daysOfDays(currentCalendar, minDateLimit) == 1) {
                    // Mirror for backward steps: a month below the minimum bound's month is raised
                    // to it.
                    if (mMonth < mMinDateLimit.month) {
                        mMonthSpinner.setValue(mMinDateLimit.month + 1);
                        mMonth = mMinDateLimit.month;
                    }
                }
                currentCalendar = getCurrentCalendar(false, false);
                minDateLimit = getMinDateLimitCalendar(false, false);
                if (currentCalendar.before(minDateLimit)
                        || currentCalendar.equals(minDateLimit)) {
                    // Refused on or before the minimum day; the wheel returns to oldVal.
                    mMonthSpinner.setValue(oldVal);
                    mDateLimit = MIN_LIMIT;
                    return;
                } else if (daysOfDays(currentCalendar, minDateLimit) == 1) {
                    mDateLimit = MIN_LIMIT;
                }
            }
            // Calendar.add carries into the year and keeps the day inside the new month; e.g. 31
            // March plus one month gives 30 April.
            mDate.add(Calendar.MONTH, newVal - oldVal);
            // mMonth is read back from the 1-based wheel and turned zero-based.
            mMonth = mMonthSpinner.getValue() - 1;
            // With autoChange, wrapping 12 to 1 or 1 to 12 moves mYear and the year spinner by
            // one.
            if (autoChange) {
                if (oldVal == 12 && newVal == 1) {
                    mYear = mYear + 1;
                    mYearSpinner.setValue(mYear);
                } else if (oldVal == 1 && newVal == 12) {
                    mYear = mYear - 1;
                    mYearSpinner.setValue(mYear);
                }
            }
            // The day window's length depends on the month, so it is rebuilt after every month
            // change.
            updateDateControl();
            onDateTimeChanged();
        }
    };

    /**
     * Hour wheel handler. It relies on mDateLimit, set by the day, month and year handlers, to
     * know whether the selection is on a bound's day; with NO_LIMIT every hour is accepted. Its
     * comparisons use mHour and mMinute as they were before the new hour is stored.
     */
    private final NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {

        public void onValueChange(NumberPicker picker, int oldVal,
                                  int newVal) {
            Calendar currentCalendar = getCurrentCalendar(true, true);
            if (newVal > oldVal) {
                Calendar maxDateLimit = getMaxDateLimitCalendar(true, true);
                // On the maximum day, an upward hour move sets the minute wheel to the bound's
                // minute when the time is already past the bound or its minute is exactly one
                // below the bound's minute.
                if (mDateLimit == MAX_LIMIT && (currentCalendar.after(maxDateLimit)
                        || minutesOfMinutes(currentCalendar, maxDateLimit) == -1)) {
                    int minute = getTenBasedMinute(mMaxDateLimit.minute) + 0;
                    mMinuteSpinner.setValue(minute);
                    mMinute = minute * 1;
                }
                // Hour-precision comparisons from here on: the minute is zeroed in both calendars.
                currentCalendar = getCurrentCalendar(true, false);
                // On the minimum day, an hour below the bound's hour snaps the wheel to the
                // bound's hour and the change is dropped without a report.
                if (mDateLimit == MIN_LIMIT) {
                    Calendar minDateLimit = getMinDateLimitCalendar(true, false);
                    if (currentCalendar.before(minDateLimit)) {
                        mHourSpinner.setValue(mMinDateLimit.hour);
                        mHour = mMinDateLimit.hour;
                        return;
                    }
                } else if (mDateLimit == MAX_LIMIT) {
                    // On the maximum day, an hour at or past the bound's hour snaps the wheel back
                    // to it, so the wheel cannot pass the bound going up.
                    Calendar maxDateLimit2 = getMaxDateLimitCalendar(true, false);
                    if (currentCalendar.after(maxDateLimit2)
                            || currentCalendar.equals(maxDateLimit2)) {
                        mHourSpinner.setValue(mMaxDateLimit.hour);
                        mHour = mMaxDateLimit.hour;
                        return;
                    }
                }
            } else {
                currentCalendar = getCurrentCalendar(true, true);
                Calendar minDateLimit = getMinDateLimitCalendar(true, true);
                // Mirror for downward moves on the minimum day: the minute wheel takes the bound's
                // minute when the time is before the bound or its minute is one above the bound's.
                if (mDateLimit == MIN_LIMIT && (currentCalendar.before(minDateLimit)
                        || minutesOfMinutes(currentCalendar, minDateLimit) == 1)) {
                    int minute = getTenBasedMinute(mMinDateLimit.minute);
                    mMinuteSpinner.setValue(minute);
                    mMinute = minute * 1;
                }
                currentCalendar = getCurrentCalendar(true, false);
                // At or below the minimum hour the wheel stays on the bound's hour.
                if (mDateLimit == MIN_LIMIT) {
                    minDateLimit = getMinDateLimitCalendar(true, false);
                    if (currentCalendar.before(minDateLimit)
                            || currentCalendar.equals(minDateLimit)) {
                        mHourSpinner.setValue(mMinDateLimit.hour);
                        mHour = mMinDateLimit.hour;
                        return;
                    }
                } else if (mDateLimit == MAX_LIMIT) {
                    // On the maximum day, a downward move from an hour past the bound's hour snaps
                    // the wheel to the bound's hour.
                    Calendar maxDateLimit = getMaxDateLimitCalendar(true, false);
                    if (currentCalendar.after(maxDateLimit)) {
                        mHourSpinner.setValue(mMaxDateLimit.hour);
                        mHour = mMaxDateLimit.hour;
                        return;
                    }
                }
            }
            // Accepted: mHour takes the wheel's new value; mDate's own HOUR_OF_DAY is not changed
            // here, as getCurrentCalendar and onDateTimeChanged read mHour instead.
            mHour = mHourSpinner.getValue();
            // With autoChange, wrapping 23 to 0 moves mDate forward one day and rebuilds the day
            // labels.
            if (autoChange) {
                if (oldVal == 23 && newVal == 0) {
                    mDate.add(Calendar.DATE, 1);
                    updateDateControl();
                } else if (oldVal == 1 && newVal == 0) {
                    mDate.add(Calendar.DATE, -1);
                    updateDateControl();
                }
            }

            // Reported after the hour and any day carry are in place.
            onDateTimeChanged();
        }
    };

    /**
     * Minute wheel handler. Two wrap cases come first: a 59 to 0 wrap while the time equals the
     * maximum, and a 0 to 59 wrap while it equals the minimum, both put the wheel on the bound's
     * minute. Otherwise a move is checked against a bound only when mDateLimit says the selection
     * is on that bound's day.
     */
    private final NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {

        public void onValueChange(NumberPicker picker, int oldVal,
                                  int newVal) {
            Calendar currentCalendar = getCurrentCalendar(true, true);
            Calendar maxDateLimit = getMaxDateLimitCalendar(true, true);
            Calendar minDateLimit = getMinDateLimitCalendar(true, true);
            if (newVal == 0 && oldVal == 59 && currentCalendar.equals(maxDateLimit)) {
                int minute = getTenBasedMinute(mMaxDateLimit.minute) + 0;
                mMinuteSpinner.setValue(minute);
                mMinute = minute * 1;
            } else if (newVal == 59 && oldVal == 0 && currentCalendar.equals(minDateLimit)) {
                int minute = getTenBasedMinute(mMinDateLimit.minute);
                mMinuteSpinner.setValue(minute);
                mMinute = minute * 1;
            } else {
                if (newVal > oldVal) {
                    // Upward refusal on the maximum day: the time is at or past the bound, or the
                    // hour equals the bound's and the new minute exceeds its minute. E.g. with
                    // bound 18:30, 18:29 to 30 is accepted, while 18:30 to 31 is refused because
                    // the current time equals the bound.
                    if (mDateLimit == MAX_LIMIT
                            && (currentCalendar.after(maxDateLimit)
                            || currentCalendar.equals(maxDateLimit) || (getCurrentCalendar(true, false).equals(
                            getMaxDateLimitCalendar(true, false)) && newVal > mMaxDateLimit.minute))) {
                        int minute = getTenBasedMinute(mMaxDateLimit.minute) + 0;
                        mMinuteSpinner.setValue(minute);
                        mMinute = minute * 1;
                        return;
                    }
                } else {
                    // Downward refusal on the minimum day when the time is at or before the bound.
                    if (mDateLimit == MIN_LIMIT
                            && (currentCalendar.before(minDateLimit) || currentCalendar
                            .equals(minDateLimit))) {
                        int minute = getTenBasedMinute(mMinDateLimit.minute);
                        mMinuteSpinner.setValue(minute);
                        mMinute = minute * 1;
                        return;
                    }
                }
                // Accepted: mMinute takes the wheel's value; as with hours, mDate's MINUTE field
                // is left as is.
                mMinute = mMinuteSpinner.getValue() * 1;
                // With autoChange, a 59 to 0 wrap adds an hour to mHour and the hour spinner.
                if (autoChange) {
                    if (oldVal == 59 && newVal == 0) {
                        mHour = mHour + 1;
                        mHourSpinner.setValue(mHour);
                    } else if (oldVal == 1 && newVal == 0) {
                        mHour = mHour - 1;
                        mHourSpinner.setValue(mHour);
                    }
                }
                // Only accepted moves are reported; the wrap and refusal paths end without a
                // callback.
                onDateTimeChanged();
            }
        }
    };

    /**
     * The selected date, which is the caller's Calendar object; its year, month and day drive the
     * checks, while hour and minute are tracked in mHour and mMinute after construction.
     */
    private Calendar mDate;

    /**
     * Captured once at construction; the isToday family compares against it.
     */
    private Calendar mToday;

    /**
     * Copies of the selection kept beside mDate; mMonth is zero-based like Calendar.MONTH, and
     * mHour and mMinute are the values the bound checks and the callback use.
     */
    private int mYear;

    private int mMonth;

    private int mHour;

    private int mMinute;

    /**
     * Bounds given by the caller; these same objects have their minute overwritten by the
     * constructor and updateDate when the selection is snapped to them.
     */
    private DateLimit mMinDateLimit;

    private DateLimit mMaxDateLimit;

    /**
     * Optional callback; onDateTimeChanged skips it while null.
     */
    private OnDateTimeChangedListener mOnDateTimeChangedListener;

    private Mode mode;

    /**
     * c becomes mDate itself and is modified in place, so the caller's Calendar changes with the
     * picker. The minute and limit adjustments below also write into minLimit or maxLimit.
     */
    public CommonDateTimePicker(Context context, Calendar c,
                                DateLimit minLimit, DateLimit maxLimit) {
        super(context);
        mDate = c;
        // A nonzero minute is advanced by one, as getTenBasedMinute returns its argument: 25
        // becomes 26, while 0 stays 0.
        mMinute = mDate.get(Calendar.MINUTE);
        if (mMinute != 0) {
            mMinute = getTenBasedMinute(mMinute) + 1;
            mDate.set(Calendar.MINUTE, mMinute);
        }
        mToday = Calendar.getInstance();
        this.mMinDateLimit = minLimit;
        this.mMaxDateLimit = maxLimit;

        // A start on or before the minimum bound is moved onto the bound and flagged MIN_LIMIT;
        // the bound's nonzero minute gets the same +1 and is written back into minLimit, so later
        // comparisons use it, e.g. a bound of 08:15 becomes 08:16.
        if (mDate.before(mMinDateLimit.getDate())
                || mDate.equals(mMinDateLimit.getDate())) {
            mDateLimit = MIN_LIMIT;
            mDate.set(Calendar.YEAR, mMinDateLimit.year);
            mDate.set(Calendar.MONTH, mMinDateLimit.month);
            mDate.set(Calendar.DATE, mMinDateLimit.dayOfMonth);
            mDate.set(Calendar.HOUR_OF_DAY, mMinDateLimit.hour);
            if (mMinDateLimit.minute != 0) {
                mMinute = getTenBasedMinute(mMinDateLimit.minute) + 1;
            } else {
                mMinute = mMinDateLimit.minute;
            }
            mDate.set(Calendar.MINUTE, mMinute);
            minLimit.minute = mMinute;
        }

        // Mirror for the maximum, tested after the minimum, so if both tests match, the maximum's
        // values and MAX_LIMIT are the ones kept.
        if (mDate.after(mMaxDateLimit.getDate())
                || mDate.equals(mMaxDateLimit.getDate())) {
            mDateLimit = MAX_LIMIT;
            mDate.set(Calendar.YEAR, mMaxDateLimit.year);
            mDate.set(Calendar.MONTH, mMaxDateLimit.month);
            mDate.set(Calendar.DATE, mMaxDateLimit.dayOfMonth);
            mDate.set(Calendar.HOUR_OF_DAY, mMaxDateLimit.hour);
            if (mMaxDateLimit.minute != 0) {
                mMinute = getTenBasedMinute(mMaxDateLimit.minute) + 1;
                mMinute = mMinute * 1;
            } else {
                mMinute = mMaxDateLimit.minute;
            }
            mDate.set(Calendar.MINUTE, mMinute);
            maxLimit.minute = mMinute;
        }

        // Cached fields are re-read from mDate after any snapping above.
        mYear = mDate.get(Calendar.YEAR);
        mMonth = mDate.get(Calendar.MONTH);
        mHour = mDate.get(Calendar.HOUR_OF_DAY);
        mMinute = mDate.get(Calendar.MINUTE);

        inflate(context, R.layout.common_datetime, this);

        tv_divide = findViewById(R.id.tv_divide);
        tv_year = findViewById(R.id.tv_year);
        tv_month = findViewById(R.id.tv_month);
        tv_date = findViewById(R.id.tv_date);
        v_line = findViewById(R.id.v_line);

        // Blocking descendant focus keeps each wheel's inner text field from taking focus, so
        // values change by scrolling.
        mYearSpinner = findViewById(R.id.np_year);
        mYearSpinner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mYearSpinner.setMinValue(DEFAULT_START_YEAR);
        mYearSpinner.setMaxValue(DEFAULT_END_YEAR);
        mYearSpinner.setValue(mYear);
        mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);

        mMonthSpinner = findViewById(R.id.np_month);
        mMonthSpinner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mMonthSpinner.setMinValue(1);
        mMonthSpinner.setMaxValue(12);
        mMonthSpinner.setValue(mMonth + 1);
        mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);

        // The starting range 0 to 6 is replaced by updateDateControl, which sets the labels, index
        // 3 and the month-sized maximum.
        mDateSpinner = findViewById(R.id.np_date);
        mDateSpinner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mDateSpinner.setMinValue(0);
        mDateSpinner.setMaxValue(6);
        updateDateControl();
        mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);

        mHourSpinner = findViewById(R.id.np_hour);
        mHourSpinner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mHourSpinner.setMaxValue(23);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setValue(mHour);
        mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);

        mMinuteSpinner = findViewById(R.id.np_minute);
        mMinuteSpinner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mMinuteSpinner.setMaxValue(59);
        mMinuteSpinner.setMinValue(0);
        // Two-digit labels: index 5 shows 05, index 42 shows 42.
        String[] minute = new String[60];
        for (int i = 0; i < minute.length; i++) {
            if (i < 10) {
                minute[i] = "0" + i;
            } else {
                minute[i] = "" + i;
            }
        }
        mMinuteSpinner.setDisplayedValues(minute);

        mMinuteSpinner.setValue(getTenBasedMinute(mMinute));
        mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
    }

    /**
     * Only hides views and never shows them again, so a later call with another mode leaves
     * earlier hidden wheels hidden; YY_MM_DD_HH_MM matches no branch and keeps every view visible.
     */
    public void setDateMode(Mode mode) {
        this.mode = mode;
        if (Mode.YY_MM == mode) {
            mDateSpinner.setVisibility(View.GONE);
            mHourSpinner.setVisibility(View.GONE);
            mMinuteSpinner.setVisibility(View.GONE);
            tv_divide.setVisibility(View.GONE);
            tv_date.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        } else if (Mode.YY_MM_DD == mode) {
            mHourSpinner.setVisibility(View.GONE);
            mMinuteSpinner.setVisibility(View.GONE);
            tv_divide.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        } else if (Mode.HH_MM == mode) {
            mDateSpinner.setVisibility(View.GONE);
            mYearSpinner.setVisibility(View.GONE);
            mMonthSpinner.setVisibility(View.GONE);
            tv_month.setVisibility(View.GONE);
            tv_year.setVisibility(View.GONE);
            tv_date.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        } else if (Mode.MM_DD_HH_MM == mode) {
            mYearSpinner.setVisibility(View.GONE);
            tv_year.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a comparable snapshot from mDate's year, month and day plus mHour and mMinute, the
     * flags zeroing hour or minute, with seconds and milliseconds cleared. As every such calendar
     * comes from Calendar.getInstance with the same settings, equals, before and after compare
     * only the kept fields, at day, hour or minute precision.
     */
    private Calendar getCurrentCalendar(boolean haveHour, boolean haveMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mDate.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, mDate.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, mDate.get(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, haveHour ? mHour : 0);
        calendar.set(Calendar.MINUTE, haveMinute ? mMinute : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Snapshot of the maximum bound, built the same way so it lines up with getCurrentCalendar at
     * the chosen precision.
     */
    private Calendar getMaxDateLimitCalendar(boolean haveHour, boolean haveMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mMaxDateLimit.year);
        calendar.set(Calendar.MONTH, mMaxDateLimit.month);
        calendar.set(Calendar.DATE, mMaxDateLimit.dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, haveHour ? mMaxDateLimit.hour : 0);
        calendar.set(Calendar.MINUTE, haveMinute ? mMaxDateLimit.minute : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Snapshot of the minimum bound, built the same way.
     */
    private Calendar getMinDateLimitCalendar(boolean haveHour, boolean haveMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mMinDateLimit.year);
        calendar.set(Calendar.MONTH, mMinDateLimit.month);
        calendar.set(Calendar.DATE, mMinDateLimit.dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, haveHour ? mMinDateLimit.hour : 0);
        calendar.set(Calendar.MINUTE, haveMinute ? mMinDateLimit.minute : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Fills the day wheel with as many consecutive dates as mDate's month has days, the first
     * three days before cal's start date, and selects index 3, which shows that start date. E.g. a
     * start of 15 March gives 31 labels from 12 March to 11 April, with index 3 showing 15.
     */
    private void updateDateControl() {
        Calendar cal = Calendar.getInstance();
        if (mDate.before(mMinDateLimit)) {
            cal.setTimeInMillis(mMinDateLimit.getDate().getTimeInMillis());
        } else {
            cal.setTimeInMillis(mDate.getTimeInMillis());
        }

        // Back four days because the loop adds one before each label, so label 0 falls three days
        // back.
        cal.add(Calendar.DAY_OF_YEAR, -4);
        // Cleared first so the old labels, sized for another month, are dropped before the new
        // array and maximum are set.
        mDateSpinner.setDisplayedValues(null);
        int maxDay=mDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] dateDisplayValues=new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            dateDisplayValues[i] = DateFormat.format("dd", cal).toString();
        }
        mDateSpinner.setDisplayedValues(dateDisplayValues);
        // setValue runs before setMaxValue; any earlier maximum is 6 from the constructor or at
        // least 27 from an earlier call, so index 3 is always in range.
        mDateSpinner.setValue(3);
        mDateSpinner.setMaxValue(maxDay - 1);
        mDateSpinner.invalidate();
    }

    /**
     * Holds a single callback; a later call replaces it and null stops reports.
     */
    public void setOnDateTimeChangedListener(
            OnDateTimeChangedListener callback) {
        mOnDateTimeChangedListener = callback;
    }

    /**
     * Reports mMonth zero-based, the day from mDate, and hour and minute from the cached fields.
     */
    private void onDateTimeChanged() {
        if (mOnDateTimeChangedListener != null) {
            mOnDateTimeChangedListener.onDateTimeChanged(this, mYear, mMonth,
                    mDate.get(Calendar.DATE), mHour, mMinute);
        }
    }

    /**
     * monthOfYear arrives zero-based, as passed by onDateTimeChanged.
     */
    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(CommonDateTimePicker view, int year,
                               int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
    }

    /**
     * Compares only year, month and day with mToday, the date fixed at construction.
     */
    private boolean isToday(Calendar cal) {
        return mToday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && mToday.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                && mToday.get(Calendar.DATE) == cal.get(Calendar.DATE);
    }

    /**
     * Adding a day to a copy and matching today means cal is the day before today; the copy leaves
     * cal unchanged.
     */
    private boolean isYesterday(Calendar cal) {
        Calendar tempDate = Calendar.getInstance();
        tempDate.setTimeInMillis(cal.getTimeInMillis());
        tempDate.add(Calendar.DATE, 1);
        return mToday.get(Calendar.YEAR) == tempDate.get(Calendar.YEAR)
                && mToday.get(Calendar.MONTH) == tempDate.get(Calendar.MONTH)
                && mToday.get(Calendar.DATE) == tempDate.get(Calendar.DATE);
    }

    /**
     * Subtracting a day from a copy and matching today means cal is the day after today.
     */
    private boolean isTomorrow(Calendar cal) {
        Calendar tempDate = Calendar.getInstance();
        tempDate.setTimeInMillis(cal.getTimeInMillis());
        tempDate.add(Calendar.DATE, -1);
        return mToday.get(Calendar.YEAR) == tempDate.get(Calendar.YEAR)
                && mToday.get(Calendar.MONTH) == tempDate.get(Calendar.MONTH)
                && mToday.get(Calendar.DATE) == tempDate.get(Calendar.DATE);
    }

    /**
     * Subtracting two days from a copy and matching today means cal is two days after today.
     */
    private boolean isDayAfterTomorrow(Calendar cal) {
        Calendar tempDate = Calendar.getInstance();
        tempDate.setTimeInMillis(cal.getTimeInMillis());
        tempDate.add(Calendar.DATE, -2);
        return mToday.get(Calendar.YEAR) == tempDate.get(Calendar.YEAR)
                && mToday.get(Calendar.MONTH) == tempDate.get(Calendar.MONTH)
                && mToday.get(Calendar.DATE) == tempDate.get(Calendar.DATE);
    }

    /**
     * Returns its argument unchanged, so callers get the minute itself, or the minute plus one
     * where they add 1.
     */
    private static int getTenBasedMinute(int minute) {
        return minute;
    }

    /**
     * Day 0 of February rolls back under the lenient Calendar to 31 January of DEFAULT_START_YEAR,
     * at the current time of day.
     */
    public static Date getDefaultMinDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(DEFAULT_START_YEAR, Calendar.FEBRUARY, 0);
        return cal.getTime();
    }

    /**
     * 31 December of DEFAULT_END_YEAR, at the current time of day.
     */
    public static Date getDefaultMaxDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31);
        return cal.getTime();
    }

    /**
     * Public, mutable bound holder; the constructor takes a 1-based month and stores it
     * zero-based, so month 3 is stored as 2, Calendar's March, and the picker itself rewrites
     * minute when snapping to the bound.
     */
    public static class DateLimit {
        public Integer year;
        public Integer month;
        public Integer dayOfMonth;
        public Integer hour;
        public Integer minute;

        public DateLimit(int year, int month, int dayOfMonth, int hour,
                         int minute) {
            this.year = year;
            this.month = month - 1;
            this.dayOfMonth = dayOfMonth;
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Only year through minute are set, so seconds and milliseconds keep the current-time
         * values Calendar.getInstance gave them.
         */
        public Calendar getDate() {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, dayOfMonth, hour, minute);
            return cal;
        }

        /**
         * Prints the month 1-based again, e.g. a stored 2 prints as 3.
         */
        @Override
        public String toString() {
            return year + "-" + (month + 1) + "-" + dayOfMonth + " " + hour
                    + ":" + minute;
        }
    }

    /**
     * Layouts for setDateMode; YY_MM_DD_HH_MM is the full layout with nothing hidden.
     */
    public enum Mode {
        YY_MM, YY_MM_DD, MM_DD_HH_MM, HH_MM, YY_MM_DD_HH_MM
    }

    /**
     * Copies the selection into the caller's calendar, using mHour and mMinute rather than mDate's
     * time fields; seconds become zero and milliseconds are left as they were.
     */
    public void initDate(Calendar calendar) {
        calendar.set(Calendar.YEAR, mDate.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, mDate.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, mDate.get(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, mHour);
        calendar.set(Calendar.MINUTE, mMinute);
        calendar.set(Calendar.SECOND, 0);
    }

    /**
     * Moves the picker to the given date and time through the same minute +1 and bound snapping as
     * the constructor, then sets every wheel. The day wheel briefly takes the day of month, but
     * updateDateControl then resets it to index 3 of the rebuilt window; mDateLimit is only set
     * here, never cleared.
     */
    public void updateDate(Calendar calendar) {

        mDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        mDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        mDate.set(Calendar.DATE, calendar.get(Calendar.DATE));
        mDate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        mDate.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        mDate.set(Calendar.SECOND, 0);

        mMinute = mDate.get(Calendar.MINUTE);
        if (mMinute != 0) {
            mMinute = getTenBasedMinute(mMinute) + 1;
            mDate.set(Calendar.MINUTE, mMinute);
        }

        if (mDate.before(mMinDateLimit.getDate())
                || mDate.equals(mMinDateLimit.getDate())) {
            mDateLimit = MIN_LIMIT;
            mDate.set(Calendar.YEAR, mMinDateLimit.year);
            mDate.set(Calendar.MONTH, mMinDateLimit.month);
            mDate.set(Calendar.DATE, mMinDateLimit.dayOfMonth);
            mDate.set(Calendar.HOUR_OF_DAY, mMinDateLimit.hour);
            if (mMinDateLimit.minute != 0) {
                mMinute = getTenBasedMinute(mMinDateLimit.minute) + 1;
            } else {
                mMinute = mMinDateLimit.minute;
            }
            mDate.set(Calendar.MINUTE, mMinute);
            // Writes the adjusted minute back into the shared bound, as the constructor does.
            mMinDateLimit.minute = mMinute;
        }

        if (mDate.after(mMaxDateLimit.getDate())
                || mDate.equals(mMaxDateLimit.getDate())) {
            mDateLimit = MAX_LIMIT;
            mDate.set(Calendar.YEAR, mMaxDateLimit.year);
            mDate.set(Calendar.MONTH, mMaxDateLimit.month);
            mDate.set(Calendar.DATE, mMaxDateLimit.dayOfMonth);
            mDate.set(Calendar.HOUR_OF_DAY, mMaxDateLimit.hour);
            if (mMaxDateLimit.minute != 0) {
                mMinute = getTenBasedMinute(mMaxDateLimit.minute) + 1;
                mMinute = mMinute * 1;
            } else {
                mMinute = mMaxDateLimit.minute;
            }
            mDate.set(Calendar.MINUTE, mMinute);
            // Same write-back for the maximum bound.
            mMaxDateLimit.minute = mMinute;
        }

        mYear = mDate.get(Calendar.YEAR);
        mMonth = mDate.get(Calendar.MONTH);
        mHour = mDate.get(Calendar.HOUR_OF_DAY);
        mMinute = mDate.get(Calendar.MINUTE);
        int day = mDate.get(Calendar.DAY_OF_MONTH);
        // Wheels are set from the snapped values; NumberPicker.setValue does not call the
        // value-change listeners, so none of the bound handlers run here.
        mYearSpinner.setValue(mYear);
        // The month spinner shows 1-12 while mMonth is zero-based
        mMonthSpinner.setValue(mMonth + 1);
        mDateSpinner.setValue(day);
        mHourSpinner.setValue(mHour);
        mMinuteSpinner.setValue(mMinute);
        updateDateControl();
    }

    /**
     * Difference in days between two calendars at the same time of day. Example: 3 March against 5
     * March gives -2, and 31 January against 1 February gives -1.
     */
    private int daysOfDays(Calendar calendar1, Calendar toCalendar) {
        long day1 = calendar1.getTimeInMillis();
        long day2 = toCalendar.getTimeInMillis();

        return (int) Math.round((day1 - day2) / 86400000.0);
    }

    /**
     * Counts calendar years only: 31 December against 1 January of the next year gives -1.
     */
    private int yearsOfYears(Calendar calendar1, Calendar toCalendar) {
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = toCalendar.get(Calendar.YEAR);
        return year1 - year2;
    }

    /**
     * Compares minute fields alone, ignoring hour and day: 10:45 against 11:46 gives -1.
     */
    private int minutesOfMinutes(Calendar calendar1, Calendar calendar2) {
        int minute1 = calendar1.get(Calendar.MINUTE);
        int minute2 = calendar2.get(Calendar.MINUTE);
        return minute1 - minute2;
    }
}
