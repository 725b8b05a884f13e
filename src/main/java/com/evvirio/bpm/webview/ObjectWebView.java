/*
 * Receives JSON object configs; isVisiable always returns false here, and setObjectConfig and
 * onActivityResult do nothing.
 */
package com.evvirio.bpm.webview;

import android.content.Intent;

public class ObjectWebView {
	public void setObjectConfig(String jsonStr) {
	}
	
	public boolean isVisiable(){
		return false;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
}
