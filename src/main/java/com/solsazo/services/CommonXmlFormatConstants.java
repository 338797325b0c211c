package com.solsazo.services;

/**
 * Attribute names shared by the list formats of every list type.
 */
public class CommonXmlFormatConstants {
	public static final String ServerID = "serverId";
}
