/*
 * Runs native init off the main thread and records its code as lastResult.
 */
package com.uw.cubex;

class InitTask implements Runnable {
	final NetpipeVPN vpnService;

	InitTask(NetpipeVPN _vpnService)
	{
		this.vpnService = _vpnService;
	}
	
	@Override
	public void run() {
		CubeXTest.setLastResult(CubeXTest.jniInit());
	}

}
