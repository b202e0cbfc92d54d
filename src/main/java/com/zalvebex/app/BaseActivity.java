/*
 * Each activity registers itself with the sysApp instance when created and unregisters when
 * destroyed.
 */
package com.zalvebex.app;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sysApp.getInstance().addActivity(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sysApp.getInstance().finishActivity(this);
    }
}
