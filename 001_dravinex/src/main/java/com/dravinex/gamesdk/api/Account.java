/*
 * Holds one account's login data and converts lists of accounts to and from XML text.
 * writeToString writes a users root with one user element per account and a child tag for each of
 * uid, acc, nick, img, pwd, itype, isSetPwd and idCard. parse reads that same layout back into new
 * Account objects in document order. The token and status fields are not written, so they take
 * their defaults after a round trip.
 */
package com.dravinex.gamesdk.api;

import android.util.Xml;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Account implements Serializable{
	private String token;
	private String uid;
	private String accId;
	private String nickName;
	private String pwd;
	private String itype;
	/**
	 * Starts at -1 and keeps that value until setStatus is called; it is not stored in the XML.
	 */
	private int status = -1;
	private String img;
	private boolean isSetPwd;
	private String idCard;
	
	public Account(){
	}
	
	/**
	 * Sets only these five fields; token, img and idCard stay null, status stays -1 and isSetPwd
	 * stays false.
	 */
	public Account(String uid,String accId,String pwd,String itype,String nickName){
		this.uid = uid;
		this.accId = accId;
		this.nickName = nickName;
		this.pwd = pwd;
		this.itype = itype;
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAccId() {
		return accId;
	}
	public void setAccId(String accId) {
		this.accId = accId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getItype() {
		return itype;
	}
	public void setItype(String itype) {
		this.itype = itype;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	

	/**
	 * Builds the whole document in memory and returns it as a string. An empty list gives a
	 * document with an empty users element.
	 */
	public static String writeToString(List<Account> accounts) throws Exception{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("utf-8", true);
		serializer.startTag("", "users");
		for(Account a : accounts){
			serializer.startTag("", "user");
			
			serializer.startTag("", "uid");
			// A null uid, nickname, image or idCard is written as empty text, so parse reads it
			// back as "" rather than null.
			serializer.text(a.getUid() == null ? "" : a.getUid());
			serializer.endTag("", "uid");
			
			serializer.startTag("", "acc");
			serializer.text(a.getAccId());
			serializer.endTag("", "acc");
			
			serializer.startTag("", "nick");
			// If the serializer throws on the nickname, an empty nick element is written instead
			// and serialization goes on.
			try {
				serializer.text(a.getNickName() == null ? "" : a.getNickName());
			} catch (Exception e) {
				serializer.text("");
			}
			serializer.endTag("", "nick");
			
			serializer.startTag("", "img");
			serializer.text(a.getImg() == null ? "" : a.getImg());
			serializer.endTag("", "img");
			
			serializer.startTag("", "pwd");
			serializer.text(a.getPwd());
			serializer.endTag("", "pwd");
			
			serializer.startTag("", "itype");
			serializer.text(a.getItype());
			serializer.endTag("", "itype");
			
			serializer.startTag("", "isSetPwd");
			// String concatenation writes the boolean as the text "true" or "false", which parse
			// reads back.
			serializer.text(a.getIsSetPwd() + "");
			serializer.endTag("", "isSetPwd");
			
			serializer.startTag("", "idCard");
			serializer.text(a.getIdCard() == null ? "" : a.getIdCard());
			serializer.endTag("", "idCard");
			
			serializer.endTag("", "user");
		}
		serializer.endTag("", "users");
		serializer.endDocument();
		return writer.toString();
		
	}
	
	
	
	/**
	 * Reads the stream as UTF-8 and returns the accounts in the order their user elements close.
	 * Tags with other names are skipped.
	 */
	public static List<Account> parse(InputStream xml) throws Exception{
		List<Account> accounts = new ArrayList<Account>();
		Account current = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xml, "UTF-8");
		int eventType = parser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Each field tag is applied to the account opened by the latest user start tag, so
				// field tags must sit inside a user element; outside one, current is null.
				if("user".equals(parser.getName())){
					current = new Account();
				}else if("uid".equals(parser.getName())){
					current.setUid(parser.nextText());
				}else if("acc".equals(parser.getName())){
					current.setAccId(parser.nextText());
				}else if("nick".equals(parser.getName())){
					current.setNickName(parser.nextText());
				}else if("img".equals(parser.getName())){
					current.setImg(parser.nextText());
				}else if("pwd".equals(parser.getName())){
					current.setPwd(parser.nextText());
				}else if("itype".equals(parser.getName())){
					current.setItype(parser.nextText());
				}else if("isSetPwd".equals(parser.getName())){
					// Only the exact text "true" sets the flag. Any other text, such as "TRUE" or
					// "", clears it.
					current.setIsSetPwd("true".equals(parser.nextText()) ? true : false);
				}else if("idCard".equals(parser.getName())){
					current.setIdCard(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				// The account is added only when its user element closes, and current is reset so
				// a later field tag cannot change an account already in the list.
				if("user".equals(parser.getName())){
					accounts.add(current);
					current = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return accounts;
	}

	public void setIsSetPwd(boolean isSetPwd) {
		this.isSetPwd = isSetPwd;
	}

	public boolean getIsSetPwd() {
		return isSetPwd;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

}
