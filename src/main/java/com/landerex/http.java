/*
 * Queries several traffic-police sites for a vehicle's or a driver's violation records and parses
 * the returned HTML into wfinfo and wfinfo2 records. Some sites are reached through Apache
 * HttpClient. Others get hand-written HTTP/1.1 requests over a raw Socket, with browser-like
 * headers and a stored cookie. Calls chain: getCookie stores a session cookie in the vehicle,
 * getwfinfo posts the plate and calls getwfinfo2 only on one particular reply, and getwfinfo2
 * hands the page to wfdo; the driver path runs getdriverinfo, getdriverinfo2 and driverinforeader,
 * and getdriverwfResult feeds getdriverwfs. Results and errors are not returned but left in the
 * shared vehicle and currentDriver fields (state 8 plus a message) and in the lists, which only
 * grow.
 */
package com.landerex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class http {

	// the sites' addresses, today's by default
	public static String nxHost="www.nxjj.gov.cn";
	/**
	 * The host, port and URL fields are public, static and mutable, so changing one redirects
	 * every later request of every instance. The raw-socket methods still write fixed Host and
	 * Referer headers that are not rebuilt from these fields.
	 */
	public static int nxPort=80;
	public static String jxHost="jx.jxhld.gov.cn";
	public static int jxPort=8088;
	public static String fjUrl="http://jjcx.fjgat.gov.cn:800";
	public static String ordosUrl="http://218.21.213.91:9081";
	public static String logUrl="http://m.applog.example";

	private int xh=0;
	/**
	 * Shared by most methods. The vehicle methods replace it with their argument, while the
	 * driver, post6 and post methods read its cookie or write its state and info. They therefore
	 * see whichever vehicle was set last, or a fresh vehicle if none was.
	 */
	private vehicle vehicle=new vehicle();
	private wfinfo wfdetail;
	public String updateDataTime="";
	List<wfinfo>  wdwfs=new ArrayList<wfinfo>();
	/**
	 * Filled by wfdo through getoneinfo, appended on every call and never cleared, so repeated
	 * queries on one instance accumulate rows.
	 */
	List<wfinfo>  bswfs=new ArrayList<wfinfo>();
	/**
	 * Filled by getdriverwfs; like bswfs it keeps growing across queries on the same instance.
	 */
	List<wfinfo2>  driverwfs=new ArrayList<wfinfo2>();
	/**
	 * Set by each driver method before any network work. The parsers write into it and the error
	 * paths set its state to 8, so it must be assigned before getdriverwfs or driverinforeader
	 * run.
	 */
	private driver currentDriver;
	
	List<NameValuePair> nvpsref= new ArrayList<NameValuePair>();  
	/**
	 * Returns the field itself, so callers see rows added later.
	 */
	public List<wfinfo2> getdriverwfs(){
		return driverwfs;
	}
	
	/**
	 * Sends str unchanged as a UTF-8 form body with 20-second connect and read timeouts. The reply
	 * is decoded with the platform default charset and its lines are joined without line breaks.
	 * Any exception is printed and yields "", since resultStr is set only after the whole body has
	 * been read.
	 */
	public  String post(String strUrl,String str )
	{
		String resultStr="";
		StringBuilder sb2=new StringBuilder();	
		try
		{
			HttpPost httppost = new HttpPost(strUrl);
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			StringEntity requesthttpentity = new StringEntity(str, "UTF-8");
			requesthttpentity.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(requesthttpentity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity httpentity = response.getEntity();
			InputStream inputstream = httpentity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));

			String s;
			while ((s = reader.readLine()) != null) {
			    sb2.append(s);
			}
			resultStr=sb2.toString();
		} catch (Exception e){
			e.printStackTrace();
		}
		return resultStr;		
	}
	
	/**
	 * Downloads an image for the query identified by veh.Qid and veh.imageNoid, sending the
	 * vehicle's cookie and a fixed Referer so the request belongs to the same session. Returns
	 * null on any exception or when the bytes do not decode as an image.
	 */
	public Bitmap loadRmoteImage(vehicle veh){
        String strUrl=fjUrl+"/image.aspx?id="+veh.Qid+"&d="+veh.imageNoid;
        String Referer="http://jjcx.fjgat.gov.cn:800/jdcwfcx.aspx";
        Bitmap bitmap=null;
        try
        {
        HttpGet httpget = new HttpGet(strUrl);
        httpget.setHeader("Referer",Referer);
        httpget.setHeader("Cookie",veh.cookie);      
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity httpentity = response.getEntity();
        InputStream is = httpentity.getContent();
        long length = httpentity.getContentLength();
        // Content-Length is -1 when absent and a long in general. Anything negative or beyond int
        // range goes to the EntityUtils branch, which reads until end of stream.
        int total = (length >= 0 && length <= Integer.MAX_VALUE) ? (int) length : -1;
        Log.d("test1", "返回大小" + total);
        if (total != -1){
            int current = 0;
            int hasRead = 0;
            //初始化存储图片内容的字节数组
            byte[] buff = new byte[total];
            //开始每次读取1024个字节
            byte[] btemp = new byte[1024];
            // Each pass reads at most the bytes still missing: with 3000 declared bytes the passes
            // take 1024, 1024, then 952. A read of 0 or -1 stops early, and only hasRead bytes are
            // decoded.
            while (hasRead < total){
                current = is.read(btemp, 0, Math.min(btemp.length, total - hasRead));
                if (current <= 0){
                    break;
                }
                System.arraycopy(btemp, 0, buff, hasRead, current);
                hasRead += current;
            }
            //将字节数组转为位图
            bitmap = BitmapFactory.decodeByteArray(buff, 0, hasRead);
        }       
        else{
            byte[] buff = EntityUtils.toByteArray(httpentity);
            bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        }
        httpclient.getConnectionManager().shutdown();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  bitmap;
    }
	
	 public wfinfo getwfdetail()
	    {
	    	return wfdetail;
	    }
	    

	    
	     /**
	      * Background task that posts one message string to the log endpoint; its pre- and
	      * post-execute hooks only call super.
	      */
	     class Task extends AsyncTask<String, Integer, String>
	    {
	        @Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	        }

	        @Override
	        protected void onPostExecute(String result)
	        {
	            super.onPostExecute(result);

	        }

	        /**
	         * Sends params[0] as the form field d_message in UTF-8 and always returns "", whether
	         * or not the request worked.
	         */
	        @Override
	        protected String doInBackground(String... params)
	        {
	            String results = "";
	            String strUrl=logUrl+"/android/savelog.asp";
	            try
	            {
	            	BasicNameValuePair pair = new BasicNameValuePair("d_message", params[0]);
	            	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	            	nvps.add(pair);
	                HttpEntity requesthttpentity = new UrlEncodedFormEntity(nvps, "UTF-8");
	                HttpPost httppost = new HttpPost(strUrl);
	                httppost.setEntity(requesthttpentity);
	                HttpClient httpclient = new DefaultHttpClient();
	                HttpResponse response = httpclient.execute(httppost);
	                HttpEntity httpentity = response.getEntity();
	            	
	            	  InputStream inputstream = httpentity.getContent();           
	                  String encode="UTF-8";        
	                  BufferedReader reader = new BufferedReader(new InputStreamReader(
	                          inputstream, encode));
	                  String s;
	                  // The lines are read only to consume the reply; nothing is kept.
	                  while (((s = reader.readLine()) != null)) {}  
	              
	            } catch (Exception e)
	            {
	              
	                e.printStackTrace();
	            }
	            return  results;
	        }
	    }
	    
	    /**
	     * Sends each distinct message at most once per stored database. The message itself is the
	     * key and is marked "1" before the send, and a message already marked returns without
	     * starting a Task. Because the mark is written before the task runs, a failed send is not
	     * retried.
	     */
	    public void saveLog(String loginfo) {	    	   
	       if (! new database().getValue(loginfo).equals("1")){
	    	   new database().setValue( loginfo, "1");
	       }
	       else{return;}
	    	
	        
	        new Task().execute(loginfo);
	    }
	    
	public String getQid(vehicle veh){
	        // The random r parameter makes each URL differ. The GBK-decoded reply is returned with
	        // its line breaks removed, or whatever had been read before an exception.
	        String strUrl=fjUrl+"/submit.aspx"+"?q_tty=6&q_hpzl="+veh.imageID+"&r="+Math.random();
	        String Referer="http://jjcx.fjgat.gov.cn:800/jdcwfcx.aspx";
	        Log.d("test1", strUrl);
	        StringBuilder sb2=new StringBuilder();
	        try
	        {
	        HttpGet httpget = new HttpGet(strUrl);
	        httpget.setHeader("Referer",Referer);
	        httpget.setHeader("Cookie",veh.cookie);        
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response = httpclient.execute(httpget);
	        HttpEntity httpentity = response.getEntity();
	        InputStream inputstream = httpentity.getContent();           
	        String encode="GBK";        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(
	                inputstream, encode));
	        String s;
	        while (((s = reader.readLine()) != null)) {
	            sb2.append(s);
	            Log.d("test1", s);
	        }
	        } catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        return  sb2.toString();
	    }
	
	
	 /**
	  * Sends a GET over a raw socket with the vehicle cookie and only logs the reply; the returned
	  * string is always empty. Assigning the vehicle field here means later methods use veh's
	  * cookie and report into veh.
	  */
	 public String geturl(
				vehicle veh) {
			String cookieStr = "";
			StringBuilder sb = new StringBuilder();
			vehicle = veh;
			try {
				Socket s = new Socket(jxHost, jxPort);
				OutputStream out = s.getOutputStream();
				PrintWriter output = new PrintWriter(out, true);
				// The request is built by hand. Each header ends in CRLF, and the cookie header
				// adds an extra CRLF, which is the blank line that closes the header block.
				// Connection: close makes the server end the stream, so the readLine loop reaches
				// null.
				sb.append("GET"+" /car/6.do"+" HTTP/1.1\r\n");
				sb.append("Host: jx.jxhld.gov.cn:8088"+"\r\n");
				sb.append("Connection: close"+"\r\n");
				sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
				sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
				sb.append("Referer: http://jx.jxhld.gov.cn:8088/zhcx/web/car_jsp/car_wf.jsp\r\n");
				sb.append("Accept-Encoding: identity\r\n");
				sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
				sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
				sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
				// println appends the platform line separator after the built text; for a GET it
				// lands after the blank line.
				output.println(sb.toString());
				Log.d("test1", sb.toString());
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						s.getInputStream(), "UTF-8"));
				String line;
				while (((line = reader.readLine()) != null)) {
					Log.d("test1", line);
				}
				s.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				vehicle.state = 8;
				vehicle.info = "连接服务器出现错误，请稍候再试。。。";
			}

			return cookieStr;
		}
	
	/**
	 * Posts the driver's name, jszh and dabh and passes the page to getdriverwfs. Only the name is
	 * URL-encoded (as UTF-8); jszh and dabh are sent as given. Returns an empty string, since
	 * records land in driverwfs and failures in currentDriver.
	 */
	public String getdriverwfResult(driver	driver){
        String resultStr="";
        String sname="";
        try {
			sname=URLEncoder.encode(driver.name, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String ref="xm="+sname+"&sfzmhm="+driver.jszh+"&dabh="+driver.dabh;
		String cookieStr = "";
		StringBuilder sb2;
		StringBuilder sb = new StringBuilder();
		currentDriver=driver;
		try {
			Socket s = new Socket(nxHost, nxPort);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true);
			sb.append("POST"+" /sys/jsywzGuest_displayAll.act?flag=true HTTP/1.1\r\n");
			sb.append("Host: www.nxjj.gov.cn\r\n");
			sb.append("Connection: close"+"\r\n");
			// Content-Length is the character count of ref, which equals the byte count only while
			// ref is ASCII.
			sb.append("Content-Length: " + ref.length()+"\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Referer: http://www.nxjj.gov.cn/web/nxjjxxw/index.jsp\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Accept-Encoding: identity\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			// The cookie comes from the shared vehicle field, not from the driver.
			sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
			sb.append(ref);
			output.println(sb.toString());
			Log.d("test1", sb.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			String line;
			sb2 = new StringBuilder();
			while (((line = reader.readLine()) != null)) {
				Log.d("test1", line);
				sb2.append(line);
				if(line.indexOf("版权所有")>-1){					
					break;
				}
			}
			s.close();
			resultStr = sb2.toString();
			getdriverwfs(resultStr);
		} catch (Exception e) {
			e.printStackTrace();
			currentDriver.state = 8;
			currentDriver.info = "连接服务器出现错误，请稍候再试。。。";
		}

		return cookieStr;
		
		
	}
	
	/**
	 * Removes every "0fe8" from the page, then takes each row of class jszArea1 and its td cells.
	 * Only rows with exactly eight cells become records; other rows are only logged. A record is
	 * one "<#>"-separated string: jszh, then cells 3, 2, 1, 4, 6, 5 and 7 in that order, with
	 * cells 2 and 1 passed through getZH, so cell 0 is dropped and the order differs from the
	 * page.
	 */
	public void getdriverwfs(String html){
		html=html.replace("0fe8", "");
		str s= new str();
		List<String>  ss=s.getArrayStr(html, "<tr class=\"jszArea1\">", "</tr>");
		for(int i=0;i<ss.size();i++){
			List<String> sss=s.getArrayStr(ss.get(i), "<td>", "</td>");
			for(int j=0;j<sss.size();j++){
				Log.d("test1",j+":"+sss.get(j).trim());
			}
			
			if(sss.size()==8){
				StringBuilder sb=new StringBuilder();
				sb.append(currentDriver.jszh+"<#>");
				sb.append(sss.get(3).trim()+"<#>");
				sb.append(s.getZH(sss.get(2).trim())+"<#>");
				sb.append(s.getZH(sss.get(1).trim())+"<#>");
				sb.append(sss.get(4).trim()+"<#>");
				sb.append(sss.get(6).trim()+"<#>");
				sb.append(sss.get(5).trim()+"<#>");
				sb.append(sss.get(7).trim()+"<#>");
				
				wfinfo2 wfinfo= new wfinfo2();
				wfinfo.setvalue(sb.toString());
				driverwfs.add(wfinfo);
			}
		}
	}
	
	
	/**
	 * First step of the driver lookup: posts the form to the init action and reads until it can
	 * tell the outcome, then calls getdriverinfo2 for the details page. Returns "" in every case;
	 * the outcome is left in currentDriver.
	 */
	public String getdriverinfo(driver	driver){
        String resultStr="";
        String sname="";
        try {
			sname=URLEncoder.encode(driver.name, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String ref="xm="+sname+"&sfzmhm="+driver.jszh+"&dabh="+driver.dabh;
		StringBuilder sb = new StringBuilder();
		currentDriver=driver;
		try {
			Socket s = new Socket(nxHost, nxPort);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true);
			sb.append("POST"+" /sys/jsywzGuest_init.act HTTP/1.1\r\n");
			sb.append("Host: www.nxjj.gov.cn\r\n");
			sb.append("Connection: close"+"\r\n");
			sb.append("Content-Length: " + ref.length()+"\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Referer: http://www.nxjj.gov.cn/sys/jsywzGuest_displayJsyInfo.act\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Accept-Encoding: identity\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
			sb.append(ref);
			output.println(sb.toString());
			Log.d("test1", sb.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			String line;
			while (((line = reader.readLine()) != null)) {
				Log.d("test1", line);
				// An error notice in the body, or a reply whose Content-Length header reads 127,
				// means the entered data did not match. Both cases set state 8 and a retry
				// message, then close the socket and return.
				if(line.indexOf("你输入的信息有误")>-1){
					currentDriver.state = 8;
					currentDriver.info = "你输入的信息有误，请按照驾驶证重新输入，并查询！";
					s.close();
					return resultStr;
				}
				// indexOf matches any line containing the text, so "Content-Length: 1270" also
				// counts as 127 and "Content-Length: 550" would count as 55.
				if(line.indexOf("Content-Length: 127")>-1){
					currentDriver.state = 8;
					currentDriver.info = "你输入的信息有误，请按照驾驶证重新输入，并查询！";
					s.close();
					return resultStr;
				}
				// A 55-length reply is taken as success and stops reading. If neither marker
				// appears, the loop runs to end of stream and getdriverinfo2 is still called.
				if(line.indexOf("Content-Length: 55")>-1){
					break;
				}
			}
			s.close();
			getdriverinfo2(currentDriver);
		} catch (Exception e) {
			e.printStackTrace();
			currentDriver.state = 8;
			currentDriver.info = "连接服务器出现错误，请稍候再试。。。";
		}
		return resultStr;
	}	
	
	/**
	 * Posts the same form to the details action and collects the body up to, but not including,
	 * the first line with the "特别提醒" notice. It then lets driverinforeader fill currentDriver, and
	 * returns "" always.
	 */
	public String getdriverinfo2(driver	driver){
        String resultStr="";
        String sname="";
        try {
			sname=URLEncoder.encode(driver.name, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String ref="xm="+sname+"&sfzmhm="+driver.jszh+"&dabh="+driver.dabh;
		String cookieStr = "";
		StringBuilder sb2;
		StringBuilder sb = new StringBuilder();
		currentDriver=driver;
		try {
			Socket s = new Socket(nxHost, nxPort);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true);
			sb.append("POST"+" /sys/jsywzGuest_displayJsyInfo.act HTTP/1.1\r\n");
			sb.append("Host: www.nxjj.gov.cn\r\n");
			sb.append("Connection: close"+"\r\n");
			sb.append("Content-Length: " + ref.length()+"\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Referer: http://www.nxjj.gov.cn/sys/jsywzGuest_displayJsyInfo.act\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Accept-Encoding: identity\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
			sb.append(ref);
			output.println(sb.toString());
			Log.d("test1", sb.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			String line;
			sb2 = new StringBuilder();
			while (((line = reader.readLine()) != null)) {
				Log.d("test1", line);			
				// The check comes before the append, which is why the notice line itself is left
				// out.
				if(line.indexOf("特别提醒")>-1){					
					break;
				}
				sb2.append(line);
			}
			s.close();
			resultStr = sb2.toString();
			driverinforeader(resultStr);
		} catch (Exception e) {
			e.printStackTrace();
			currentDriver.state = 8;
			currentDriver.info = "连接服务器出现错误，请稍候再试。。。";
		}
		return cookieStr;
	}	
	
	
	/**
	 * Cuts the text from the licence-info heading to the next </table>, drops every "0:00:00.000"
	 * time suffix, and takes the cells that follow bgcolor="#ffffff">. Only exactly ten cells fill
	 * currentDriver: cell 0 is skipped, cells 1 and 2 go through getZH into fzjg and zt, and cells
	 * 3 to 9 go trimmed into ljjf, yxzs, yxqz, lzrq, syrq, qfrq and zjcx. Any other count leaves
	 * the driver unchanged.
	 */
	public void driverinforeader(String html){
        str s= new str();
        html=s.getStr(html, "您的驾驶证信息", "</table>").replace("0:00:00.000", "");
        List<String>  ss=s.getArrayStr(html, "bgcolor=\"#ffffff\">", "</td>");
        if(ss.size()==10){
        	currentDriver.fzjg=s.getZH(ss.get(1).trim());
        	currentDriver.zt=s.getZH(ss.get(2).trim());
        	currentDriver.ljjf=ss.get(3).trim();
        	currentDriver.yxzs=ss.get(4).trim();
        	currentDriver.yxqz=ss.get(5).trim();
        	currentDriver.lzrq=ss.get(6).trim();
        	currentDriver.syrq=ss.get(7).trim();
        	currentDriver.qfrq=ss.get(8).trim();
        	currentDriver.zjcx=ss.get(9).trim();
        }
	}
	
	/**
	 * Loads the query page to obtain a session cookie and the cols value embedded in a script
	 * line, storing both in veh. veh also becomes the shared vehicle field. Returns "" always.
	 */
	public String getCookie(
			vehicle veh) {
		String cookieStr = "";
		StringBuilder sb = new StringBuilder();
		vehicle = veh;
		try {
			Socket s = new Socket(jxHost, jxPort);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true);
			sb.append("GET"+" /zhcx/web/car_jsp/car_wf.jsp HTTP/1.1\r\n");
			sb.append("Host: jx.jxhld.gov.cn:8088"+"\r\n");
			sb.append("Connection: close"+"\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22\r\n");
			sb.append("Referer: http://jx.jxhld.gov.cn:8088/zhcx/web/car_jsp/car_wf.jsp\r\n");
			sb.append("Accept-Encoding: identity\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
			output.println(sb.toString());
			Log.d("test1", sb.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			String dbstr = "<script type=\"text/javascript\">cols = '";
			String line;
			while (((line = reader.readLine()) != null)) {
				Log.d("test1", line);
				// "Set-Cookie: " is 12 characters, so the value runs from index 12 to the first
				// ";": "Set-Cookie: id=abc; Path=/" stores "id=abc;". This assumes the header
				// starts the line and contains a ";", and a later Set-Cookie line overwrites an
				// earlier one.
				if(line.indexOf("Set-Cookie: ")>-1){
					   veh.cookie=(line.substring(12, line.indexOf(";")))+";";
				}
				if (line.indexOf(dbstr)>-1){
					// cols is the rest of the line after the marker minus its last ten characters.
					// The break means the remainder of the page is never read.
					veh.cols=line.substring(line.indexOf(dbstr)+dbstr.length(),line.length()-10);
					break;
				}
			}
			// the column marker was never found
			if (line == null) {
				s.close();
				return cookieStr;
			}
			Log.d("test1", vehicle.cols);
			reader.close();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
			vehicle.state = 8;
			vehicle.info = "连接服务器出现错误，请稍候再试。。。";
		}

		return cookieStr;
	}
	/**
	 * Packs the first three escaped bytes of sf's UTF-8 URL encoding into one int. For "%E9%87%8D"
	 * the parts are 0xE9, 0x87 and 0x8D, giving 233*65536 + 135*256 + 141 = 15304589. Characters
	 * before the first "%" fall into ss[0] and are ignored. Input with fewer than three escaped
	 * bytes makes ss[3] throw ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	public int getBa(String sf){
		int ret=0;
		try {
			String sf1= URLEncoder.encode(sf, "utf-8");
			String[] ss=sf1.split("%");
			int d1=Integer.parseInt(ss[1],16);
			int d2=Integer.parseInt(ss[2],16);
			int d3=Integer.parseInt(ss[3],16);
			ret=d1*256*256+(d2*256+d3);
			Log.d("test1", ret+"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Posts the vehicle's plate type, plate and engine number to the init action. A particular
	 * reply leads to getwfinfo2 and the full list; a wrong-data reply sets state 8 on the vehicle
	 * instead.
	 */
	public void getwfinfo(vehicle veh){
		vehicle = veh;
		StringBuilder sb = new StringBuilder();
		// The bracketed placeholders are replaced below; the Submit value and the trailing
		// "&=true" are sent as fixed text.
		String ref = "hpzl=[HPZL]&hphm=[SF][HPHM]&clsbdh=[ENG]&Submit=+%E9%87%8D+%E5%A1%AB+&=true";
		String ss="";
		try {
			// Only the first character of sf is URL-encoded; the second is put raw in front of
			// hphm. sf needs at least two characters, and substring(1, 2) runs outside any try, so
			// a shorter sf throws out of the method. hpzl, hphm and engine are inserted unencoded.
			ss=URLEncoder.encode(veh.sf.substring(0, 1), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ref=ref.replace("[SF]", ss);
		ref=ref.replace("[HPZL]", veh.hpzl);
		ref=ref.replace("[HPHM]", veh.sf.substring(1, 2)+veh.hphm);
		ref=ref.replace("[ENG]", veh.engine);
		
		try {
			Socket s = new Socket(nxHost, nxPort);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true);
			sb.append("POST"+" /sys/wzblg_init.act HTTP/1.1\r\n");
			sb.append("Host: www.nxjj.gov.cn\r\n");
			sb.append("Connection: close"+"\r\n");
			sb.append("Content-Length: " + ref.length()+"\r\n");
			sb.append("Accept: */*\r\n");
			sb.append("Origin: http://www.nxjj.gov.cn\r\n");
			sb.append("X-Requested-With: XMLHttpRequest\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded;charset=UTF-8\r\n");
			sb.append("Referer: http://www.nxjj.gov.cn/sys/jdcwzGuest_displayAll.act\r\n");
			sb.append("Accept-Encoding: identity\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
			sb.append(ref);
			output.println(sb.toString());
			Log.d("test1", sb.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			String line;
			while (((line = reader.readLine()) != null)) {
				Log.d("test1", line);
				// A cookie set in this reply replaces veh.cookie, so getwfinfo2 sends the new
				// session.
				if(line.indexOf("Set-Cookie: ")>-1){
					   veh.cookie=(line.substring(12, line.indexOf(";")))+";";
				}
				if (line.indexOf("你输入的信息有误，请按照机动车行驶证重新输入，"	)>-1){					 
					vehicle.state=8;
					vehicle.info="你输入的信息有误，请按照机动车行驶证重新输入，并查询！！";
					reader.close();
					s.close();
					return ;
				}
				// As on the driver path, a 139-length header marks rejected input and 55 marks
				// success. In the 55 case getwfinfo2 runs while this socket is still open, and
				// only afterwards does the loop break and close it.
				if (line.indexOf("Content-Length: 139")>-1) {
					vehicle.state=8;
					vehicle.info="你输入的信息有误，请按照机动车行驶证重新输入，并查询！！";
					reader.close();
					s.close();
					return;
				}
				if (line.indexOf("Content-Length: 55")>-1) {
					getwfinfo2(vehicle);
					break;
				}
			}
			s.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			vehicle.state=8;
			vehicle.info="连接服务器出现错误，请稍候再试。。。";
		}
	}
	
	
	/**
	 * Repeats the form post against the results action, collecting every line up to and including
	 * the one with the "<h3>服务要约书</h3>" heading. The collected lines are then passed to wfdo,
	 * which adds rows to bswfs.
	 */
	public void getwfinfo2(vehicle veh){
		vehicle = veh;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		String ref = "hpzl=[HPZL]&hphm=[SF][HPHM]&clsbdh=[ENG]&Submit=+%E9%87%8D+%E5%A1%AB+&=true";
		String ss="";
		try {
			ss=URLEncoder.encode(veh.sf.substring(0, 1), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ref=ref.replace("[SF]", ss);
		ref=ref.replace("[HPZL]", veh.hpzl);
		ref=ref.replace("[HPHM]", veh.sf.substring(1, 2)+veh.hphm);
		ref=ref.replace("[ENG]", veh.engine);
		
		try {
			Socket s = new Socket(nxHost, nxPort);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true);
			sb.append("POST"+" /sys/jdcwzGuest_displayAll.act HTTP/1.1\r\n");
			sb.append("Host: www.nxjj.gov.cn\r\n");
			sb.append("Connection: close"+"\r\n");
			sb.append("Content-Length: " + ref.length()+"\r\n");
			sb.append("Accept: */*\r\n");
			sb.append("Origin: http://www.nxjj.gov.cn\r\n");
			sb.append("X-Requested-With: XMLHttpRequest\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded;charset=UTF-8\r\n");
			sb.append("Referer: http://www.nxjj.gov.cn/sys/jdcwzGuest_displayAll.act\r\n");
			sb.append("Accept-Encoding: identity\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
			sb.append(ref);
			output.println(sb.toString());
			Log.d("test1", sb.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			String line;
			while (((line = reader.readLine()) != null)) {
				sb2.append(line);
				Log.d("test1", line);
				if(line.indexOf("<h3>服务要约书</h3>")>-1) {					 
					// Closing the reader also closes the socket's input stream; the later
					// s.close() is then a second close, which Socket permits.
					reader.close();
					s.close();
					break;
				}
			}
			s.close();
			wfdo(sb2.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			vehicle.state=8;
			vehicle.info="连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * True when s parses as a decimal int; overflow, empty text and null all land in the catch and
	 * yield false.
	 */
	public boolean IsInt(String s) {
		boolean result=false;
		try {
			Integer.parseInt(s);
			result=true;
		} catch (Exception e) {
			result=false;
		}
		return result;
	}

	/**
	 * Checks a yyyy-MM-dd string with leniency off, so an impossible day or month is rejected
	 * instead of rolled into the next month. A null dateStr throws NullPointerException, which
	 * escapes because only ParseException is caught.
	 */
	public boolean IsDateFormat(String dateStr)
	{
			boolean state=false;
	        SimpleDateFormat dFormat;
	        try
	        {
	            dFormat = new SimpleDateFormat("yyyy-MM-dd");
	            dFormat.setLenient(false);
	            dFormat.parse(dateStr);
	            state=true;

	        } catch (ParseException e)
	        {
	            e.printStackTrace();
	            state=false;
	        }
	        return state;
	}
	

	/**
	 * Sends an empty POST (Content-Length 0) with the shared vehicle field's cookie and logs every
	 * reply line. On failure the shared vehicle gets state 8.
	 */
	public void post6(vehicle veh)
	
	{
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		try {
			Socket s = new Socket(jxHost, jxPort);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true);
			sb.append("POST"+" /car/6.do HTTP/1.1\r\n");
			sb.append("Host: jx.jxhld.gov.cn:8088"+"\r\n");
			sb.append("Connection: close"+"\r\n");
			sb.append("Content-Length: 0\r\n");
			sb.append("Accept: application/xml, text/xml, */*\r\n");
			sb.append("Origin: http://jx.jxhld.gov.cn:8088\r\n");
			sb.append("X-Requested-With: XMLHttpRequest\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded;charset=UTF-8\r\n");
			sb.append("Referer: http://jx.jxhld.gov.cn:8088/zhcx/web/car_jsp/car_wf.jsp\r\n");
			sb.append("Accept-Encoding: identity\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
			output.println(sb.toString());
			Log.d("test1", sb.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			String line;
			while (((line = reader.readLine()) != null)) {
				if(line.length()>4){
					sb2.append(line);
				}
				Log.d("test1", line);
			}
			s.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			vehicle.state=8;
			vehicle.info="连接服务器出现错误，请稍候再试。。。";
		}
	}
	public String getquerycode(vehicle veh)
	{
        StringBuilder sb2=new StringBuilder();
        String Referer="";
        String strUrl=fjUrl+"/submit.aspx";
        Referer="http://jjcx.fjgat.gov.cn:800/jdcwfcx.aspx";
        // The query goes out as GET parameters built from the vehicle, the entered code yzm and a
        // random r, so every URL is distinct.
        String ref="q_hpzl="+veh.sf+veh.hphm+"&q_hphm="+veh.hpzl+"&q_dn="+veh.engine+"&q_sfz=undefined&q_dah=0&q_tty=5&q_tks=&q_tke=&code="+veh.yzm+"&r="+Math.random();
        strUrl=strUrl+"?"+ref;
        try
        {
        HttpGet httpget = new HttpGet(strUrl);
        httpget.setHeader("Referer",Referer);
        httpget.setHeader("Cookie",veh.cookie);        
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity httpentity = response.getEntity();
        InputStream inputstream = httpentity.getContent();           
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputstream));
        String s;
        while (((s = reader.readLine()) != null)) {
            sb2.append(s);
        }
        
        } catch (Exception e)
        {
            // Errors are written to the shared vehicle field, which is whichever vehicle was set
            // last and need not be veh.
            vehicle.state=8;
            vehicle.info="连接服务器出现错误，请稍候再试。。。";
        	e.printStackTrace();
        }
        return sb2.toString();
	    
	}
    /**
     * Posts nvps GBK-encoded with the given cookie, adds the reply's rows to bswfs through wfdo,
     * and returns the page text. On failure it returns a fixed error message instead.
     */
    public String post(List<NameValuePair> nvps,String cookieStr )
    {
        String resultStr="";
        String strUrl;
        String Referer="";
        strUrl=ordosUrl+"/ordosww/veh/wzcx/wzcx_preview.jsp";
        Referer="http://218.21.213.91:9081/ordosww/veh/wzcx/wfcx.jsp";
        StringBuilder sb2=new StringBuilder();
        try
        {
        HttpEntity requesthttpentity = new UrlEncodedFormEntity(nvps, "GBK");
        HttpPost httppost = new HttpPost(strUrl);
        httppost.setHeader("Referer",Referer);
        httppost.setEntity(requesthttpentity);
        httppost.setHeader("Cookie",cookieStr);        
        HttpClient httpclient = new DefaultHttpClient();
     
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity httpentity = response.getEntity();
        InputStream inputstream = new BufferedInputStream(httpentity.getContent());
        // the first 512 bytes decide which charset the page is read with, then are read again with it
        inputstream.mark(512);
        byte[] b=new byte[512];  
        // read may return fewer than 512 bytes, leaving the rest of b zero; this only affects the
        // charset check. reset rewinds the stream so the reader below sees the page from its first
        // byte.
        inputstream.read(b);
        inputstream.reset();
        String s2=new String(b,"GBK");
        String encode="GBK"; 
        // indexOf > 0 means a match at position 0 counts as no match and selects UTF-8.
        if(s2.indexOf("鄂尔多斯")>0){
        	encode="GBK"; 
        }
        else{
        	encode="UTF-8"; 
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputstream, encode));
        String s;
        while (((s = reader.readLine()) != null)) {
            sb2.append(s);
        }      
        wfdo(sb2.toString());
        resultStr=sb2.toString();
        } catch (Exception e)
        {
            vehicle.state=8;
            vehicle.info="连接服务器出现错误，请稍候再试。。。";
            e.printStackTrace();
            return "查询出现错误.请稍候再试.";
        }
        return resultStr;    
    }
    
    /**
     * Returns the field itself; no method shown here adds to it.
     */
    public List<wfinfo>  getwdwfs(){
    	return wdwfs;
    }
    
    public List<wfinfo>  getbswfs(){
    	return bswfs;
    }
    public vehicle getvehicle(){
    	return vehicle;
    }
    
    /**
     * Drops every "0fe8", cuts the text from the resultlist table to the confirm row, splits it
     * into <tr> blocks, and turns each block after the first into a wfinfo appended to bswfs. If a
     * row has fewer than eight td cells, getoneinfo throws, which ends the loop and leaves the
     * rows already added in place.
     */
    public void wfdo(String userStr){

        
        userStr=userStr.replace("0fe8", "");
        str s= new str();
        userStr=s.getStr(userStr, "<table class=\"resultlist\"", "<tr class=\"confirmArea\">");
        Log.d("test1", userStr);
   
        // the first row is the table header
        List<String> ls = s.getArrayStr(userStr, "<tr", "</tr>");
        for (int i =1; i< ls.size(); i++)
        {	
	            bswfs.add(getoneinfo(ls.get(i)));
	    }
    }
    
    /**
     * Reads cells 1 to 7 of one row, passing cells 1 and 2 through getZH. It builds a
     * "<#>"-separated record of vehicle.号牌号码, the time, cell 2, cell 1, then cells 4 to 7, and
     * cell 0 is never used.
     */
    public wfinfo getoneinfo(String s){
    	Log.d("test1", s);
    	StringBuilder sb= new StringBuilder();
    	
    	List<String> tds = new str().getArrayStr(s, "<td>", "</td>");

        String xw = new str().getZH(tds.get(1).trim());
        Log.d("test1", xw);
        String dd = new str().getZH(tds.get(2).trim());
        Log.d("test1", dd);
        String sj = tds.get(3).trim();
        // Drops the ".000" milliseconds and widens a two-digit year. When the text before the
        // first "-" has two characters, "20" is prefixed, so a yy-MM-dd value becomes 20yy-MM-dd;
        // four-digit years pass unchanged.
        sj=sj.replace(".000","");
       	if(sj.split("-")[0].length()==2){
    		sj="20"+sj;
    	}
        String fk = tds.get(4).trim();
        String jf = tds.get(5).trim();
        String jfzt = tds.get(6).trim();
        String clzt = tds.get(7).trim();

        wfinfo wfinfo= new wfinfo();
        
        
        // The plate comes from the shared vehicle field, so rows reached through post, which does
        // not set that field, carry whichever vehicle was set last.
        sb.append(vehicle.号牌号码+"<#>");
        sb.append(sj+"<#>");
        sb.append(dd+"<#>");
        sb.append(xw+"<#>");
        sb.append(fk+"<#>");
        sb.append(jf+"<#>");
        sb.append(jfzt+"<#>");
        sb.append(clzt+"<#>");
        wfinfo.setvalue(sb.toString());
        
        return wfinfo;
    	
    }
    
}
