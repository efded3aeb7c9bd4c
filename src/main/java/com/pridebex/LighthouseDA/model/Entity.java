/*
 * Adds a cache key, result code and result message to every entity; the defaults are -1 and empty
 * strings, so an unfilled entity never reads as code 0.
 */
package com.pridebex.LighthouseDA.model;

public abstract class Entity extends Base {

	private String CacheKey="";
	private int ResultCode=-1;
	private String ResultMessag="";
	
	public String getCacheKey() {
		return CacheKey;
	}
	public void setCacheKey(String cacheKey) {
		CacheKey = cacheKey;
	}
	public int getResultCode() {
		return ResultCode;
	}
	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}
	public String getResultMessag() {
		return ResultMessag;
	}
	public void setResultMessag(String resultMessag) {
		ResultMessag = resultMessag;
	}

}
