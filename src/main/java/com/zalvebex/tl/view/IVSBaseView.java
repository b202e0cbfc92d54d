/*
 * Defines the view lifecycle: wire listeners, build, refresh data, tear down.
 */
package com.zalvebex.tl.view;

public interface IVSBaseView {
	public void initListener();
	
	public void initView();
	
	public void updateData();
	
	public void uninitView();
	
}
