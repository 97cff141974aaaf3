package com.example.ultities;

import com.example.entity.ChatInfo;

import java.util.List;

/** Reads the ChatInfo records of a chat history answer. */
public class ChatInfoParse extends RecordParse<ChatInfo> {
	public ChatInfoParse() {
		super("ChatInfo");
	}

	public List<ChatInfo> getchatInfos() {
		return getRecords();
	}

	protected ChatInfo newRecord() {
		return new ChatInfo();
	}

	protected void setField(ChatInfo record, String name, String data) {
		if (name.equals("sender")) {
			record.setSender(data);
		} else if (name.equals("sendernick")) {
			record.setSendernick(data);
		} else if (name.equals("message")) {
			record.setMessage(data);
		} else if (name.equals("sendtime")) {
			record.setSendtime(data);
		}
	}
}
