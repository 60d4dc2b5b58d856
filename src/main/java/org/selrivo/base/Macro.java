/*
 * Groups five constant action strings so that code raising an event, such as a forced logout, and
 * code matching it share one spelling.
 */
package org.selrivo.base;

public class Macro {

	public static final String ReloadContacts = "com.dgshanger.wsy.action.ReloadContacts";
	public static final String ShowTabbar = "com.dgshanger.wsy.action.ShowTabbar";
	public static final String ShowPingtai = "com.dgshanger.wsy.action.ShowPingtai";
	public static final String ForceLogout = "com.dgshanger.wsy.action.ForceLogout";
	public static final String ChangeGroupInfo = "com.dgshanger.wsy.action.ChangeGroupInfo";
}
