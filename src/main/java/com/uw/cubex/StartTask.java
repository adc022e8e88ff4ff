/*
 * Runs native start with the given dataPath off the main thread and records its code as
 * lastResult.
 */
package com.uw.cubex;

class StartTask implements Runnable {
	final NetpipeVPN vpnService;
	final String dataPath;

	StartTask(NetpipeVPN _vpnService,String _dataPath)
	{
		this.vpnService = _vpnService;
		this.dataPath = _dataPath;
	}
	
	@Override
	public void run() {
		CubeXTest.setLastResult(CubeXTest.jniStart(this.dataPath));
	}

}
