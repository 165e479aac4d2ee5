/*
 * Receives WeChat SDK callbacks for this app: onCreate registers the API and passes the launching
 * intent to handleIntent, which reports the result through onResp. A successful auth response
 * broadcasts its authorization code inside the app's own package. A share response either shows a
 * toast and finishes, or, when the "weixin_success" preferences hold "urlTypes", posts the stored
 * share details to a server on a background task that toasts and finishes when it is done. The
 * sharedPreferences field is set in shareResp before that task starts and is read by the task.
 */
package com.quatetix.grow.android.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.widget.MyTopToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String LOG_TAG = "WXEntryActivity";
	private static final int WHAT = 1;
	private IWXAPI api;
	private Context context;
	protected EventBus eventBus = EventBus.getDefault();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The API is registered before handleIntent parses the launch intent and calls back onReq
		// or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		// Kept for WeiXinEndTask, which needs a Context to build the share URL and to show its
		// toast.
		context = this;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		DebugUtils.d(LOG_TAG, "resp.errCode==" + resp.errCode);
		// 1: auth response, 2: message-to-WeChat (share) response
		if (resp.getType() == 1) {
			authResp(resp);
		} else if (resp.getType() == 2) {
			shareResp(resp);
		}
	}

	/**
	 * Handles the result of a WeChat auth request.
	 */
	private void authResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Bundle data = new Bundle();
			// Copies the generic response into a Bundle and rebuilds it as SendAuth.Resp, which
			// exposes the authorization code.
			resp.toBundle(data);
			SendAuth.Resp sp = new SendAuth.Resp(data);
			String code = sp.code;
			DebugUtils.d(LOG_TAG, "=======code====" + code);

			// setPackage limits the broadcast to this app, so only its own receivers for the
			// bindwx action get the code, with wxLogin marking where it came from.
			Intent intent = new Intent("com.quatetix.grow.android.activity.login.bindwx");
			intent.setPackage(getPackageName());
			intent.putExtra("wxLogin", "wxLogin");
			intent.putExtra("code", code);
			sendBroadcast(intent);
			break;

		default:
			MyTopToast.makeText(getApplicationContext(),
					getString(R.string.authorize_failed), 0);
			break;
		}
		// Runs after both success and failure, so the activity never stays open once the auth
		// result has been handled.
		finish();
	}

	/**
	 * Handles the result of sharing a message to WeChat.
	 */
	private void shareResp(BaseResp resp) {
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.share_success;
			// Stored in the field rather than a local because WeiXinEndTask reads it on its
			// background thread.
			sharedPreferences = getSharedPreferences("weixin_success",
					MODE_PRIVATE);
			if (null != sharedPreferences
					&& sharedPreferences
							.contains("urlTypes")) {
				// No finish here; onPostExecute shows the toast and finishes after the server post
				// returns.
				new WeiXinEndTask().execute("");
			} else {
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.share_cancel;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			result = R.string.share_deny;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	private SharedPreferences sharedPreferences;

	/**
	 * Posts the stored urlTypes, types and objectId, with an empty openId, to the share/save
	 * endpoint and returns the response text.
	 */
	class WeiXinEndTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String openId = "";
			String urlTypes = sharedPreferences.getString(
					"urlTypes", "");
			String type = sharedPreferences.getString(
					"types", "");
			String objectId = sharedPreferences.getString(
					"objectId", "");
			String url = GrowBookUtils.getWxShareSuccessUrl(context);
			// The endpoint path is appended directly to the base URL returned by GrowBookUtils.
			url += "share/save";
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("openId",
					openId));
			pairs.add(new BasicNameValuePair(
					"urlTypes", "" + urlTypes));
			pairs.add(new BasicNameValuePair("types",
					"" + type));
			pairs.add(new BasicNameValuePair(
					"objectId", "" + objectId));
			String str = BaseRequest.postRequest(url, pairs);
			DebugUtils.d(LOG_TAG, "str==" + str);
			if (str == null) {
				// A null response becomes an empty string, so onPostExecute always receives a
				// non-null result.
				str = "";
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// Shows the success toast whatever the server returned, since the share already
			// succeeded in WeChat.
			DebugUtils.d(LOG_TAG, "result==" + result);
			Toast.makeText(context, R.string.share_success, Toast.LENGTH_LONG)
					.show();
			finish();
		}

	}
}
