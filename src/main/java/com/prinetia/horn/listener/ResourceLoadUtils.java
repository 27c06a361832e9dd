/*
 * Holds process-wide settings in static fields that any code can read through the public getters,
 * but only code in this package can set; every value but the charset stays null until set.
 */
package com.prinetia.horn.listener;

public class ResourceLoadUtils {
	
	public ResourceLoadUtils() {
		
	}
	
	private static String classPath;
	
	/**
	 * Defaults to UTF-8 until its package-private setter is called.
	 */
	private static String outCharset = "UTF-8";
	
	private static String serviceName;
	
	private static String branchName;


	public static String getBranchName() {
		return branchName;
	}

	static void setBranchName(String branchName) {
		ResourceLoadUtils.branchName = branchName;
	}

	public static String getServiceName() {
		return serviceName;
	}

	static void setServiceName(String serviceName) {
		ResourceLoadUtils.serviceName = serviceName;
	}

	public static String getClassPath() {
		return classPath;
	}

	static void setClassPath(String classPath) {
		ResourceLoadUtils.classPath = classPath;
	}

	public static String getOutCharset() {
		return outCharset;
	}

	static void setOutCharset(String outCharset) {
		ResourceLoadUtils.outCharset = outCharset;
	}
}
