/*
 * Runs native teardown on the service's executor thread and discards its return code.
 */
package com.uw.cubex;

class DestroyTask implements Runnable {
	final NetpipeVPN vpnService;

	DestroyTask(NetpipeVPN _vpnService)
	{
		this.vpnService = _vpnService;
	}
	
	@Override
	public void run() {
		CubeXTest.jniDestroy();
	}

}
