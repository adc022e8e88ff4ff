/*
 * Sends commands to NetpipeVPN as Intents that carry an action string, after copying any caller
 * extras, such as dataPath, onto the Intent.
 */
package com.uw.cubex;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VpnController {
	Context context;

	public VpnController(Context _context) {
		this.context = _context;
	}

    private void sendCommand(int type, Intent params){

		Intent intent = new Intent(context, NetpipeVPN.class);
        if(params != null)
            intent.putExtras(params);
		// 100 maps to init, 101 to stop, 102 to start and 103 to destory. Any other code leaves
		// the action unset, and the service ignores it.
		switch(type)
		{
		case 100:
			intent.setAction("init");
			break;
		case 101:
			intent.setAction("stop");
			break;
		case 102:
			intent.setAction("start");
			break;
		case 103:
			intent.setAction("destory");
			break;
		}

		// A null result means the service couldn't be started. This is only logged, so callers
		// still get 0.
		if(context.startService(intent) == null) {
			Log.d("cubex_log","startService NetpipeVPN falied");
		}
	}
	
	public void requestInit(){
		sendCommand( 100, null);
	}

    public void initService(){
        requestInit();
    }

	public void requestStart(Intent intent){
		sendCommand( 102, intent);
	}

	public void requestStop(){
        sendCommand( 101, null);
	}

}
