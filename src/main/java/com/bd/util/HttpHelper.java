/*
 * HTTP and JSON helpers built on the Apache HttpClient bundled with Android. post and get return
 * the response body as a string, or null on failure. The JSON helpers pull "ret", "user" and
 * "contacts" out of such bodies. Request runs post on an AsyncTask and reports the outcome with
 * toasts through the static context, setting HomeActivity.needForceClose when the "ret" check
 * fails.
 */
package com.bd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bd.activity.HomeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelper {

	/**
	 * The body is read whatever the status code, and its lines are joined with no separator. Any
	 * exception, including from building the URL or executing the request, returns null.
	 */
	public static String post(String url, Map<String, Object> Params) {

		BufferedReader in = null;
		// System property bdt.server (e.g. http://127.0.0.1:8765) replaces the scheme and host, keeping the path.
		if (System.getProperty("bdt.server") != null) {
			url = System.getProperty("bdt.server") + url.replaceFirst("^[^:/]+://[^/]*", "");
		}
		try {
			HttpClient Httpclient = new DefaultHttpClient();
			HttpPost Httppost = new HttpPost(url);

			if (Params != null) {
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				Iterator<Map.Entry<String, Object>> iter = Params.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					// Every map value must be a String; any other type fails the cast and the
					// method returns null.
					postParameters.add(new BasicNameValuePair(entry
							.getKey(), (String) entry.getValue()));
				}
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters, "UTF-8");
				Httppost.setEntity(formEntity);
			}

			HttpResponse response = Httpclient.execute(Httppost);

			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";

			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			in.close();
			Httpclient.getConnectionManager().shutdown();

			String result = sb.toString();
			
			System.out.println(result);

			return result;

		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String get(String url) {
		String result = null;
		String serverURL = url;

		HttpGet httpRequest = null;

		try {
			httpRequest = new HttpGet(serverURL);
		} catch (Exception e) {
			return null;
		}

		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client
					.execute(httpRequest);
			// Only a 200 response yields a body. Other statuses, an unparsable URL and any
			// exception all leave the result null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					InputStream instreams = httpEntity.getContent();
					result = ConvertStreamToString(instreams);
				} else {
					result = EntityUtils.toString(httpEntity, "UTF-8");
				}
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Unlike post, each line is followed by "\n", so the text keeps its line breaks. The stream is
	 * closed in every case, and a read error returns whatever was read so far.
	 */
	public static String ConvertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			System.out.println("Error=" + e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				System.out.println("Error=" + e.toString());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns null when the key is absent or getString throws.
	 */
	public static String getValue(JSONObject json,String name){

		String resultndict = null;
		
		try {
		
			if (json.has(name)) {
				
				resultndict = json.getString(name);
			}
		
		} catch (Exception ex) {
			
			resultndict = null;
			
		}
		
		return resultndict;
	}
	 public static Boolean getRetInfoFromJsonString(String result){
		  Boolean ret = false;
		  try{
		    JSONObject jObject = new JSONObject(result);
		    if (jObject!=null){
		    	
		    	// True only when "ret" reads as "0". A missing "ret" makes getValue return null,
		    	// and the resulting exception is caught, so missing keys, null input and invalid
		    	// JSON all give false.
		    	ret = getValue(jObject,"ret").equals("0");
		    	
		    }
		  }catch(Exception e){
		    ret = false;
		  }
		
		  return ret;
	  }
	 
	  /**
	   * Returns the "user" value as text, or null when it is absent or the input is not JSON.
	   */
	  public static String getUserInfoFromJsonString(String result){
		  String ret = null;
		  try{
		    JSONObject jObject = new JSONObject(result);
		    if (jObject!=null){
		    	
		    	ret = getValue(jObject,"user");
		    	
		    }
		  }catch(Exception e){
		    ret = null;
		  }
		
		  return ret;
	  }
	  
	  public static List<Map<String, Object>> getContactsFromJsonString(String result){
		  List<Map<String, Object>> list = new  ArrayList<Map<String,Object>>();
		  try{
		    JSONObject jObject = new JSONObject(result);
		    if (jObject!=null){
		    	
		    	// The "contacts" value is read as a string and parsed again as a JSON array. If it
		    	// is missing or not an array, the exception makes the method return null; an empty
		    	// array gives an empty list.
		    	String ret = getValue(jObject,"contacts");
		    	
		    	JSONArray array = new JSONArray(ret);

		    	for(int i=0;i<array.length();i++){

		    	    JSONObject jo = array.getJSONObject(i);

		    	    // Each contact gets the same six keys, with null for any field the element
		    	    // lacks.
		    	    Map<String, Object> map = new HashMap<String, Object>();
		    	    
		    	    map.put("phone", getValue(jo,"phone"));
		    	    map.put("card", getValue(jo,"card"));
		    	    map.put("type", getValue(jo,"type"));
		    	    map.put("name", getValue(jo,"name"));
		    	    map.put("email", getValue(jo,"email"));
		    	    map.put("wechat", getValue(jo,"wechat"));
		    	    
		    	    
		    	    list.add(map);
		    	}
		    }else{
		    	return list;
		    }
		  }catch(Exception e){
		    return null;
		  }
		
		  return list;
	  }
	  
	  /**
	   * Returns true as soon as any network reports CONNECTED, and false when there is no
	   * ConnectivityManager or no network is connected.
	   */
	  public  static boolean isNetworkAvailable(Context context) {  
	        ConnectivityManager cm = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        if (cm == null)
	        {
	        } 
	        else 
	        {  
	            NetworkInfo[] tempNetworkInfo = cm.getAllNetworkInfo();  
	            if (tempNetworkInfo != null)
	            {  
	                for (int i = 0; i < tempNetworkInfo.length; i++) 
	                {  
	                    if (tempNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) 
	                    {  
	                        return true;  
	                    }  
	                }  
	            }  
	        }  
	        return false;  
	    }  
	  
	  /**
	   * Shared by every Request call. It must already be set before Request, because onPreExecute
	   * shows its toast before doInBackground assigns the context from the parameters.
	   */
	  public static Context context;
	  
	  public static AsyncTask<Object, Object, String> mTask;

	  /**
	   * params are (url, form map, context), (url, context) or (url); other counts skip the post
	   * and return null. Each call replaces mTask with a new task.
	   */
	  public static void Request(Object ...params){
			mTask = new AsyncTask<Object, Object, String>() {

				@Override
				protected void onCancelled() {
				}

				@Override
				protected void onPreExecute() {
					Toast.makeText(context, "正在更新用户终端信息...", Toast.LENGTH_SHORT).show();
				}

				@Override
				protected String doInBackground(Object... params) {
					
					String ret = null;

					if (params != null && params.length == 3) {
						context = (Context)params[2];
						ret = HttpHelper.post((String)params[0], (Map<String, Object>)params[1]);
			        }else if (params != null && params.length == 2) {
			        	context = (Context)params[1];
			        	ret = HttpHelper.post((String)params[0],null);
			        }else if (params != null && params.length == 1) {
			        	ret = HttpHelper.post((String)params[0],null);
			        }


					return ret;
				}

				protected void onProgressUpdate(Integer... progress) {
				}

				// A null or failing response shows the failure toast and sets
				// HomeActivity.needForceClose.
				protected void onPostExecute(String result) {
					if (getRetInfoFromJsonString(result)) {
						Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
						HomeActivity.needForceClose = true;
					}
				}

			};
			
			mTask.execute(params);

	  }
}
