/*
 * Issues form-related server requests and delivers their results as bus events instead of return
 * values. Each method fills RequestParams and posts through the session's HttpServer. On success
 * it parses the reply, usually into a RetModel, and posts an EventData through EventHelper whose
 * op names the operation, such as loadData, delfile or submitForm; callers subscribe to those ops.
 * The list loaders all end in loadData(url, params), so paging, search and generic-object requests
 * share one "loadData" event. getDownloadFileName instead opens its own HttpURLConnection on a
 * worker thread and posts a file name taken from the response headers.
 */
package com.evvirio.bpm.form.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.form.model.Comment;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.UploadFile;
import com.evvirio.bpm.model.WorkMonitor;
import com.evvirio.bpm.object.server.ObjectDataParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

public class DataServer {

    /**
     * Loads the page numbered 0 here, with no search key.
     */
    public void loadData(final String url) {
    	loadData(url,0,null);
    }
    public void loadData(final String url,int pageNode,String key) {
    	RequestParams params = new RequestParams();
        params.add("pageNo", ""+pageNode);
        
        // Search parameters go out only for a non-empty key, e.g. key "abc" adds Key=abc and
        // Search=1, while null or "" adds neither.
        if(StringUtils.isNotEmpty(key)){
            params.add("Key", key);
            params.add("Search", "1");
        }

        // Sent with every request built by this overload, next to the page number.
        params.add("extResponse", "true");
        loadData(url,params);
    }
    /**
     * Every list request ends here; the reply is published as a "loadData" event with a RetModel
     * under "result".
     */
    public void loadData(final String url,RequestParams params){
    	HttpServer httpServer = AppSession.getInstance().getHttpServer();
    	// 1 获取数据列表
    	httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                final EventData data = new EventData("loadData");
                try {
                    RetModel result = ObjectDataParser.parserObject(responseString);
                    data.put("result", result);
                    EventHelper.post(data);
                } catch (Exception e) {
                    RetModel rm = new RetModel();
                    rm.setMessage(e.getMessage());
                    data.put("result", rm);
                    EventHelper.post(data);
                }
                
            }
        }); 
    }
    
    public void loadSelectMultiOptData(final String url,int pageNode,String key) {
    	AppSession.getInstance().getHttpServer();
    	// 1 获取数据列表
    	RequestParams params = new RequestParams();
        params.add("pageNo", ""+pageNode);
        // Unlike loadData, the search pair is sent even for an empty key, e.g. page 2 with ""
        // sends pageNo=2, Key=, Search=1 and extResponse=true.
        params.add("Key", key);
        params.add("Search", "1");

        params.add("extResponse", "true");
        loadData(url,params);
    }
    
    /**
     * Pages a generic object's data with loadStore=false and no extResponse flag; the reply still
     * arrives as a "loadData" event.
     */
    public void loadGenObjData(String url,int page,String obj,String key){
    	RequestParams params = new RequestParams();
      params.add("pageNo", ""+page);
      params.add("GenObject", obj);
      params.add("loadStore", "false");
      
      if(StringUtils.isNotEmpty(key)){
          params.add("Key", key);
          params.add("Search", "1");
      }
      
      loadData(url,params);
    }
    
    public void uploadFile(String url ,File file,final String key){
    	// The op carries the key as a suffix, so listeners can tell the results of uploads made
    	// under different keys apart.
    	final EventData data = new EventData("uploadfile" + key);

        // A missing file is reported at once through the same event, and no request is sent.
        if (!file.exists()) {
        	DataRetModel<UploadFile> rm = new DataRetModel<UploadFile>();
            rm.setMessage("文件不存在");
            data.put("result", rm);
            EventHelper.post(data);
            
            return;
        }
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        
        RequestParams params = new RequestParams();
        // The file goes under the fixed field name userfile, whereas uploadImage uses the key
        // itself as the field name.
        params.add("userfile", file);
        
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
            	DataRetModel<UploadFile> result = JSON.parseObject(responseString, new TypeReference<DataRetModel<UploadFile>>() {});
                // The server's message is replaced by a fixed success or failure text chosen by
                // isSuccess.
                result.setMessage(result.isSuccess() ? "文件上传成功" : "文件上传失败");
                data.put("result", result);
                EventHelper.post(data);
            }
        });
    }
    
    public void uploadImage(String url ,File file,final String key){
        final EventData data = new EventData("uploadfile" + key);

        if (!file.exists()) {
            RetModel rm = new RetModel();
            rm.setMessage("图片不存在");
            data.put("result", rm);
            EventHelper.post(data);
            
            return;
        }
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "SwfUpload");
        // Here the key also names the multipart field that carries the image.
        params.add(key, file);
        
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                RetModel result = JSON.parseObject(responseString, RetModel.class);
                result.setMessage(result.isSuccess() ? "图片上传成功" : "图片上传失败");
                data.put("result", result);
                EventHelper.post(data);
            }
        });
    }

    public void getDownloadFileName(final String urlString){
        
        // Runs on a separate thread because HttpURLConnection blocks; the event is therefore
        // posted from this worker thread, not the main thread.
        new Thread( new Runnable() {  
            @Override
            public void run() {  
                HttpURLConnection con = null;
                try {
                    URL url = new URL(AppSession.getInstance().getServerUrl() + urlString);
                    con = (HttpURLConnection) url.openConnection();
                    // Sends the session cookie so the server sees the same logged-in session as
                    // the HttpServer calls.
                    con.addRequestProperty("Cookie", AppSession.getInstance().getCookieString());
                    con.connect();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                String filename = null; 
                // If opening the connection threw, con is still null here and the name falls back
                // below.
                String dispositionHeader = con == null ? null : con.getHeaderField("Content-Disposition");
                if(dispositionHeader!=null){
                    final String mark = "filename=\"";
                    // The lookbehind captures the text after filename=" up to the next quote, e.g.
                    // the header attachment; filename="a.pdf" yields a.pdf.
                    String regex = "(?<=" + mark + ")([^\"]*)";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(dispositionHeader);
                    if (m.find()) {
                        filename = m.group();
                        try {
                            // The matched characters are turned back into ISO-8859-1 bytes and
                            // decoded as UTF-8, so a UTF-8 name that arrived as single-byte
                            // characters becomes readable; if the charset is unsupported, the raw
                            // match is kept.
                            filename = new String(filename.getBytes("iso8859-1"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            
                        }
                    }
                }
                // A missing header, no match or an empty match all lead to a name built from the
                // current time.
                if(StringUtils.isEmpty(filename)){
                    filename = "livebos_" + System.currentTimeMillis() + ".file";        
                }
                
                final EventData data = new EventData("getFileName");
                data.put("filename", filename);
                EventHelper.post(data);
            }  
        }).start();
    }
    
    public void delFile(String url,int fileid){
    	HttpServer httpServer = AppSession.getInstance().getHttpServer();
    	
    	RequestParams params = new RequestParams();
        // The numeric id is sent as a decimal string.
        params.add("fileid", ""+fileid);
        params.add("extResponse", "true");
        
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
            	final EventData data = new EventData("delfile");
		        // The message is replaced by a fixed success or failure text, as in the upload
		        // methods.
		        RetModel result = JSON.parseObject(responseString, RetModel.class);
		        result.setMessage(result.isSuccess() ? "文件删除成功" : "文件删除失败");
		        data.put("result", result);
		        EventHelper.post(data);
            }
        });
    }
    
    /**
     * approve is final so the callback can reuse the sent text in its message and in the Comment
     * it builds.
     */
    public void addApprove(String url,final String approve,String key,String eventName){
    	HttpServer httpServer = AppSession.getInstance().getHttpServer();
        
        RequestParams params = new RequestParams();
        params.add("Column", key);
        params.add("EVENT_SOURCE", eventName);
        params.add("comment", approve);
        
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
            	final EventData data = new EventData("addapprove");
            	DataRetModel<WorkMonitor> result = JSON.parseObject(responseString, new TypeReference<DataRetModel<WorkMonitor>>() {});
                result.setMessage((result.isSuccess()? "成功" : "失败") + "将\"" + approve + "\"添加常用意见"); 
                // Only on success is a Comment built, pairing the id the server returns with the
                // text that was sent, and stored under "model"; on failure only "result" is
                // posted.
                if (result.isSuccess()) {
                	WorkMonitor worker = result.getData();
                	Comment comment = new Comment();
                	comment.setId(worker.getId());
                	comment.setCnt(approve);
                	data.put("model", comment);
                }
                data.put("result", result);
                EventHelper.post(data);
            }
        });
    }
    
    public void delApprove(String url,String id,String key,String eventName){
    	HttpServer httpServer = AppSession.getInstance().getHttpServer();
        
        RequestParams params = new RequestParams();
        params.add("Column", key);
        params.add("EVENT_SOURCE", eventName);
        params.add("id", id);
        
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
            	final EventData data = new EventData("delapprove");
            	RetModel result = JSON.parseObject(responseString, RetModel.class);
                data.put("result", result);
                EventHelper.post(data);
            }
        });
    }
    
    public void getObjectDetail(String objectName, String id) {
    	// Both values go into the query string as given; the reply is parsed like a list reply and
    	// posted as "getobjectdetail".
    	String url = String.format("/OperateProcessor?Table=%s&operate=View&ID=%s", objectName, id);
    	HttpServer httpServer = AppSession.getInstance().getHttpServer();
        
        httpServer.post(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
            	final EventData data = new EventData("getobjectdetail");
            	RetModel result = ObjectDataParser.parserObject(responseString);
            	data.put("result", result);
                EventHelper.post(data);
            }
        });
    }
    
    public void submitListdata(String url){
    	HttpServer httpServer = AppSession.getInstance().getHttpServer();
        
        RequestParams params = new RequestParams();
        // submitListdata and cancelForm differ only in the action value and the event op; both
        // pass the raw response text on under "response" without parsing it.
        params.add("action", "submit");
        
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
            	final EventData data = new EventData("submitForm");
            	data.put("response", responseString);
                EventHelper.post(data);
            }
        });
    }
    
    public void cancelForm(String url){
    	HttpServer httpServer = AppSession.getInstance().getHttpServer();
        
        RequestParams params = new RequestParams();
        // Same flow as submitListdata, with action=cancel, posted as "cancelForm".
        params.add("action", "cancel");
        
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
            	final EventData data = new EventData("cancelForm");
            	data.put("response", responseString);
                EventHelper.post(data);
            }
        });
    }
}
