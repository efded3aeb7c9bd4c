/*
 * Turns a server JSON reply into a code, message and content triple through two static parsers
 * that follow one pattern. Each reads the whole stream, fills a new MyResult, swallows any
 * exception and closes the stream in finally. Callers therefore get an object rather than null and
 * check OK() for success.
 */
package com.pridebex.LighthouseDA.model;

import com.pridebex.LighthouseDA.AppException;
import com.pridebex.LighthouseDA.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyResult extends Base{

	private int ResultCode=-1;
	private String ResultMessage="";
	private String ResultContent="";

	public int getResultCode() {
		return ResultCode;
	}

	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}

	public String getResultMessage() {
		return ResultMessage;
	}

	public void setResultMessage(String resultMessage) {
		ResultMessage = resultMessage;
	}

	public String getResultContent() {
		return ResultContent;
	}

	public void setResultContent(String resultContent) {
		ResultContent = resultContent;
	}

	public static MyResult Parse(InputStream pInputStream) throws IOException,
			AppException {

		MyResult temp = new MyResult();
		try {

			String jsonStr = StringUtils
					.InputStreamToString(pInputStream);
			
			JSONObject jo =  new JSONObject(jsonStr);

			// Fields are set in order, and a failure stops the rest: if resultcode is 0 but
			// resultmessage is missing, the result keeps code 0 with an empty message, and OK()
			// still returns true.
			temp.setResultCode(jo.getInt("resultcode"));
			temp.setResultMessage(jo.getString("resultmessage"));
			temp.setResultContent(jo.getString("resultcontent"));

		} catch (Exception e) {

		} finally {
			pInputStream.close();
		}

		return temp;
	}
	
	public static MyResult GlobalDataTime_Parse(InputStream pInputStream) throws IOException, AppException {

		MyResult temp = new MyResult();
		try {

			String jsonStr = StringUtils
					.InputStreamToString(pInputStream);
			
			JSONObject jo =  new JSONObject(jsonStr);
			// Only the first element of the result array is kept, as a string. An absent or empty
			// array sets code 1, and a failure before this point leaves the default -1.
			JSONArray jo_result =  jo.optJSONArray("result");

			if(jo_result!=null && jo_result.length()>0){
				temp.setResultContent(jo_result.getString(0));
				temp.setResultCode(0);
			}else{
				temp.setResultContent("");
				temp.setResultCode(1);
			}

		} catch (Exception e) {

		} finally {
			pInputStream.close();
		}

		return temp;
	}
	
	 @Override
		public String toString() {
			// Only the code and the message appear in the text; the content is left out.
			return String.format("RESULT: CODE:%d,MSG:%s", ResultCode,
					ResultMessage);
		}
	 /**
	  * True only when ResultCode is exactly 0, as the parsers set it on success.
	  */
	 public boolean OK() {
	        return ResultCode == 0;
	 }

}
