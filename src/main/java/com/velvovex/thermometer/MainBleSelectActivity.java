/*
 * Lets the user pick one device entry from a list of strings passed in the launching Intent. Once
 * the first layout pass is done, the container is resized to fit the list, up to the display
 * height. Tapping a row returns that row's string in the result Intent with RESULT_OK and closes
 * the screen.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MainBleSelectActivity extends Activity {
	//Debugging
	private static final String TAG = "MainBleSelectActivity";
	//receive key
	private static final String BLE_NAME_KEY = "ble_name";
	private static final String BLE_LIST_KEY = "ble_list";

	private String mBleName;
	/**
	 * The adapter and the click handler both index into this list, so a row's position is also the
	 * position of the string that gets returned.
	 */
	private ArrayList<String> mBleSNList;

	//ble select layout
	private LinearLayout mBleLayout;

	//ble search list view 
	private ListView mBleListView;
	//ble list adaptor
	private BleListAdapter mBleListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_ble_select);

		Intent intent = getIntent();

		mBleName = intent.getStringExtra(BLE_NAME_KEY);

		mBleSNList = intent.getStringArrayListExtra(BLE_LIST_KEY);
		
		//for dynamic adjust dialog size
		mBleLayout = (LinearLayout)findViewById(R.id.ble_select);
		
		// The height can only be adjusted after the layout has been measured, so the change waits
		// for the first global layout callback.
		ViewTreeObserver vto = mBleLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed first so the resize, which itself triggers another
				// layout pass, runs once.
				mBleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				int height = mBleLayout.getMeasuredHeight();
				
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
			    
			    // size.y is the display height in pixels and serves as the upper bound.
			    int maxHeight = size.y;
			    Log.d(TAG, "ble layout ori h = "+height+", max height = "+maxHeight);
			    
			    ViewGroup.LayoutParams params = mBleLayout.getLayoutParams();
			    // One extra row is added to the entry count, at 60 dp per row. For example, 3
			    // entries give 4 × 60 = 240 dp, which is 480 px at density 2.0. That value is kept
			    // on a display 1920 px tall.
			    height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
			            (mBleSNList.size() + 1) * 60, 
			            getResources().getDisplayMetrics());
			    
			    if (height > maxHeight){
			    	height = maxHeight;
			    }
			    
			    Log.d(TAG, "ble layout target h = "+height);
			    
			    params.height = height;
			    mBleLayout.setLayoutParams(params);
			}
		});

		//ble list
		mBleListView = (ListView)findViewById(R.id.ble_select_list);
		mBleListAdapter = new BleListAdapter();
		mBleListView.setAdapter(mBleListAdapter);
		mBleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				Log.d(TAG, "mBleListView: position "+position+"be click");

				Intent resultIntent = new Intent();
				// The result uses the same ble_name key that the launching Intent used for its own
				// extra.
				resultIntent.putExtra(BLE_NAME_KEY, mBleSNList.get(position));
				setResult(RESULT_OK, resultIntent);

				finish();

			}
		});

		mBleListAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Stores a row's views in its tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder { 
		TextView bleName;
		ImageView bleIcon;
	}
	
	class BleListAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater = null;

		public BleListAdapter(){
			layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}
		@Override
		public int getCount() {
			return mBleSNList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return (position < mBleSNList.size()) ? mBleSNList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;

			// With no recycled view, a new row is inflated and given a holder. Otherwise the
			// recycled row's holder is taken from its tag, and only the text is rebound.
			if (convertView == null){
				view = layoutInflater.inflate(R.layout.activity_main_ble_select_list_item, parent, false);
				viewHolder = new ViewHolder();

				viewHolder.bleName = (TextView)view.findViewById(R.id.ble_select_list_item_name);
				viewHolder.bleIcon = (ImageView)view.findViewById(R.id.ble_select_list_item_icon);

				//save as a tag
				view.setTag(viewHolder);
			}
			else{
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}
			String bleName = mBleSNList.get(position);
			viewHolder.bleName.setText(bleName);
			
			return view;
		}

	}
}
