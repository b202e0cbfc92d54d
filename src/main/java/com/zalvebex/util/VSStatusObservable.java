/*
 * Holds an int status, starting at -1, and pushes each new value to registered observers.
 */
package com.zalvebex.util;

import java.io.Serializable;
import java.util.Observable;

public class VSStatusObservable extends Observable implements Serializable {
	private String TAG = "VSStatusObservable";
	private int Status = -1;

	public void setData(int nStatus) {
		try {

			Status = nStatus;
			// Without setChanged, notifyObservers does nothing; observers are notified even when
			// the value is unchanged.
			setChanged();
			notifyObservers(Status);
			
		} catch (Exception ex) {
			VSLog.Tracelog("i",TAG,"setData error !");
			ex.printStackTrace();
		}
	}

	public int getData() {
		return Status;
	}
}
