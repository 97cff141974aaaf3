package cn.ittiger.im.bean;

import java.io.Serializable;

/**
 * Stand-in for the ittiger IM library's chat message: one line of a group chat as the chat list shows it, a text
 * (type 0) or a picture (type 1, its url in filePath), sent by this user (send) or by another.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String nickname;
	private String datetime;
	private boolean send;
	private String content;
	private String filePath;
	private String photoFile;
	private String userPhoto;
	private int loadState;
	private String senderId;

	public Message(int type, String nickname, String datetime, boolean send) {
		this.type = type;
		this.nickname = nickname;
		this.datetime = datetime;
		this.send = send;
	}

	public int getType() {
		return type;
	}

	public String getNickname() {
		return nickname;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public boolean isSend() {
		return send;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setPhotoFile(String photoFile) {
		this.photoFile = photoFile;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	/** The same message: same kind, sender, time and content. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Message)) {
			return false;
		}
		Message m = (Message) o;
		return type == m.type && send == m.send && eq(nickname, m.nickname) && eq(datetime, m.datetime)
				&& eq(content, m.content) && eq(filePath, m.filePath);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return (nickname + datetime + content).hashCode();
	}

	@Override
	public String toString() {
		return nickname + " " + datetime + ": " + content;
	}
}
