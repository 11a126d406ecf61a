package com.dorvidex.customclass;

/**
 * The business that this build of the app serves, and the address of its application server.
 */
public class DatabaseConnector {
	public static String BusinessId = "samplebrand";
	public static String BusinessGroupId = "samplegroup";
	public static boolean isMultiConference = false;
	// The system property "dorvidex.server" points the app at another server, such as one on this machine.
	public static String ServerURL = System.getProperty("dorvidex.server", "http://localhost:8080/");
}
