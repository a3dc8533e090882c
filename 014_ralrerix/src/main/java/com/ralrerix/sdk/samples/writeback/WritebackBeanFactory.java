/*
 * Singleton factory whose one instance is created at class load; each newWritebackInfoBeanInstance
 * call returns a new WritebackInfoBean wired to its own new WritebackInfoBeanEventHandler.
 */
package com.ralrerix.sdk.samples.writeback;

public class WritebackBeanFactory {

	private static WritebackBeanFactory _factoryInstance = new WritebackBeanFactory();
	
	private WritebackBeanFactory() {
		
	}
	
	public static synchronized WritebackBeanFactory newInstance () {
		
		return _factoryInstance;
	}
	
	public WritebackInfoBean newWritebackInfoBeanInstance() {
		
		WritebackInfoBean tmpBeanInstance = new WritebackInfoBean();
		tmpBeanInstance.setWebEventHandler(new WritebackInfoBeanEventHandler());
		
		return tmpBeanInstance;
	}
}
