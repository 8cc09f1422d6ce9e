/*
 * Shows the sign-in screen and decides how the user reaches MainActivity. If a user JSON is cached
 * in TinyDB, the form is skipped after a short spinner. Otherwise an account and password are
 * checked and sent by LoginTask. On success, the returned user data is cached and the main screen
 * opens. RegisterActivity is started for a result so a fresh registration can feed the same
 * LoginTask for automatic sign-in. The Facebook SDK button, the forgot-password screen and a skip
 * link are wired from the same click handler.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.velvovex.thermometer.model.LoginItem;
import com.velvovex.thermometer.util.TinyDB;
import com.velvovex.thermometer.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

public class LoginActivity extends Activity implements View.OnClickListener {

	// debugging
	private final static String TAG = "LoginActivity";

	// Activity request
	private static final int REGISTER_REQ = 1;

	/**
	 * HTTP 200 OK, the only status treated as a usable reply.
	 */
	private static final int HTTP_RESPONSE_CODE_SUCCESS = 200;

	// tiny DB read/write key
	private static final String CUR_USER_KEY = "current_user";	
	/**
	 * This key and the next one name the extras read from RegisterActivity's result Intent in
	 * onActivityResult.
	 */
	private static final String REGISTER_ACCOUNT_KEY = "register_account";
	private static final String REGISTER_PASSWORD_KEY = "register_password";

	// UI
	private EditText inputAccount;
	private EditText inputPassword;

	// others
	private TinyDB mTinyDB;
	/**
	 * One dialog serves both the cached-user delay in onCreate and each LoginTask run.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Written by validation or by postLoginData on the background thread, and read by
	 * onPostExecute when the task returns false.
	 */
	private String errDialogMessage = null;

	// for fb login
	CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mTinyDB = new TinyDB(this);

		// The progress dialog must be initialized before the cached-user check below, which shows
		// it right away.
		setupView();
		initProgressDialog();
		initFbLogin();

		// getCurUser returns null when nothing is cached, in which case the login form simply
		// stays on screen.
		LoginItem.Data curUser = getCurUser();
		if (curUser != null) {
			mProgressDialog.show();
			final Handler handler = new Handler();
			
			// After 500 ms, launchActivity opens MainActivity and finishes this activity, and then
			// the spinner is dismissed.
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchActivity(MainActivity.class);
                    mProgressDialog.dismiss();
                }
            }, 500);

		}
	}

	/**
	 * Finds the two input fields and routes all five clickable views to onClick.
	 */
	private void setupView() {
		//input account
		inputAccount = (EditText) findViewById(R.id.login_input_user_name);

		//input password
		inputPassword = (EditText) findViewById(R.id.login_input_password);

		// login button
		Button loginBtn = (Button) findViewById(R.id.login_login_btn);
		loginBtn.setOnClickListener(this);

		// facebook login button
		Button fbLoginBtn = (Button) findViewById(R.id.login_fb_btn);
		fbLoginBtn.setOnClickListener(this);

		// user register
		TextView register = (TextView) findViewById(R.id.login_user_register);
		register.setOnClickListener(this);

		// forget password
		TextView getPw = (TextView) findViewById(R.id.login_forgot_pw);
		getPw.setOnClickListener(this);

		// skip login
		TextView skip = (TextView) findViewById(R.id.login_skip);
		skip.setOnClickListener(this);
	}

	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.dialog_loading));
		mProgressDialog.setIndeterminate(true);
	}

	/**
	 * The SDK is initialized with the application context before the CallbackManager is created
	 * and registered with the LoginManager singleton. A success result is only logged, while
	 * cancel and error both show the same alert.
	 */
	private void initFbLogin() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d(TAG, "fb login success");
					}

					@Override
					public void onCancel() {
						showAlert();
					}

					@Override
					public void onError(FacebookException exception) {
						showAlert();
					}

					// The "ok" button has a null listener, so tapping it only closes the alert.
					private void showAlert() {
						new AlertDialog.Builder(LoginActivity.this)
								.setTitle("FB login cancel")
								.setMessage("Login fail").setPositiveButton(
										"ok", null).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_login_btn) {
			launchLogin();
		} else if (v.getId() == R.id.login_fb_btn) {
			// Asks for the public_profile read permission only.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
		} else if (v.getId() == R.id.login_user_register) {
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			// Started for a result with REGISTER_REQ so onActivityResult can recognize the reply.
			startActivityForResult(intent, REGISTER_REQ);
		} else if (v.getId() == R.id.login_forgot_pw) {
			// launchActivity does not finish this screen for GetPwActivity, so going back returns
			// here.
			launchActivity(GetPwActivity.class);
		} else if (v.getId() == R.id.login_skip) {
			launchActivity(MainActivity.class);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only REGISTER_REQ is handled, and any other request code falls through with no action.
		switch (requestCode) {
		case REGISTER_REQ:
			if (resultCode == RESULT_OK) {
				//make sure register success and back from RegisterActivity
				Log.d(TAG, "onActivityResult: register success");

				//get register account and password 
				String account = data.getStringExtra(REGISTER_ACCOUNT_KEY);
				String password = data.getStringExtra(REGISTER_PASSWORD_KEY);

				// Both extras must be present. If either is missing, the user stays on the login
				// form with no request sent.
				if ((account != null) && (password != null)){
					//launch LoginTask for auto login
					new LoginTask().execute(account, password);
				}
			}
			break;
		}
	}

	/**
	 * Shows the spinner, posts the credentials in the background, then either shows
	 * errDialogMessage or toasts success and opens MainActivity.
	 */
	private class LoginTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the account and params[1] the password, matching both callers of
			// execute.
			return postLoginData(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();

			if (!result) {
				Util.showErrorDialog(LoginActivity.this, errDialogMessage);
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_login_success),
						Toast.LENGTH_LONG).show();
				launchActivity(MainActivity.class);
			}
		}

		/**
		 * Returns true only for a 200 status with a body that parses to a LoginItem whose success
		 * flag is set. In that case the user data is also cached through saveCurUser, on the
		 * background thread.
		 */
		public boolean postLoginData(String userName, String password) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(getString(R.string.server_url));

			boolean isLoginSuccess = false;

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd",
						"TServerHandler.UserLogin"));
				// The account travels as loginid, the same field name GetPwActivity uses for the
				// account.
				nameValuePairs.add(new BasicNameValuePair("loginid", userName));
				nameValuePairs.add(new BasicNameValuePair("password", password));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);

				Log.d(TAG,
						"response status code: "
								+ response.getStatusLine().getStatusCode());

				// Any non-200 status is reported with the same network-failure message.
				if (response.getStatusLine().getStatusCode() == HTTP_RESPONSE_CODE_SUCCESS) {
					// Pull content stream from response
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						String jsonString = EntityUtils.toString(entity);
						Log.d(TAG, "LoginTask: server response " + jsonString);

						// Convert a JSON data to java object
						Gson gson = new Gson();
						LoginItem loginData = gson.fromJson(jsonString,
								LoginItem.class);

						// an empty body parses to null
						boolean success = loginData != null && loginData.getSuccess();
						if (success) {
							Log.d(TAG, "LoginTask: success >>true");
							isLoginSuccess = true;
							// The cached data lets the next onCreate skip the form and go straight
							// to MainActivity.
							LoginItem.Data curUser = loginData.getData();

							// save current user as cache
							saveCurUser(curUser);
						} else {
							// When the body parsed, the server's own message is shown.
							errDialogMessage = loginData == null ? "empty http post response" : loginData.getMessage();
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
				// Shuts down the per-call client whether the request succeeded, failed or threw.
				httpclient.getConnectionManager().shutdown();
			}

			return isLoginSuccess;
		}

	}

	/**
	 * Validates the account first, then the password, and shows only the first missing field's
	 * message. The request starts only when both are non-empty.
	 */
	private void launchLogin() {
		//Get user account
		String account = inputAccount.getText().toString();

		//get password
		String password = inputPassword.getText().toString();

		if ((account != null) && (!account.isEmpty())){
			if ((password != null) && !(password.isEmpty())){
				//send login data to server via LoginTask
				new LoginTask().execute(account, password);
			}
			else{
				errDialogMessage = getString(R.string.dialog_enter_pw);
				Util.showErrorDialog(this, errDialogMessage);
			}
		}
		else{
			errDialogMessage = getString(R.string.dialog_enter_account);
			Util.showErrorDialog(this, errDialogMessage);
		}
	}

	/**
	 * Only MainActivity finishes this screen, so going back from the main screen does not return
	 * to login. Other targets keep it on the back stack.
	 */
	private void launchActivity(Class<?> cls) {
		Intent intent = new Intent(LoginActivity.this, cls);
		startActivity(intent);

		if (cls.equals(MainActivity.class)) {
			finish();
		}
	}

	/**
	 * Serializes the user with Gson and overwrites any earlier entry under CUR_USER_KEY.
	 */
	private void saveCurUser(LoginItem.Data curUser) {
		// Convert java object to JSON format and
		// save as string
		Gson gson = new Gson();

		String json = gson.toJson(curUser);
		mTinyDB.putString(CUR_USER_KEY, json);
	}

	/**
	 * Returns null when the stored string is null or empty. Otherwise it rebuilds the user object
	 * from the cached JSON.
	 */
	private LoginItem.Data getCurUser() {
		LoginItem.Data data;
		String jsonString = mTinyDB.getString(CUR_USER_KEY);

		if ((jsonString != null) && (!jsonString.isEmpty())) {
			// Convert a JSON data to java object
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();

			data = gson.fromJson(jsonString, LoginItem.Data.class);
		} else {
			data = null;
		}

		return data;
	}

}
