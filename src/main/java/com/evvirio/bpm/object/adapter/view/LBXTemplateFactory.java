/*
 * Renders text templates with the createXTemplate function from the bundled xtemplate.js asset,
 * run inside a Rhino JavaScript context. A single shared instance loads the script once. renderTpl
 * builds a template object for the given template string, keeps it until a different string
 * arrives, and calls its applyTemplate with the data written as a JSON literal.
 */
package com.evvirio.bpm.object.adapter.view;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.model.form.Record;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class LBXTemplateFactory {

	private Context cx;
	private Scriptable scope;
	private Function function;
	private Scriptable scriptable;
	private String tpl;
	private String template;
	
	public static LBXTemplateFactory instance = null;
	/**
	 * Creates the one shared instance on the first call.
	 */
	public static LBXTemplateFactory getInstance(){
		if(instance == null){
			instance = new LBXTemplateFactory();
		}
		return instance;
	}
	
	private LBXTemplateFactory(){
		init();
	}
	
	private void init(){
		InputStream inputStream = null;
		try {
			inputStream = LiveBosApplication.getApplication().getAssets().open("xtemplate.js"); 
			byte[] buffer = new byte[1024];
			int len;
			StringBuffer sb = new StringBuffer();
			while((len = inputStream.read(buffer)) != -1){
				sb.append(new String(buffer, 0, len));
			}
			cx = Context.enter();
            // Level -1 makes Rhino interpret scripts instead of generating Java bytecode.
            cx.setOptimizationLevel(-1);
            scope = cx.initStandardObjects();
            cx.evaluateString(scope, sb.toString(), "", 1, null);
            Object f = scope.get("createXTemplate", scope);
            // If the script defines no createXTemplate function, function stays null and each
            // renderTpl call loads the script again.
            if(f instanceof Function){
                function = (Function) f;
            }            
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					
				}
			}
		}
		
	}
	
	public String getJsTemplate(){
		return this.template;
	}
	
	public void initWithTemplate(String template){
		
	}
	
	public String renderTpl(String tpl, Record model){
		JSONObject jsobject = new JSONObject();
		jsobject.putAll(model.getDatas());
		return renderTpl(tpl, jsobject.toJSONString());
	}
	
	public String renderTpl(String tpl, String data){
		try {
			// A failed earlier load is retried here.
			if(this.function == null){
				init();
			}
			if (this.function != null && this.cx != null && this.scope != null) {
				// The template object is rebuilt only when the template string changes, so
				// rendering many records with one template reuses it.
				if(!StringUtils.equals(tpl, this.tpl)){
					this.tpl = tpl;
					this.scriptable = null;
				}
				if(this.scriptable == null){
					this.scriptable = function.construct(cx, scope, new Object[]{tpl});
				}
				Object f = this.scriptable.get("applyTemplate", this.scriptable);
				if(f instanceof Function){
					StringBuilder sb = new StringBuilder();
					sb.append("applyTemplate")
					.append("(")
					.append(data)
					.append(")");
					// The data is spliced into source text, so it must be a JavaScript expression:
					// data {"a":1} evaluates applyTemplate({"a":1}).
					Object v = cx.evaluateString(scriptable, sb.toString(), null, 1, null);
					tpl = Context.toString(v);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any failure, or when applyTemplate is missing, the template is returned unrendered.
		return tpl;
	}
	
	public void removeTpl(){
		this.scriptable = null;
	}
}
