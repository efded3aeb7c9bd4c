/*
 * An ORMLite-mapped row of table tb_usertempdata that holds per-user settings: the current year's
 * id and name, FTP host, port and login, the current subject id and a list of year ids kept as one
 * string. Every field starts as an empty string, or as 21 for the port and 0 for the subject, so a
 * fresh instance has no null fields. copy() builds a separate instance with the same values, and
 * toString() joins all fields as name=value pairs.
 */
package com.pridebex.LighthouseDA.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_usertempdata")
public class UserTempData extends Entity {

	/**
	 * 用户账号
	 */
	@DatabaseField(id = true)
	private String UserID = "";
	
	/**
	 * 当前年份的id
	 */
	@DatabaseField
	private String CurrentYearID = "";
	
	/**
	 * 当前年份的名字
	 */
	@DatabaseField
	private String CurrentYearName = "";
	
	/**
	 * FTP ip
	 */
	@DatabaseField
	private String FTPIP = "";	
	
	/**
	 * FTP port
	 */
	@DatabaseField
	private int FTPPort = 21;
	
	/**
	 * FTP 帐号
	 */
	@DatabaseField
	private String FTPAccount = "";	
	
	/**
	 * FTP 密码
	 */
	@DatabaseField
	private String FTPPassword = "";	
	
	/**
	 * 当前学科id
	 */
	@DatabaseField
	private int CurrentSubjectID = 0;
	
	/**
	 * 此用户下所有年份的id列表
	 */
	@DatabaseField
	private String YearIDList = "";
	
	
	
	
	
	
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	
	
	public String getCurrentYearID() {
		return CurrentYearID;
	}
	public void setCurrentYearID(String currentYearID) {
		CurrentYearID = currentYearID;
	}
	
	
	public String getCurrentYearName() {
		return CurrentYearName;
	}
	public void setCurrentYearName(String currentYearName) {
		CurrentYearName = currentYearName;
	}
	public String getFTPIP() {
		return FTPIP;
	}
	public void setFTPIP(String fTPIP) {
		FTPIP = fTPIP;
	}
	public int getFTPPort() {
		return FTPPort;
	}
	public void setFTPPort(int fTPPort) {
		FTPPort = fTPPort;
	}
	public String getFTPAccount() {
		return FTPAccount;
	}
	public void setFTPAccount(String fTPAccount) {
		FTPAccount = fTPAccount;
	}
	public String getFTPPassword() {
		return FTPPassword;
	}
	public void setFTPPassword(String fTPPassword) {
		FTPPassword = fTPPassword;
	}
	
	
	public int getCurrentSubjectID() {
		return CurrentSubjectID;
	}
	public void setCurrentSubjectID(int currentSubjectID) {
		CurrentSubjectID = currentSubjectID;
	}
	public String getYearIDList() {
		return YearIDList;
	}
	public void setYearIDList(String yearIDList) {
		YearIDList = yearIDList;
	}
	@Override
	public String toString() {
		// The output runs field by field in declaration order, for example "UserID=u1
		// ,CurrentYearID=y2 ,...", with a space before each comma.
		StringBuilder sb = new StringBuilder();
		sb.append("UserID="+UserID);
		sb.append(" ,CurrentYearID="+CurrentYearID);
		sb.append(" ,CurrentYearName="+CurrentYearName);
		sb.append(" ,FTPIP="+FTPIP);
		sb.append(" ,FTPPort="+FTPPort);
		sb.append(" ,FTPAccount="+FTPAccount);
		sb.append(" ,FTPPassword="+FTPPassword);
		sb.append(" ,CurrentSubjectID="+CurrentSubjectID);
		sb.append(" ,YearIDList="+YearIDList);
		return sb.toString();
	}
	/**
	 * Each String field goes through new String(...), and a null field becomes "", so a copy has
	 * no null strings even if setters stored null in the source. The two int fields are copied by
	 * value.
	 */
	public UserTempData copy()
	{
		UserTempData temp = new UserTempData();
		temp.setUserID(UserID == null?"":new String(UserID));
		temp.setCurrentYearID(CurrentYearID == null?"":new String(CurrentYearID));
		temp.setCurrentYearName(CurrentYearName == null?"":new String(CurrentYearName));
		temp.setFTPIP(FTPIP == null?"":new String(FTPIP));
		temp.setFTPPort(FTPPort);
		temp.setFTPAccount(FTPAccount == null?"":new String(FTPAccount));
		temp.setFTPPassword(FTPPassword == null?"":new String(FTPPassword));
		temp.setCurrentSubjectID(CurrentSubjectID);
		temp.setYearIDList(YearIDList == null?"":new String(YearIDList));
		return temp;
	}
	
	
}
