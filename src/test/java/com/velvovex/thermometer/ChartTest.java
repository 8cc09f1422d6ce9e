/*
 * Readings are written straight into SQLite through DBOperation, and the situation name into
 * TinyDB, before SituationDataActivity is built, so the screen loads them on start. shown() reads
 * the values of the chart's first data set and shownDate() reads the date label. Together they
 * check which day is loaded after the back, forward and date-picker controls.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.TestUtil.tinyDB;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.velvovex.thermometer.model.TempItem;
import com.velvovex.thermometer.util.DBOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The open situation's readings of a day, from SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    private SituationDataActivity screen;

    /**
     * Goes through DBOperation, so rows land in the same table and columns that the screen
     * queries.
     */
    private static void save(String date, String time, String name, double temp) {
        TempItem item = new TempItem();
        item.date = date;
        item.time = time;
        item.name = name;
        item.temp = temp;
        DBOperation.insertTempData(RuntimeEnvironment.getApplication(), item);
    }

    /**
     * Values are read in entry order, so they show the order in which the chart received the
     * readings.
     */
    private List<Float> shown() {
        List<Float> values = new ArrayList<>();
        for (Entry e : ((LineChart) screen.findViewById(R.id.situation_temp_chart)).getData().getDataSets().get(0).getEntries()) {
            values.add(e.getVal());
        }
        return values;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idling after the click runs the reload the screen posted, so the chart and label are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownDate() {
        return ((TextView) screen.findViewById(R.id.query_date_tv)).getText().toString();
    }

    @Test
    public void theDaysReadingsBackForwardAndPicker() {
        // yyyy-MM-dd in the default locale is the text that queryTempDataByDate matches exactly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = format.format(day.getTime());
        // Saved out of time order so the chart must come back sorted by time: 20, 21, 22 for
        // 09:00, 10:00, 11:00.
        save(today, "10:00:00", "Tea", 21);
        save(today, "09:00:00", "Tea", 20);
        save(today, "11:00:00", "Tea", 22);
        // Coffee on the same day and Tea on the day before must both stay out of today's Tea
        // chart.
        save(today, "10:30:00", "Coffee", 90);
        save(yesterday, "08:00:00", "Tea", 19);
        // The screen takes its situation from this TinyDB entry.
        tinyDB().putString("situation_name", "Tea");

        screen = Robolectric.buildActivity(SituationDataActivity.class).setup().get();
        assertEquals(today, shownDate());
        assertEquals(List.of(20f, 21f, 22f), shown());

        click(R.id.time_left_btn);
        assertEquals(yesterday, shownDate());
        assertEquals(List.of(19f), shown());

        // Two forward clicks from yesterday end on today, not tomorrow, and the right button then
        // shows the nextdatebtn_selector1 background.
        click(R.id.time_right_btn);
        click(R.id.time_right_btn);
        assertEquals(today, shownDate());
        assertEquals(List.of(20f, 21f, 22f), shown());
        assertEquals(R.drawable.nextdatebtn_selector1,
                shadowOf(screen.findViewById(R.id.time_right_btn).getBackground()).getCreatedFromResId());

        click(R.id.query_date_tv);
        // day still holds yesterday here, so the picker lands there.
        pick(day);
        assertEquals(yesterday, shownDate());
        assertEquals(List.of(19f), shown());

        // Yesterday plus two days is tomorrow; picking it keeps yesterday and shows the
        // aftertoday_h toast.
        day.add(Calendar.DAY_OF_MONTH, 2);
        click(R.id.query_date_tv);
        pick(day);
        assertEquals(yesterday, shownDate());
        assertEquals(TestUtil.string(R.string.aftertoday_h), ShadowToast.getTextOfLatestToast());
    }

    private static void pick(Calendar day) {
        // Sets the date in the dialog's DatePicker, presses yes, and then idles so the reload
        // runs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
