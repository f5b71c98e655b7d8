package com.printer;

public interface PrinterListener {

	/**
	 * The online status of the printer.
	 * 
	 * @param online
	 *            <code>true</code> if the printer is online, returns
	 *            <code>false</code> else.
	 */
	public void onOnline(boolean online);

	/**
	 * The paper status of the printer.
	 * 
	 * @param reject
	 *            <code>true</code> if the paper is empty, returns
	 *            <code>false</code> if the resources are adequate.
	 */
	public void onPaper(boolean reject);

	/**
	 * The cover status of the printer.
	 * 
	 * @param reject
	 *            the reported cover state.
	 */
	public void onCover(boolean reject);

	/**
	 * The alarming attracting user's attention.
	 */
	public void onAlarm();
	
}
