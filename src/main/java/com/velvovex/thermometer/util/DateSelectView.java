/*
 * Compound date bar that shows one day as yyyy-MM-dd between a back arrow and a forward arrow, and
 * reports each change to a DateSelectAction. The day is kept in two forms: currDate drives the
 * text and the arrows, while mYear, mMonth and mDay seed the picker dialog. The arrows, the
 * dialog's OK button and updateDisplay move the day and pass its string to the action; setShowDate
 * moves it without calling the action. Days after the current moment are refused, and the forward
 * arrow does nothing while the shown day equals todayStr.
 */
package com.velvovex.thermometer.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovex.thermometer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelectView extends LinearLayout {

    private static final String TAG = "DateSelectView";
    private ImageView timeLeftBtn;
    private TextView dateTV;
    private String todayStr;
    private ImageView timeRightBtn;
    /**
     * True while the shown day's string equals todayStr; each place that changes it also swaps the
     * forward arrow's background to match.
     */
    private boolean isToday = true;
    private Context context;
    /**
     * Picker seed fields: mMonth is zero-based like Calendar.MONTH and mDay is one-based;
     * getNextDate updates them only when the new day is not in the future.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private DateSelectAction action;
    /**
     * The day on display; getSelectDateStr and every action callback format it as yyyy-MM-dd.
     */
    private Date currDate;


    /**
     * Only the two-argument constructor inflates dateselect_ly and fills currDate and the year,
     * month and day fields; this one only keeps the context.
     */
    public DateSelectView(Context context) {
        super(context);
        this.context = context;
    }

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // findViewById in onFinishInflate can reach them.
        LayoutInflater.from(context).inflate(R.layout.dateselect_ly, this, true);
        //init date
        currDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(currDate);
        //year
        mYear = c.get(Calendar.YEAR);
        //month start 0 = Jan
        mMonth = c.get(Calendar.MONTH);
        //day start 1 = the first day
        mDay = c.get(Calendar.DAY_OF_MONTH);
        this.context = context;
    }

    public DateSelectAction getAction() {
        return action;
    }

    public void setAction(DateSelectAction action) {
        this.action = action;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // The back arrow has no limit check, since a step to an earlier day can never land after
        // now.
        timeLeftBtn = (ImageView) findViewById(R.id.time_left_btn);
        timeLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //get previous date
                Date newDate = getNextDate(currDate, -1);
                currDate = newDate;

                dateTV.setText(dateToStr(currDate));

                // Leaving today for the first time switches the forward arrow to
                // nextdatebtn_selector; later back steps skip this because isToday is already
                // false.
                if (isToday) {
                    isToday = false;
                    timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector);
                }

                // action may be unset; when set, it receives the new day's yyyy-MM-dd string.
                if (action != null) {
                    action.doAction(DateSelectView.this, dateToStr(newDate));
                }

            }
        });

        //get String date
        dateTV = (TextView) findViewById(R.id.query_date_tv);
        // todayStr is taken once here and not refreshed, so "today" means the day the view
        // finished inflating.
        todayStr = dateToStr(new Date());
        dateTV.setText(todayStr);
        dateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDateSelectDialog();
            }
        });

        timeRightBtn = (ImageView) findViewById(R.id.time_right_btn);
        // The view starts on today, so the forward arrow starts with the today background,
        // nextdatebtn_selector1.
        timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector1);
        timeRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //if today, not changed
                if (isToday) {
                } else {
                    //get next date
                    Date newDate = getNextDate(currDate, 1);

                    Date now = new Date();
                    // A step that lands after the current moment is refused with the aftertoday_h
                    // message, and currDate stays where it was.
                    if (newDate.after(now)) {
                        Toast.makeText(getContext(), getResources().getString(R.string.aftertoday_h), Toast.LENGTH_LONG).show();
                    } else {
                        currDate = newDate;
                        String currDateStr = dateToStr(currDate);
                        // Reaching todayStr puts the forward arrow back to the today background,
                        // so the next forward click is ignored.
                        if (currDateStr.equals(todayStr)) {
                            isToday = true;
                            timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector1);
                        }

                        dateTV.setText(currDateStr);

                        if (action != null) {
                            action.doAction(DateSelectView.this, dateToStr(newDate));
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns currDate moved by step days, with a negative step going back and Calendar rolling
     * across month and year ends. The year, month and day fields follow only when the result is
     * not after now, so the dialog opens on the day shown.
     */
    private Date getNextDate(Date currDate, int step) {
        Calendar c = Calendar.getInstance();
        c.setTime(currDate);
        c.add(Calendar.DAY_OF_MONTH, step);
        Date date = c.getTime();

        //check if date is legal
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        boolean isLegal = isNormalDate(year, month, dayOfMonth);

        if (isLegal) {
            mYear = year;
            mMonth = month;
            mDay = dayOfMonth;
        }

        return date;
    }

    //show date view and execute action
    private void updateDisplay() {
        Log.d(TAG, "execute updateDisplay ...");

        // Date's deprecated constructor counts years from 1900 and months from zero, so this gives
        // the start of the chosen day in the default time zone.
        Date selDate = new Date(mYear - 1900, mMonth, mDay);

        String selDateStr = dateToStr(selDate);

        // Unlike the arrow handlers, this sets isToday both ways, since a dialog pick can jump
        // straight to or away from today.
        if (selDateStr.equals(todayStr)) {
            isToday = true;
            timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector1);
        } else {
            isToday = false;
            timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector);
        }

        dateTV.setText(selDateStr);
        // currDate becomes a start-of-day value, so later arrow steps keep that time of day.
        currDate = selDate;

        if (action != null) {
            action.doAction(DateSelectView.this, dateToStr(selDate));
        }

    }

    public String getSelectDateStr() {
        return dateToStr(currDate);
    }

    /**
     * Opens a dialog with a DatePicker seeded from the year, month and day fields; OK applies the
     * pick through updateDisplay only if it is not a future day, and Cancel leaves everything
     * unchanged.
     */
    public void showDateSelectDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Date");

        final DatePicker datePicker = new DatePicker(context);
        // No change listener is set: the picked values are read only when OK is pressed.
        datePicker.init(mYear, mMonth, mDay, null);
        builder.setView(datePicker);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();

                boolean isLegal = isNormalDate(year, month, dayOfMonth);
                if (isLegal) {

                    mYear = year;
                    mMonth = month;
                    mDay = dayOfMonth;
                    updateDisplay();
                } else {
                    // A future pick leaves the fields and the display untouched and shows the same
                    // message as the forward arrow.
                    Toast.makeText(getContext(), getResources().getString(R.string.aftertoday_h), Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Builds the start of the given day and refuses it only if that is after the current moment,
     * so today passes and tomorrow fails.
     */
    private boolean isNormalDate(int year, int month, int dayOfMonth) {

        Date selDate = new Date(year - 1900, month, dayOfMonth);

        Date now = new Date();
        if (selDate.after(now)) {
            return false;
        }

        return true;
    }

    /**
     * Parses a yyyy-MM-dd string into currDate and the picker fields, then updates the text and
     * the arrow, but does not call the action. Text that does not parse is printed as a stack
     * trace and leaves the state as it was.
     */
    public void setShowDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = sdf.parse(dateStr);
            currDate = date;

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            //set show date
            dateTV.setText(dateToStr(currDate));

            //set arrow background resource
            if (dateStr != null) {
                // The raw input is compared with todayStr, so only text written exactly in the
                // zero-padded yyyy-MM-dd form counts as today.
                if (dateStr.equals(todayStr)) {
                    isToday = true;
                    timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector1);
                } else {
                    isToday = false;
                    timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new formatter on each call, in the default time zone; the zero-padded yyyy-MM-dd
     * form is what lets string equality with todayStr serve as a same-day test.
     */
    private String dateToStr(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * Copies a picker result into the year, month and day fields and redraws through
     * updateDisplay; monthOfYear is zero-based, matching mMonth.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

}
