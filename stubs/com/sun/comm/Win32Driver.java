/*
 * Stand-in for com.sun.comm.Win32Driver, the Windows native driver of the Java serial port library
 * (javax.comm), which no package registry serves. There is no native part here: the ports are
 * files named by settings (see javax.comm.CommPortIdentifier), so there is nothing to load.
 */
package com.sun.comm;

public class Win32Driver {

	public void initialize() {
	}
}
