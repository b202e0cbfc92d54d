package com.db;

/** 
 * 对应具体主题的Observable
 */
public interface SubjectObservable{

	/** 通知所有Observer */
	void inform();

	/** 设置标记action，只通知符合此标记action的Observer */
	void setAction(String action);

	/** 返回当前的标记action */
	String getAction();
}
