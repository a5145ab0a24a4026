/*
 * Holds one private message between two users: sender and receiver, text, type, timestamps and
 * delivery details, in a serializable bean of getters and setters. Its one piece of logic,
 * toInsertTempTableSql, writes some of these fields as a literal SQL INSERT for the temp_message
 * table. Each text value passes through escape before it is put in quotes.
 */
package com.teltazo.cloud.vo.im;

import java.io.Serializable;
import java.util.Date;

public class PrivateLetterEntity implements Serializable{

	private static final long serialVersionUID = 348584844852101643L;
	
	private String id;

	private String from;

	private String to;
	
	private String message;
	
	private String msgType;

	private String entryDatetime;
	
	private String homeAcctFrom;
	
	private String homeAcctTo;
	
	private String nickNameTo;
	
	private Long homeAcctNoFrom;
	
	private Long personHeaderPhotoFrom;
	
	private String nickname;

	private String send_from;
	
	private String sendstatus;

	private String clientMsgId; //App 端的消息唯一标识
	
	private String dirTag; //消息传输方向

	private Date createDateTime;
	
	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escape(String value) {
		// Null comes back as null. Any other value has each single quote doubled; for example,
		// it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds the statement by appending values in the same order as the column list, so a new
	 * column must go at the same position in both. Only eight fields are written, and
	 * entryDatetime fills the createtime column. Nickname, sendstatus, clientMsgId, dirTag,
	 * createDateTime and the remaining fields are left out of the statement.
	 */
	public String toInsertTempTableSql() {
		String str = "INSERT INTO temp_message (id, home_acct_from, fromuser, home_acct_to, touser, message, message_type,  createtime   ) VALUES (";
		
		// A null field appends the Java text null with no quotes, which SQL reads as NULL. A field
		// that is set is escaped and wrapped in single quotes, so id abc gives 'abc'.
		str += (id == null ? null : "'" + escape(id) + "'");
		str += ",";
		str += (homeAcctFrom == null ? null : "'" + escape(homeAcctFrom) + "'");
		str += ",";
		// Unlike the fields around it, from has no null test and is always written inside quotes,
		// so it never appears as a bare SQL NULL; to on the line below works the same way.
		str += "'" + escape(from) + "'";
		str += ",";
		str += (homeAcctTo == null ? null : "'" + escape(homeAcctTo) + "'");
		str += ",";
		str += "'" + escape(to) + "'";
		str += ",";
		str += (message == null ? null : "'" + escape(message) + "'");
		str += ",";
		str += (msgType == null ? null : "'" + escape(msgType) + "'");
		str += ",";
		str += (entryDatetime == null ? null : "'" + escape(entryDatetime) + "'");
		
		// The closing parenthesis ends the VALUES list, and no semicolon is added.
		str += ")";
		
		return str;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSend_from() {
		return send_from;
	}

	public void setSend_from(String send_from) {
		this.send_from = send_from;
	}
	
	public String getEntryDatetime() {
		return entryDatetime;
	}
	public void setEntryDatetime(String entryDatetime) {
		this.entryDatetime = entryDatetime;
	}

	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}

	public String getHomeAcctFrom() {
		return homeAcctFrom;
	}

	public void setHomeAcctFrom(String homeAcctFrom) {
		this.homeAcctFrom = homeAcctFrom;
	}

	public String getHomeAcctTo() {
		return homeAcctTo;
	}

	public void setHomeAcctTo(String homeAcctTo) {
		this.homeAcctTo = homeAcctTo;
	}

	public String getNickNameTo() {
		return nickNameTo;
	}

	public void setNickNameTo(String nickNameTo) {
		this.nickNameTo = nickNameTo;
	}

	public Long getHomeAcctNoFrom() {
		return homeAcctNoFrom;
	}

	public void setHomeAcctNoFrom(Long homeAcctNoFrom) {
		this.homeAcctNoFrom = homeAcctNoFrom;
	}

	public Long getPersonHeaderPhotoFrom() {
		return personHeaderPhotoFrom;
	}

	public void setPersonHeaderPhotoFrom(Long personHeaderPhotoFrom) {
		this.personHeaderPhotoFrom = personHeaderPhotoFrom;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getDirTag() {
		return dirTag;
	}

	public void setDirTag(String dirTag) {
		this.dirTag = dirTag;
	}

	public Date getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}

	public String getClientMsgId() {
		return clientMsgId;
	}

	public void setClientMsgId(String clientMsgId) {
		this.clientMsgId = clientMsgId;
	}
}
