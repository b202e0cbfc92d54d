/*
 * Callback contract that receives an activity's request code, result code and returned Intent.
 */
package com.zalvebex.util;

import android.content.Intent;

public interface VSDoActivityResult {

 
    void doActivityResult(int requestCode, int resultCode, Intent data);
	

  
}
