/*
 * Serializable named list of USB items; the list is null until assigned.
 */
package com.renlalio.model.item;

import java.io.Serializable;
import java.util.ArrayList;

public class USBprogram implements Serializable {
	public String UsbProgramName;
	public ArrayList<USBitem> usbitemlist;
}
