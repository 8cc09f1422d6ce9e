/*
 * Collects account, password, name and phone on a sign-up screen and posts them as a form to the
 * server named by R.string.server_url. The ok button runs launchRegister, which stops at the first
 * empty field with an error dialog and otherwise starts RegisterTask with the four values in that
 * order. The task shows the spinner and posts on a worker thread. Back on the UI thread it either
 * returns the account and password to the caller as the activity result or shows the error text
 * that postRegisterData left in errDialogMessage.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velvovex.thermometer.util.TinyDB;
import com.velvovex.thermometer.util.Util;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

public class RegisterActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "RegisterActivity";
    private final static String CUR_USER_KEY = "current_user";
    private final static String REGISTER_ACCOUNT_KEY = "register_account";
    private final static String REGISTER_PASSWORD_KEY = "register_password";

	/**
	 * Built once in onCreate and shared with RegisterTask, which shows it before the request and
	 * dismisses it afterwards.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Holds the text for the next error dialog; postRegisterData writes it on the worker thread
	 * and onPostExecute reads it when the result is false.
	 */
	private String errDialogMessage = null;

	private EditText mAccount;
	private EditText mPassword;
	private EditText mUserName;
	private EditText mPhone;

	private TinyDB mTinyDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTinyDB = new TinyDB(this);

        // Android requires the custom title feature to be requested before setContentView
        // (requesting it later throws), and setFeatureInt can only place the title layout after
        // the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.register_title);
	    
	    TextView prevBtn = (TextView) findViewById(R.id.register_prev_btn);
	    prevBtn.setOnClickListener(RegisterActivity.this);

	    TextView okBtn = (TextView) findViewById(R.id.register_ok_btn);
	    okBtn.setOnClickListener(this);
	    
	    mAccount = (EditText) findViewById(R.id.register_account);
	    mPassword = (EditText) findViewById(R.id.register_password);
	    mUserName = (EditText) findViewById(R.id.register_username);
	    mPhone = (EditText) findViewById(R.id.register_phone);
	    
	    initProgressDialog();
	}

    private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    mProgressDialog.setMessage(getString(R.string.dialog_loading));
	    mProgressDialog.setIndeterminate(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.register_prev_btn) {
			finish();
		} else if (v.getId() == R.id.register_ok_btn) {
			launchRegister();
		}
	}
	
	/**
	 * Checks the fields in the order account, password, name, phone, so with both password and
	 * phone empty only the password prompt appears. Nothing is sent until all four are non-empty,
	 * and whitespace-only input counts as filled because isEmpty only tests length.
	 */
	private void launchRegister() {
		String account = mAccount.getText().toString();
	    String pw = mPassword.getText().toString();
	    String name = mUserName.getText().toString();
	    String phone = mPhone.getText().toString();
	    
	    if (account == null || account.isEmpty()) {
	    	errDialogMessage = getString(R.string.dialog_enter_account);
	    	Util.showErrorDialog(this, errDialogMessage);
	    	
	    } else if (pw == null || pw.isEmpty()) {
	    	errDialogMessage = getString(R.string.dialog_enter_pw);
	    	Util.showErrorDialog(this, errDialogMessage);
	    	
	    } else if (name == null || name.isEmpty()) {
	    	errDialogMessage = getString(R.string.dialog_enter_name);
	    	Util.showErrorDialog(this, errDialogMessage);
	    	
	    } else if (phone == null || phone.isEmpty()) {
	    	errDialogMessage = getString(R.string.dialog_enter_phone);
	    	Util.showErrorDialog(this, errDialogMessage);
	    	
	    } else {
	    	// The order of these arguments must match params[0] to params[3] in doInBackground.
	    	new RegisterTask().execute(account, pw, name, phone);
	    }
	}
	
	private class RegisterTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Set by postRegisterData so that onPostExecute can hand the account and password back to
		 * the calling activity.
		 */
		String mRegisterAccount;
		String mRegisterPassword;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread, where the blocking HTTP call has to happen; the returned
			// boolean is delivered to onPostExecute on the UI thread.
			return postRegisterData(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// Dismissed before either outcome so the spinner does not stay over the success toast
			// or the error dialog.
			mProgressDialog.dismiss();
			
			if (result) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_register_success), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra(REGISTER_ACCOUNT_KEY, mRegisterAccount);
				intent.putExtra(REGISTER_PASSWORD_KEY, mRegisterPassword);
				// A caller that started this screen for a result receives RESULT_OK with the new
				// credentials under the two register keys, and then this screen closes.
				RegisterActivity.this.setResult(RESULT_OK, intent);
				finish();

			} else {
				Util.showErrorDialog(RegisterActivity.this, errDialogMessage);
			}
		}
		
		/**
		 * Returns true only for HTTP 200 with a JSON object whose success value is the string
		 * "true". Other paths fall through to the final return false, setting errDialogMessage
		 * where they have a reason: the server's message, a fixed text, or the exception's
		 * toString.
		 */
		private boolean postRegisterData(String account, String pw, String name, String phone) {
			
			mRegisterAccount = account;
			mRegisterPassword = pw;
			
			HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(getString(R.string.server_url));
	        
		    try {
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("cmd", "TServerHandler.RegUser"));
		        nameValuePairs.add(new BasicNameValuePair("loginid", account));
		        nameValuePairs.add(new BasicNameValuePair("password", pw));
		        nameValuePairs.add(new BasicNameValuePair("username", name));
		        nameValuePairs.add(new BasicNameValuePair("mobile", phone));
		        // The body is sent form-urlencoded with UTF-8, so non-ASCII names and passwords
		        // keep their characters.
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		        HttpResponse response = httpclient.execute(httppost);
		        Log.d(TAG, "response status code: " + response.getStatusLine().getStatusCode());
		        // Any status other than 200, for example 404 or 500, is reported as a network
		        // failure without reading the body.
		        if (response.getStatusLine().getStatusCode() == 200) {
		        	HttpEntity entity = response.getEntity();
		        	
		        	if (entity != null) {
		        		// parse the json
		        		String jsonString = EntityUtils.toString(entity);
		        		Log.d(TAG, "RegisterTask: server response " + jsonString);
		        		        		
		        		Gson gson = new Gson();
		        		// A TypeToken keeps the Map<String,String> type arguments that erasure
		        		// would drop, so Gson builds a string-to-string map.
		        		Type stringStringMap = new TypeToken<Map<String,String>>(){}.getType();
		        		Map<String,String> map = gson.fromJson(jsonString, stringStringMap);
		        		// an empty body parses to null
		        		if (map == null) {
		        			errDialogMessage = "empty http post response";
		        			return false;
		        		}
		        		
		        		// FOR DEBUG
		        		for (Map.Entry<String, String> entry : map.entrySet()) {
		        			Log.d(TAG, entry.getKey() + "/" + entry.getValue());
		        		}
		        		
		        		// A body such as {"success":"true"} returns true, while
		        		// {"success":"false","message":"taken"} leaves "taken" for the error
		        		// dialog.
		        		if (map.containsKey("success") && map.get("success").equals("true")) {
		        			return true;
	        				
	        			} else {
	        				if (map.containsKey("message")) {
	        					errDialogMessage = map.get("message");
	        				}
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
		    } catch (JsonParseException e) {
		    	errDialogMessage = e.toString();
		    	e.printStackTrace();
		    } finally {
		    	// Runs on every exit, including the early returns inside try, so each call's
		    	// client releases its connections.
		    	httpclient.getConnectionManager().shutdown();
		    }
		    
			return false;
		}
	}
}
