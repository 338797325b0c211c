package com.solsazo.services;

/**
 * Carries one list's identity through a sync exchange.
 */
public class ParameterHelper {
	public String listId;
	public String listName;
}
