/*
 * Gathers the helpers the app uses to reach its servers. A single shared instance builds request
 * URLs from fixed host, port and path fields, and supplies a device identifier either as text or
 * as a decimal number derived from it. It also downloads text over HTTP, reads an installed
 * package's version and checks for a live network connection. GetURL with AUTH appends the text
 * identifier from getMacAddress, so that URL depends on that method. getJSONData blocks until the
 * response is read or a timeout expires, so callers should keep it off the UI thread.
 */
package com.syroto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class  SyrotoUtils {

	public static final int APP_SERVER_ID = 33;
	public static final String STB_TAG_FLAG = "xiaomi";
	public static final String PACKAGENAME = "com.syroto.lixijisuanqi";
	public static final String APPNAME = "Syroto_Brolife_LiXiJiSuanQi.apk";
	
	
	public static final Boolean IS_NEED_CHECKUSER = true;  //是否需要用户验证
	/**
	 * When true, getMacAddress returns a fixed placeholder before any parsing, whichever type is
	 * asked for.
	 */
	public static final Boolean IS_DEMO_MODEL = false;     //是否是演示模式
	public static final Boolean IS_WIFI_MAC = false;       //是否显示wifi硬件地址
	
	
	
	/**
	 * Created lazily by getInstance; the constructor is private, so every caller shares this
	 * object and its cached identifier fields.
	 */
	private static SyrotoUtils utilsInstance = null;
	            
	//请求URL地址前缀
	final String URL_PREFIX = "http://";                           
	//应用服务器Nginx地址  
	public String URL_APP_IP = "ott.tvportal.example";
	
	//代理端口
	final String URL_PROXY_PORT = "9080";
	final String URL_PTIP_PORT = "20080";
	
	//URL后缀
	final String URL_APP_SUFFIX = "/app/xm/syroto/brolife/interest/index.htm";
	final String URL_PAGEBACK_SUFFIX = "/app/xm/syroto/brolife/index.htm";
	
	//鉴权接口地址
	final String URL_AUTH_IP = "ott.tvportal.example";
	final String URL_AUTH_PORT = "12080";
	final String URL_AUTH_SUFFIX = "/ott-auth/user/authoriry?stbid=";
	
	//版本更新地址
	final String URL_UPDATE_IP = "ott.tvportal.example";
	final String URL_UPDATE_SUFFIX = "/update/" + "Syroto_Brolife_LiXiJiSuanQi" +"/";
	final String APPVERSION = "version.json";
	
	/**
	 * Selectors for getMacAddress: STRING returns the colon-separated text, INTEGER the decimal
	 * digits built from it.
	 */
	public final int MAC_TYPE_STRING=0;
	public final int MAC_TYPE_INTEGER=1;
	
	
	/**
	 * Selectors for GetURL; any other value yields only the scheme prefix, because the switch has
	 * no default.
	 */
	public final int APP=1;
	public final int AUTH=2;
	public final int UPDATE_VERSION = 3;
	public final int UPDATE_APPNAME = 4;
	public final int APP_BACK_URL = 5;
	public final int PROXY_IP_PORT = 6;
	public final int PT_IP_PORT = 7;
	
	/**
	 * Both are rewritten by getMacAddress; the numeric one stays 0 until a parse succeeds.
	 */
	private String myMacAddress = "";
	private long myMacAddress_int = 0;

	public String deviceAgent = "";
	
	Config syrotoConfig = null;
	
	/**
	 * Syroto Utils的构造函数
	 */
	private SyrotoUtils(){
		deviceAgent = Build.MODEL.toLowerCase();
	}

	public static SyrotoUtils getInstance() {
		// Builds the instance on the first call and returns that same one afterwards.
		if (null == utilsInstance)
			utilsInstance = new SyrotoUtils();
		return utilsInstance;
	}

	public String getMacAddress(Context ctx, int type) {
		try {
			if(SyrotoUtils.IS_DEMO_MODEL){
				return "123456";
			}
			// 固定使用的MAC地址
			myMacAddress = "10:48:b1";
			String[] segments = new String[0];
			// Without a colon the array stays empty and no digits are built.
			if(myMacAddress.indexOf(":")>-1){
				segments = myMacAddress.split(":");
			}
			// 将每段十六进制转为十进制后拼接
			String decimalDigits = "";
			// Each hex segment is parsed and its decimal value appended without padding: 10, 48,
			// b1 become 16, 72, 177, giving 1672177.
			for(int i=0;i<segments.length;i++){
				decimalDigits = decimalDigits + Integer.parseInt(segments[i],16);
			}
			// A long holds at most 19 digits; a longer concatenation throws, is caught below, and
			// leaves the earlier numeric value in place.
			myMacAddress_int = Long.parseLong(decimalDigits);
		} catch (NumberFormatException e) {
			Log.e("getMacAddress error:", e.getMessage());
		} catch (Exception e) {
			Log.e("getMacAddress error:", e.getMessage());
		}
		// Reached even after an exception, so callers always receive a value rather than an error.
		return type==MAC_TYPE_INTEGER?myMacAddress_int+"":myMacAddress;
	}

	
	/**
	 * Returns the hardware address of the first interface whose lowercased name contains device,
	 * so device must be lowercase to match; the result is an empty string when nothing matches or
	 * enumeration fails.
	 */
	private String getLineMacAddress(String device){
		try {  
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
				NetworkInterface intf = en.nextElement();
				if(intf.getName().toLowerCase().contains(device)){
					byte[] ha = intf.getHardwareAddress();
					if (ha != null) {
						StringBuilder sb = new StringBuilder();     
						for (int i = 0; i < ha.length; i++) {     
							if (i > 0)
								sb.append(":");     
							// Byte arguments are formatted as unsigned 8-bit values, so every byte
							// prints as exactly two lowercase hex digits.
							sb.append(String.format("%1$02x", ha[i]));     
						}     
						return sb.toString();
					}
				}
			}  
		} catch (SocketException e) {}
		return "";
	}
	
	/**
	 * 获取JSON数据，连接超时3秒，读取超时5秒
	 * @param serverPath
	 * @return
	 */
	public String getJSONData(String serverPath) {
		// Stays empty unless a 200 response with a body is read, so callers get an empty string on
		// failure or on any other status.
		StringBuilder newVerJSON = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);

			HttpResponse response = client.execute(new HttpGet(serverPath));
			HttpEntity entity = response.getEntity();
			if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent(), "UTF-8"),
						8192);
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Every line gets a trailing newline, the last one included.
					newVerJSON.append(line + "\n");
				}
				reader.close();
			}
		} catch (Exception e) {
			// Drops partly read text so that a failure never returns truncated data.
			newVerJSON.setLength(0);
			Log.e("SyrotoUtils.getJSONStr", e.getMessage());
		} finally {
			// Runs on every path to release connections; the return in this block supplies the
			// result in both the success and the failure case.
			client.getConnectionManager().shutdown();
			return newVerJSON.toString();
		}
	}

	/**
	 * 取得完整url请求路径
	 * 
	 * @param type
	 *            决定地址类型
	 * @param ctx
	 * @return
	 */
	public String GetURL(int type,Context ctx) {
		
		StringBuffer urlBuffer = new StringBuffer(URL_PREFIX);
		switch (type) {
		
		case AUTH:
			urlBuffer.append(URL_AUTH_IP);
			urlBuffer.append(":");
			urlBuffer.append(URL_AUTH_PORT);
			urlBuffer.append(URL_AUTH_SUFFIX);
			// The stbid query value is the text identifier, or the demo placeholder when demo mode
			// is on.
			urlBuffer.append(getMacAddress(ctx,MAC_TYPE_STRING));
			break;
		case UPDATE_VERSION: //更新
			urlBuffer.append(URL_UPDATE_IP); //ip地址
			urlBuffer.append(URL_UPDATE_SUFFIX); //后缀
			urlBuffer.append(APPVERSION);

			break;
		case UPDATE_APPNAME://更新
			urlBuffer.append(URL_UPDATE_IP); //ip地址
			urlBuffer.append(URL_UPDATE_SUFFIX); //后缀
			urlBuffer.append(APPNAME);
			break;
		case APP:
			urlBuffer.append(URL_APP_IP);
			urlBuffer.append(URL_APP_SUFFIX);
			break;
		case APP_BACK_URL:
			urlBuffer.append(URL_APP_IP);
			urlBuffer.append(URL_PAGEBACK_SUFFIX);
			break;
		// These two cases give host and port only, with no path.
		case PROXY_IP_PORT:
			urlBuffer.append(URL_APP_IP);
			urlBuffer.append(":").append(URL_PROXY_PORT);
			break;
		case PT_IP_PORT:
			urlBuffer.append(URL_APP_IP);
			urlBuffer.append(":").append(URL_PTIP_PORT);
			break;
		}

		return urlBuffer.toString();
	}

	public int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			// Looks up PACKAGENAME rather than the context's own package.
			verCode = context.getPackageManager().getPackageInfo(PACKAGENAME, 0).versionCode;
		} catch (Exception e) {
			Log.e("SyrotoUtils.getVerCode", e.getMessage());
		}
		return verCode;
	}

	public String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(PACKAGENAME, 0).versionName;

		} catch (Exception e) {
			Log.e("SyrotoUtils.getVerName", e.getMessage());
		}
		return verName;
	}

	public boolean isNetworkAvailable(Context context) {
		try {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != connectivity) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// Both isConnected and the CONNECTED state must hold; any other case, or an
				// exception, falls through to false.
				if (null != info && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						// 判断当前网络是否已经连接
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("SyrotoUtils.isNetworkAvailable", e.getMessage());
		}
		return false;
	}
}
