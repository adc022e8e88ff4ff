/*
 * Static defaults for a tunnel: addresses, prefix lengths, interface name, port and index
 * counters.
 */
package com.uw.cubex;

import java.util.ArrayList;

public class VpnConfig {
	
	static int defaultMode = 0;
	public static int defaultEnabled = 1;

	static int baseIndex = 0;
	/**
	 * Copies baseIndex's value once when the class initializes; later changes to baseIndex don't
	 * affect it.
	 */
	static int nextIndex = baseIndex;
		
	static ArrayList<String> excludedRoutes = new ArrayList<String>();
	static String clientAddress = "192.168.10.2";
	static String serverAddress = "10.1.10.1";
	
	static int clientPrefixLength = 32;
	static int serverPrefixLength = 32;
		
	
	// Interface parameters
	
	static String interfaceName = "EEVPN";
	static int port = 54997;


	
}
