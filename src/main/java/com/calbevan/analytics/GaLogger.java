/*
 * Implements j by forwarding its four String callbacks to Logger at verbose, info, warning and
 * error level, each prefixed with "GALogger ".
 */
package com.calbevan.analytics;

public class GaLogger implements com.google.android.gms.analytics.j {

	private int logLevel = 0;
	
	// Verbose messages
	@Override
	public void a(String message) {
		Logger.verbose("GALogger " + message);
	}
	// Info messages
	@Override
	public void b(String message) {
		Logger.info("GALogger " + message);
	}
	// Warning messages
	@Override
	public void c(String message) {
		Logger.warn("GALogger " + message);
	}
	// Error messages
	@Override
	public void d(String message) {
		Logger.error("GALogger " + message);
	}
	/**
	 * Stores the level for a() to return; the forwarding methods above do not consult it.
	 */
	@Override
	public void a(int level) {
		logLevel = level;		
	}
	@Override
	public int a() {
		return logLevel;
	}

}
