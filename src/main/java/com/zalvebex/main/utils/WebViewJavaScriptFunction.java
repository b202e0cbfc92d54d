/*
 * Single-method callback: implementers receive a string tag on each invocation.
 */
package com.zalvebex.main.utils;

/**
 * 描述:JavaScript调用android的方法
 */
public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
