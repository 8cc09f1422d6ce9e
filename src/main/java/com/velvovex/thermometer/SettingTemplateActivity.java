/*
 * Lets the user pick one of up to seven measurement-scenario templates and, once the user
 * confirms, replaces the stored situation list with that template's situations. onCreate fills the
 * slot views from a built-in category JSON, checks the saved choice and hides unused slots. A
 * click on a slot records its index in mSelectedTemplate and opens a confirm dialog. That dialog
 * parses the matching entry of templateString, writes it through TinyDB and finishes with
 * RESULT_OK. Two AsyncTasks run the same flow against a server: one posts for the category list
 * and redraws the slots, the other posts for a category's situations, saves them and downloads
 * each situation image. The tasks share mProgressDialog and errDialogMessage with the activity, so
 * initProgressDialog must run before either task starts.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velvovex.thermometer.model.SituationItem;
import com.velvovex.thermometer.model.TemplateItem;
import com.velvovex.thermometer.util.TinyDB;
import com.velvovex.thermometer.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The activity is its own click listener; the back button and every slot layout route to onClick.
 */
public class SettingTemplateActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SettingTemplateActivity";
	/**
	 * Categories currently shown, with index i matching slot i; set in onCreate from the built-in
	 * JSON and replaced by GetTemplateTask when the server reports success.
	 */
	ArrayList<TemplateItem.Data> mTemplateList;
	
	/**
	 * Key under which the chosen slot index is saved; it is read with a default of 0, so before
	 * any choice the first slot is checked.
	 */
	private static final String TEMPLATE_IDX_KEY = "template_idx";
	/**
	 * Key of the situation list, stored as one Gson JSON array of SituationItem.Data.
	 */
	private static final String SITUATION_LIST_KEY = "situation_list";
	private static final String DEFAULT_PATH = "/PowerfulThermometer/";
	/**
	 * Folder passed to TinyDB.putImage for situation images, giving files such as
	 * /PowerfulThermometer/situation/Coffee.png.
	 */
	private static final String SITUATION_PATH = DEFAULT_PATH + "situation/";
	
	private TinyDB mTinyDB;

	/**
	 * The four id arrays are parallel: position i in each names a view of slot i, so all four must
	 * keep the same length and order.
	 */
	private int[] layoutIds = { R.id.setting_template_1,
								R.id.setting_template_2,
								R.id.setting_template_3,
								R.id.setting_template_4,
								R.id.setting_template_5,
								R.id.setting_template_6,
								R.id.setting_template_7 };
	private int[] nameIds = { R.id.setting_template_1_name,
							  R.id.setting_template_2_name,
							  R.id.setting_template_3_name,
							  R.id.setting_template_4_name,
							  R.id.setting_template_5_name,
							  R.id.setting_template_6_name,
							  R.id.setting_template_7_name };
	private int[] includeIds = { R.id.setting_template_1_include,
								 R.id.setting_template_2_include,
								 R.id.setting_template_3_include,
								 R.id.setting_template_4_include,
								 R.id.setting_template_5_include,
								 R.id.setting_template_6_include,
								 R.id.setting_template_7_include };
	private int[] cbIds = { R.id.setting_template_1_cb,
							R.id.setting_template_2_cb,
							R.id.setting_template_3_cb,
							R.id.setting_template_4_cb,
							R.id.setting_template_5_cb,
							R.id.setting_template_6_cb,
							R.id.setting_template_7_cb };
	/**
	 * View arrays are sized from the id arrays and filled in onCreate at the same index as their
	 * ids.
	 */
	private LinearLayout[] templateLayouts = new LinearLayout[layoutIds.length];
	private TextView[] templateNameTexts = new TextView[nameIds.length];
	private TextView[] templateIncludeTexts = new TextView[includeIds.length];
	private CheckBox[] templateCbs = new CheckBox[cbIds.length];
	
	/**
	 * Slot index last clicked; read by the confirm dialog and by GetSituationTask to pick the
	 * template and the checkbox to mark.
	 */
	private int mSelectedTemplate = 0;
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Last failure text written by the background work and shown by onPostExecute when a task
	 * returns false.
	 */
	private String errDialogMessage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTinyDB = new TinyDB(this);

		//使用自訂標題
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// The custom title feature is requested before setContentView, as the framework requires,
		// and its layout is set only afterwards.
		setContentView(R.layout.activity_setting_template);
		
		//設定標題布局
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_template_title);
		TextView prevBtn = (TextView)findViewById(R.id.setting_template_prev_btn);
		prevBtn.setOnClickListener(this);
		
		// Slots start unclickable and are enabled only for indexes that receive a category, so
		// clicks on empty slots never reach onClick. Checkboxes are never clickable; they only
		// display the saved choice.
		for(int i = 0; i < layoutIds.length; i++) {
			templateLayouts[i] = (LinearLayout) findViewById(layoutIds[i]);
			templateLayouts[i].setOnClickListener(this);
			templateLayouts[i].setClickable(false);
			templateNameTexts[i] = (TextView) findViewById(nameIds[i]);
			templateIncludeTexts[i] = (TextView) findViewById(includeIds[i]);
			templateCbs[i] = (CheckBox) findViewById(cbIds[i]);
			templateCbs[i].setClickable(false);
		}
		
		//for init template
		String templateString = "{\"success\":true,\"message\":\"获取数据成功\",\"data\":[{\"CategoryID\":1,\"CategoryName\":\"嬰兒\",\"Description\":\"包含泡牛奶、浴缸、被窩溫等溫度測量情景\"},{\"CategoryID\":2,\"CategoryName\":\"居家\",\"Description\":\"包含咖啡、茶、室溫、魚缸等溫度測量情景\"},{\"CategoryID\":3,\"CategoryName\":\"寵物\",\"Description\":\"包含外出遛狗、狗狗在家溫度等測量情景\"},{\"CategoryID\":4,\"CategoryName\":\"Baby care\",\"Description\":\"Temperature measurements of Baby shower,Baby bottle,blanket,etc.,\"},{\"CategoryID\":5,\"CategoryName\":\"Living care\",\"Description\":\"Temperature measurements of Coffee,fishbowl,icebox,car temp.,etc.,\"},{\"CategoryID\":6,\"CategoryName\":\"Pet care\",\"Description\":\"Temperature measurements of walking the dog,at home,etc.,\"}]}";
		// The local templateString here shadows the static array of the same name; it holds the
		// category list in the same shape the server returns for GetCategoryList.
		Gson gson = new Gson();
		TemplateItem templateData = gson.fromJson(templateString, TemplateItem.class);
		mTemplateList = templateData.getDataList();
		// The list must hold at most seven entries, one per slot; with the six built-in
		// categories, slots 0 to 5 are filled.
		for(int i = 0; i < mTemplateList.size(); i++) {
			TemplateItem.Data template = mTemplateList.get(i);
			
			templateNameTexts[i].setTextColor(Color.BLACK);
			Log.d(TAG, "CategoryName = " + template.CategoryName);
			Log.d(TAG, "Description = " + template.Description);
			templateNameTexts[i].setText(template.CategoryName);
			templateIncludeTexts[i].setText(template.Description);
			templateLayouts[i].setClickable(true);
		}
		
		// The saved index selects a checkbox directly, so it must lie within 0 to 6.
		int templateIdx = mTinyDB.getInt(TEMPLATE_IDX_KEY, 0);
		templateCbs[templateIdx].setChecked(true);
		
		// Unused slots are made INVISIBLE rather than GONE, so they keep their space in the
		// layout; with six categories only slot 6 is hidden.
		for(int i = mTemplateList.size(); i < templateLayouts.length; i++) {
			templateLayouts[i].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds the spinner dialog that both tasks show in onPreExecute and dismiss in onPostExecute;
	 * it must run before either task executes, or show() is called on null.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.dialog_loading));
		mProgressDialog.setIndeterminate(true);
	}
	
    
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.setting_template_prev_btn:
				finish();
				break;
			default:
				// Matches the clicked view's id to a slot; for example, a click on
				// setting_template_3 sets mSelectedTemplate to 2 before the dialog opens.
				for(int i = 0; i < layoutIds.length; i++) {
					if(v.getId() == layoutIds[i]) {
						Log.d(TAG, "template " + i + "clicked");
						mSelectedTemplate = i;
						showChgTemplateDialog(this);
						break;
					}
				}
				break;
		}
	}
	
	/**
	 * Asks for confirmation; only the positive button changes anything, while the negative one
	 * just closes the dialog.
	 */
	private void showChgTemplateDialog(Context context) {
		new AlertDialog.Builder(context)
			.setTitle(getString(R.string.dialog_chg_template_title))
			.setMessage(getString(R.string.dialog_chg_template_msg))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The index is saved first, so the next onCreate checks this slot.
					mTinyDB.putInt(TEMPLATE_IDX_KEY, mSelectedTemplate);
					
					// Clearing and then saving replaces the whole list. mSelectedTemplate indexes
					// the six-entry static array, so slot 0 loads the first entry and slot 5 the
					// last.
					clearSituationList();
					String jsonString = templateString[mSelectedTemplate];
					Gson gson = new Gson();
					SituationItem situationData = gson.fromJson(jsonString, SituationItem.class);
					ArrayList<SituationItem.Data> situationList = situationData.getDataList();
					
					saveSituationList(situationList);
					
					// RESULT_OK tells the calling activity that the situation list changed.
					setResult(Activity.RESULT_OK);
					finish();
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
	private void clearSituationList() {
		mTinyDB.remove(SITUATION_LIST_KEY);
	}
	
	/**
	 * Serialises the whole list into one JSON string, so a single TinyDB string entry holds it.
	 */
	private void saveSituationList(ArrayList<SituationItem.Data> situationList) {
		Gson gson = new Gson();
		String json = gson.toJson(situationList);
		mTinyDB.putString(SITUATION_LIST_KEY, json);
	}
	
	/**
	 * Accepts a name only if it is non-null, non-empty and has no forward slash, backslash or NUL,
	 * so that name plus .png names a file directly inside SITUATION_PATH rather than a path with
	 * folders; null and the empty string return false.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}
	
	/**
	 * Downloads and decodes an image. It returns null on any IOException, including
	 * MalformedURLException when src has no protocol (as with situation_22.png). It also returns
	 * null when BitmapFactory cannot decode the stream.
	 */
	private Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        return BitmapFactory.decodeStream(input);
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Fetches the category list off the UI thread and redraws the slots from it; a true result
	 * means mTemplateList was replaced.
	 */
	private class GetTemplateTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.show();
        }
		
		@Override
		protected Boolean doInBackground(String... params) {
			return getTemplate();
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
            // Dismiss is done before either branch, so the spinner is gone whether the fetch
            // succeeded or failed.
            mProgressDialog.dismiss();
            
            if(result) {
            	Log.d(TAG, "get templates!!");
            	
            	// Repeats the slot setup from onCreate using the server list, so the same
            	// seven-entry limit applies.
            	for(int i = 0; i < mTemplateList.size(); i++) {
        			TemplateItem.Data template = mTemplateList.get(i);
        			
        			templateNameTexts[i].setTextColor(Color.BLACK);
        			Log.d(TAG, "CategoryName = " + template.CategoryName);
        			Log.d(TAG, "Description = " + template.Description);
        			templateNameTexts[i].setText(template.CategoryName);
        			templateIncludeTexts[i].setText(template.Description);
        			
        			templateLayouts[i].setClickable(true);
        		}
            	int templateIdx = mTinyDB.getInt(TEMPLATE_IDX_KEY, 0);
            	templateCbs[templateIdx].setChecked(true);
            	for(int i = mTemplateList.size(); i < templateLayouts.length; i++) {
            		templateLayouts[i].setVisibility(View.INVISIBLE);
            	}
            } else {
            	Util.showErrorDialog(SettingTemplateActivity.this, errDialogMessage);
            	Log.d(TAG, "get templates fail: " + errDialogMessage);
            }
		}
		
		/**
		 * Posts the form field cmd=TServerHandler.GetCategoryList, UTF-8 encoded, to server_url.
		 * It returns true only when the status is 200, a body exists and its success flag is true.
		 * Every other path writes errDialogMessage and falls through to return false.
		 */
		public boolean getTemplate() {
			HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(getString(R.string.server_url));
	        try {
	        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("cmd", "TServerHandler.GetCategoryList"));
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs , "UTF-8"));
	            HttpResponse response = httpclient.execute(httppost);
	            
	            Log.d(TAG, "response status code: " + response.getStatusLine().getStatusCode());
	            if(response.getStatusLine().getStatusCode() == 200) {
	            	HttpEntity entity = response.getEntity();
	            	if (entity != null) {
	            		String jsonString = EntityUtils.toString(entity);
	        	        Log.d(TAG, "GetTemplateTask: server response " + jsonString );           
						
	        	        Gson gson = new Gson();
						TemplateItem templateData = gson.fromJson(jsonString, TemplateItem.class);
						boolean success = templateData.getSuccess();
						
						if(success) {
							Log.d(TAG, "GetTemplateTask: success");
							
							// Assigned on the background thread and read in onPostExecute, which
							// AsyncTask runs on the UI thread after doInBackground returns.
							mTemplateList = templateData.getDataList();
							
							return true;
						} else {
							errDialogMessage = templateData.getMessage();
						}
	            	} else {
	            		errDialogMessage = "empty http post response";
	            	}
	            } else {
	            	errDialogMessage = "connect to server fail, please check the network connection";
	            }
	        } catch (ClientProtocolException e) {
	        	errDialogMessage = e.toString();
	            e.printStackTrace();
	        } catch (IOException e) {
	        	errDialogMessage = e.toString();
	            e.printStackTrace();
	        }
	        
	        return false;
		}
	}
	
	/**
	 * Fetches one category's situations, stores them and caches their images; on success it marks
	 * the chosen slot and finishes with RESULT_OK.
	 */
	private class GetSituationTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.show();
        }
		
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the category id; it must be non-null because getSituation calls equals
			// on it.
			return getSituation(params[0]);
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            
            if(result) {
            	Log.d(TAG, "get new situations!!");
            	Toast.makeText(getApplicationContext(), getString(R.string.toast_chg_template_success), Toast.LENGTH_SHORT).show();
            	
            	// Every box is unchecked, then only the box at mSelectedTemplate is checked, so
            	// exactly one shows as chosen.
            	for(int i = 0; i < templateCbs.length; i++) {
        			templateCbs[i].setChecked(false);
        		}
            	templateCbs[mSelectedTemplate].setChecked(true);
            	setResult(Activity.RESULT_OK);
            	finish();
            } else {
            	Util.showErrorDialog(SettingTemplateActivity.this, errDialogMessage);
            	Log.d(TAG, "get situations fail: " + errDialogMessage);
            }
		}
		
		/**
		 * Uses the same request and error handling as getTemplate but with
		 * cmd=TServerHandler.GetSituationName; an empty id leaves out the categoryid field
		 * entirely.
		 */
		public boolean getSituation(String categoryid) {
			HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(getString(R.string.server_url));
	        try {
	        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("cmd", "TServerHandler.GetSituationName"));
	            if(!categoryid.equals(""))
	            	nameValuePairs.add(new BasicNameValuePair("categoryid", categoryid));
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs , "UTF-8"));
	            HttpResponse response = httpclient.execute(httppost);
	            
	            Log.d(TAG, "response status code: " + response.getStatusLine().getStatusCode());
	            if(response.getStatusLine().getStatusCode() == 200) {
	            	HttpEntity entity = response.getEntity();
	            	if (entity != null) {
	            		String jsonString = EntityUtils.toString(entity);
	        	        Log.d(TAG, "GetSituationTask: server response " + jsonString );           
						
	        	        Gson gson = new Gson();
						SituationItem situationData = gson.fromJson(jsonString, SituationItem.class);
						boolean success = situationData.getSuccess();
						
						if(success) {
							Log.d(TAG, "GetSituationTask: success >> start get situation pic...");
							
							// The list is replaced before any image is fetched, so it stays saved
							// even if every download fails.
							clearSituationList();
							
							ArrayList<SituationItem.Data> situationList = situationData.getDataList();
							
							saveSituationList(situationList);
							
							// Invalid names and failed downloads are logged and skipped. The
							// method still returns true, and errDialogMessage keeps only the last
							// such failure, which onPostExecute does not show on success.
							for(SituationItem.Data situation : situationList) {
								if(!isPlainFileName(situation.SituationName)) {
									errDialogMessage = "invalid situation name: " + situation.SituationName;
									Log.e(TAG, errDialogMessage);
									continue;
								}
					        	Bitmap situationImg = getBitmapFromURL(situation.ImgSrc);
								if(situationImg != null) {
									Log.e(TAG, "save situation img to: " + SITUATION_PATH + situation.SituationName + ".png");
									// The file is stored as SITUATION_PATH plus the name and .png;
									// for example, Coffee becomes
									// /PowerfulThermometer/situation/Coffee.png.
									mTinyDB.putImage(SITUATION_PATH, situation.SituationName + ".png", situationImg);
								} else {
									errDialogMessage = "get situation image fail, path: " + situation.ImgSrc;
									Log.e(TAG, errDialogMessage);
								}
				        	}
							
							return true;
						} else {
							errDialogMessage = situationData.getMessage();
						}
	            	} else {
	            		errDialogMessage = "empty http post response";
	            	}
	            } else {
	            	errDialogMessage = "connect to server fail, please check the network connection";
	            }
	        } catch (ClientProtocolException e) {
	        	errDialogMessage = e.toString();
	            e.printStackTrace();
	        } catch (IOException e) {
	        	errDialogMessage = e.toString();
	            e.printStackTrace();
	        }
	        
	        return false;
		}
	}
	/**
	 * Situation lists for each template, in the same order as the built-in categories in onCreate:
	 * entry i is loaded when slot i is confirmed, so the array needs one entry per clickable slot.
	 * Each entry has the shape GetSituationName returns, with ImgSrc as a bare file name.
	 */
	public static final String[] templateString = new String[]{
		//嬰兒
		"{\"success\":true,\"message\":\"获取数据成功\",\"data\":[{\"SituationName\":\"被窩溫度\",\"TemperatureTop\":50.0,\"TemperatureBottom\":30.0,\"ImgSrc\":\"situation_24.png\",\"OrderNo\":4},{\"SituationName\":\"冬天洗澡\",\"TemperatureTop\":45.0,\"TemperatureBottom\":35.0,\"ImgSrc\":\"situation_23.png\",\"OrderNo\":3},{\"SituationName\":\"奶瓶溫度\",\"TemperatureTop\":55.0,\"TemperatureBottom\":35.0,\"ImgSrc\":\"situation_22.png\",\"OrderNo\":10},{\"SituationName\":\"夏天洗澡\",\"TemperatureTop\":55.0,\"TemperatureBottom\":35.0,\"ImgSrc\":\"situation_36.png\",\"OrderNo\":11},{\"SituationName\":\"嬰兒車溫度\",\"TemperatureTop\":55.0,\"TemperatureBottom\":35.0,\"ImgSrc\":\"situation_33.png\",\"OrderNo\":1}]}",
		//居家
		"{\"success\":true,\"message\":\"获取数据成功\",\"data\":[{\"SituationName\":\"冰箱溫度\",\"TemperatureTop\":20.0,\"TemperatureBottom\":10.0,\"ImgSrc\":\"situation_35.png\",\"OrderNo\":13},{\"SituationName\":\"咖啡\",\"TemperatureTop\":99.0,\"TemperatureBottom\":80.0,\"ImgSrc\":\"situation_26.png\",\"OrderNo\":6},{\"SituationName\":\"泡茶\",\"TemperatureTop\":99.0,\"TemperatureBottom\":80.0,\"ImgSrc\":\"situation_25.png\",\"OrderNo\":5},{\"SituationName\":\"室內溫度\",\"TemperatureTop\":30.0,\"TemperatureBottom\":20.0,\"ImgSrc\":\"situation_29.png\",\"OrderNo\":2},{\"SituationName\":\"室外溫度\",\"TemperatureTop\":30.0,\"TemperatureBottom\":20.0,\"ImgSrc\":\"situation_34.png\",\"OrderNo\":12},{\"SituationName\":\"魚缸溫度\",\"TemperatureTop\":28.0,\"TemperatureBottom\":22.0,\"ImgSrc\":\"situation_27.png\",\"OrderNo\":7}]}",
		//寵物
		"{\"success\":true,\"message\":\"获取数据成功\",\"data\":[{\"SituationName\":\"出門散步\",\"TemperatureTop\":38.0,\"TemperatureBottom\":16.0,\"ImgSrc\":\"situation_30.png\",\"OrderNo\":8},{\"SituationName\":\"在家汪汪\",\"TemperatureTop\":35.0,\"TemperatureBottom\":18.0,\"ImgSrc\":\"situation_31.png\",\"OrderNo\":9}]}",
		//Baby care
		"{\"success\":true,\"message\":\"获取数据成功\",\"data\":[{\"SituationName\":\"Baby bottle\",\"TemperatureTop\":55.0,\"TemperatureBottom\":35.0,\"ImgSrc\":\"situation_22.png\",\"OrderNo\":18},{\"SituationName\":\"Baby car\",\"TemperatureTop\":55.0,\"TemperatureBottom\":35.0,\"ImgSrc\":\"situation_33.png\",\"OrderNo\":23},{\"SituationName\":\"Blanket\",\"TemperatureTop\":50.0,\"TemperatureBottom\":30.0,\"ImgSrc\":\"situation_24.png\",\"OrderNo\":13},{\"SituationName\":\"Shower(summer)\",\"TemperatureTop\":55.0,\"TemperatureBottom\":35.0,\"ImgSrc\":\"situation_36.png\",\"OrderNo\":22},{\"SituationName\":\"Shower(winter)\",\"TemperatureTop\":45.0,\"TemperatureBottom\":35.0,\"ImgSrc\":\"situation_23.png\",\"OrderNo\":16}]}",
		//Living care
		"{\"success\":true,\"message\":\"获取数据成功\",\"data\":[{\"SituationName\":\"Coffee\",\"TemperatureTop\":99.0,\"TemperatureBottom\":80.0,\"ImgSrc\":\"situation_26.png\",\"OrderNo\":17},{\"SituationName\":\"Fishbowl\",\"TemperatureTop\":28.0,\"TemperatureBottom\":22.0,\"ImgSrc\":\"situation_27.png\",\"OrderNo\":24},{\"SituationName\":\"Icebox\",\"TemperatureTop\":20.0,\"TemperatureBottom\":10.0,\"ImgSrc\":\"situation_35.png\",\"OrderNo\":14},{\"SituationName\":\"Indoor\",\"TemperatureTop\":30.0,\"TemperatureBottom\":20.0,\"ImgSrc\":\"situation_29.png\",\"OrderNo\":20},{\"SituationName\":\"Outdoor\",\"TemperatureTop\":30.0,\"TemperatureBottom\":20.0,\"ImgSrc\":\"situation_34.png\",\"OrderNo\":21},{\"SituationName\":\"Tea\",\"TemperatureTop\":99.0,\"TemperatureBottom\":80.0,\"ImgSrc\":\"situation_25.png\",\"OrderNo\":19}]}",
		//Pet care
		"{\"success\":true,\"message\":\"获取数据成功\",\"data\":[{\"SituationName\":\"At home\",\"TemperatureTop\":35.0,\"TemperatureBottom\":18.0,\"ImgSrc\":\"situation_31.png\",\"OrderNo\":25},{\"SituationName\":\"Walking the dog\",\"TemperatureTop\":38.0,\"TemperatureBottom\":16.0,\"ImgSrc\":\"situation_30.png\",\"OrderNo\":15}]}"
	};
}
