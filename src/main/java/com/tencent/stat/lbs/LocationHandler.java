/*
 * Runs StatLbsClient's location work on the client's background looper. Each public client call
 * posts a Message: its what code picks the action and its obj carries the option. handleMessage
 * unpacks the message and calls the matching internal method, where 3 and 4 start and stop the
 * listeners, 0 clears, 1 registers and 2 requests.
 */
package com.tencent.stat.lbs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class LocationHandler extends Handler {
	final StatLbsClient client;

	public LocationHandler(StatLbsClient client, Looper looper) {
		super(looper);
		this.client = client;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		StatLbsClient.logger.d("LocationHandler>>handleMessage msg:"
				+ paramMessage);

		switch (paramMessage.what) {
		case 3: // start
			client.startLocationUpdates();
			break;
		case 4: // stop
			client.stopLocationUpdates();
			break;
		case 0: // clear
			StatLbsClearOption clearOption = (StatLbsClearOption) paramMessage.obj;
			client.doClearLocation(clearOption);
			break;
		case 1: // register
			JSONObject jsonObj = (JSONObject) paramMessage.obj;
			try {
				// get throws JSONException if "user" is missing, while opt returns null for a
				// missing option, which registerInternal then replaces with a default.
				StatUser user = (StatUser) jsonObj.get("user");
				StatLbsRegisterOption registerOption = (StatLbsRegisterOption) jsonObj.opt("option");

				client.registerInternal(user, registerOption);
			} catch (JSONException e) {
				StatLbsClient.logger.w(e);
			}
			break;
		case 2: // request
			StatLbsRequestOption requestOption = (StatLbsRequestOption) paramMessage.obj;
			client.requestLocationInternal(requestOption);
			
			break;
		default:
			super.handleMessage(paramMessage);
			break;
		}
	}
}
