/*
 * Shows one day's stored temperature readings as a single smoothed line chart, in °F or °C
 * according to a flag saved in TinyDB. onCreate sets up the chart axes and loads today's readings
 * through getDate and addDataSet. Picking another date in the date selector clears the chart and
 * runs addDataSet again for that date. addDataSet queries DBOperation with the date and the
 * situation name stored in TinyDB, then fills the x labels and y entries and styles the set and
 * axes. TemperatureFormatter reads the activity's mIsFah to add units to axis labels.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.velvovex.thermometer.model.TempItem;
import com.velvovex.thermometer.util.DBOperation;
import com.velvovex.thermometer.util.DateSelectAction;
import com.velvovex.thermometer.util.DateSelectView;
import com.velvovex.thermometer.util.TinyDB;
import com.velvovex.thermometer.util.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SituationDataActivity extends Activity implements View.OnClickListener, OnChartValueSelectedListener {
	
	private final static String TAG = "SituationInfoActivity";
	
	private final static String SITUATION_NAME_KEY = "situation_name";
	private final static String IS_FAH_KEY = "is_fah";
	
	private LineChart mChart;
	
	int[] mColors = ColorTemplate.VORDIPLOM_COLORS;
	
	private DateSelectView dateSelView;
	
	private TinyDB mTinyDB;
	
	private boolean mIsFah;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_situation_data);
		
		mTinyDB = new TinyDB(this);
		// mIsFah is read only here, so the conversion and unit labels keep this value for the life
		// of the activity.
		mIsFah = mTinyDB.getBoolean(IS_FAH_KEY, false);
		
		
		TextView closeBtn = (TextView) findViewById(R.id.situation_more_data_close);
		closeBtn.setOnClickListener(this);

		mChart = (LineChart) findViewById(R.id.situation_temp_chart);
		mChart.setOnChartValueSelectedListener(this);
		
		mChart.setDrawGridBackground(false);
		
		mChart.setDescription("");
		
		// Starting with an empty LineData gives addDataSet a non-null data object; if getData
		// returned null, addDataSet would draw nothing.
		mChart.setData(new LineData());
		
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		
		// 不显示坐标轴
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawLabels(false);
		rightAxis.setDrawAxisLine(false);
		
		mChart.getAxisLeft().setDrawGridLines(false);
		
		mChart.invalidate();
		
		addDataSet(getDate(new Date()));
		
		// 时间选择控件
		dateSelView = (DateSelectView) findViewById(R.id.dateselect_view);
		dateSelView.setAction(new DateSelectAction() {
			
			@Override
			public void doAction(DateSelectView view, String dateStr) {
				Log.d(TAG, "dateSelView  click ... selected data = " + dateSelView.getSelectDateStr());
				
				// 改变数据
				LineData data = mChart.getData();
				// Old values are cleared and a fresh LineData is swapped in so that the x-value
				// count is zero again, which addDataSet needs before it will add any entries.
				data.clearValues();
				
				mChart.setData(new LineData());
				
				addDataSet(dateSelView.getSelectDateStr());
			}
		});
	}
	
	private void addDataSet(String date) {

		LineData data = mChart.getData();

		if (data != null) {

			// count is used only in the set's label, so a fresh chart gets "DataSet 1".
			int count = data.getDataSetCount() + 1;
			
			ArrayList<Entry> yVals = new ArrayList<>();
			
			// 查询数据库
			ArrayList<TempItem> list = DBOperation.queryTempDataByDate(this, date, mTinyDB.getString(SITUATION_NAME_KEY));
			
			Log.e(TAG, "=========> DB temp size = " + list.size());
			
			// Entries are built only while there are no x labels yet; otherwise an empty set is
			// added. Each reading's list index i is both its x position and its label slot, so the
			// third reading is entry 2, labelled with its own time.
			if (data.getXValCount() == 0) {
				for (int i = 0; i < list.size(); i++) {
					
					TempItem temp = list.get(i);
					data.addXValue(temp.time);
					if (mIsFah) {
						yVals.add(new Entry((float) Util.convertToF(temp.temp), i));
					} else {
						yVals.add(new Entry((float) temp.temp, i));
					}
				}
			}
			
			// create a dataset
			LineDataSet set = new LineDataSet(yVals, "DataSet " + count);
			set.setLineWidth(2.5f);
			set.setCircleSize(4.5f);
			
			// Every set uses the fourth colour of the palette, and the axis lines below use it
			// too.
			int color = mColors[3];
			
			// 画线的颜色
			set.setColor(color);
			set.setCircleColor(color);
			set.setHighLightColor(color); // 点击后显示的线条的颜色
			
			// 字体大小和颜色
			set.setValueTextSize(10f);
			set.setValueTextColor(color);
			
			set.setDrawCubic(true);
			set.setDrawCircles(false); // 是否画圆圈
			set.setDrawValues(false);   // 字体是否显示
			
			data.addDataSet(set);

			// 设置Xaxis Yaxis
			XAxis xAxis = mChart.getXAxis();
			xAxis.setAxisLineColor(color);
			xAxis.setAxisLineWidth(1.5f);
			
			YAxis yAxis = mChart.getAxisLeft();
			yAxis.setValueFormatter(new TemperatureFormatter());
			yAxis.setAxisLineColor(color);
			yAxis.setAxisLineWidth(1.5f);
			// Asks for about five left-axis labels without forcing exactly five.
			yAxis.setLabelCount(5, false);
			
			// 隐藏图例
			Legend legend = mChart.getLegend();
			legend.setEnabled(false);
			
			mChart.notifyDataSetChanged();
			mChart.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled, and it ends the activity.
		switch (v.getId()) {
		case R.id.situation_more_data_close: {
			finish();
			break;
		}
		default:
			break;
		}
		
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		
	}

	@Override
	public void onNothingSelected() {
		
	}
	
	/**
	 * Gives a four-digit year, month and day joined by hyphens; this same string is the date key
	 * passed to the database query.
	 */
	private String getDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(date);
	}
	
	/**
	 * A non-static inner class, so it can read the activity's current mIsFah when formatting.
	 */
	public class TemperatureFormatter implements ValueFormatter, YAxisValueFormatter {

		protected DecimalFormat mFormat;

		public TemperatureFormatter() {
			// Uses grouping separators, at least one integer digit and always two decimals, so
			// 36.5 becomes "36.50 °C" when mIsFah is false.
			mFormat = new DecimalFormat("###,###,##0.00"); // use two decimals
		}

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			return mIsFah ? mFormat.format(value) + " °F" : mFormat.format(value) + " °C"; 
		}
		
		@Override
		public String getFormattedValue(float value, YAxis yAxis) {
			return mIsFah ? mFormat.format(value) + " °F" : mFormat.format(value) + " °C"; 
		}

	}

}
