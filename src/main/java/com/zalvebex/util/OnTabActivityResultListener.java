package com.zalvebex.util;

import android.content.Intent;

/**
 * Takes the same arguments as Activity.onActivityResult.
 */
public interface OnTabActivityResultListener {
	
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);

}
