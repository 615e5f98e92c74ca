/*
 * Registers the app with the WeChat SDK and shares a fixed web page link, with a title and the
 * logo as thumbnail, to the user's timeline. registerToWeChat must run first: it creates the api
 * and records whether registration succeeded. shareToFriendCircle returns false without sending
 * while either of those is missing.
 */
package com.alrarel.app.utilities.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.BaseHelper;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatHelper extends BaseHelper {

	private static final String TAG = "WeChatHelper";

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI api;

	private boolean isRegSuccess = false;

	public WeChatHelper(AlraRelApplication controller) {
		super(controller);
	}

	public boolean registerToWeChat() {
		api = WXAPIFactory.createWXAPI(alraRelApplication, APP_ID, true);
		// The result is kept so a later share can be refused when registration returned false.
		isRegSuccess = api.registerApp(APP_ID);
		Log.d(TAG, "Registration to WeChat Successfully");
		return isRegSuccess;
	}

	public boolean shareToFriendCircle() {
		boolean isSendSuccess = false;
		if (api == null || !isRegSuccess) {
			return isSendSuccess;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getString(R.string.wechat_share_to_timeline_link);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getString(R.string.wechat_share_to_timeline_title);
		Bitmap thumb = BitmapFactory.decodeResource(
				alraRelApplication.getResources(), R.drawable.logo);
		// The logo is decoded from resources and converted to the byte array the message carries
		// as its thumbnail.
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		// Send request: transaction, message and scene (1 = timeline)
		com.tencent.mm.sdk.openapi.SendMessageToWX.Req req = new com.tencent.mm.sdk.openapi.SendMessageToWX.Req();
		// The current time in milliseconds ties each request to the moment it was sent.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = 1;

		// Returns whatever sendReq reports, while the early return above gives false when the app
		// is not registered.
		isSendSuccess = api.sendReq(req);
		return isSendSuccess;
	}
}
