/*
 * Queries one plugin by package name and version code, both trimmed and appended to the plugin
 * URL. setType adds a "&type=" parameter to the stored URL, and each call appends another one.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class PluginNetTask  extends ReaderProtocolJSONTask{
	public PluginNetTask(ProtocolTaskListener protocolTaskListener, String pkgName, String verCode) {
		super(protocolTaskListener);
		// A null pkgName or verCode throws NullPointerException here when trim is called.
		mUrl = AppConfig2.PLUGIN_URL + pkgName.trim()+"&version="+verCode.trim();
	}
	
	public void setType(String type){
		mUrl = mUrl + "&type="+ type;
	}
}
