package com.example.ultities;

import com.example.entity.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the ChatInfo records of a chat history answer. */
public class ChatInfoParse extends DefaultHandler {
	private List<ChatInfo> chatInfos = null;
	private ChatInfo chatInfo;
	private StringBuilder text = new StringBuilder();

	public List<ChatInfo> getchatInfos() {
		return chatInfos;
	}

	public void startDocument() throws SAXException {
		chatInfos = new ArrayList<ChatInfo>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (qName.equals("ChatInfo")) {
			chatInfo = new ChatInfo();
		}
		text.setLength(0);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String data = text.toString();
		if (qName.equals("ChatInfo")) {
			chatInfos.add(chatInfo);
			chatInfo = null;
		} else if (chatInfo != null) {
			if (qName.equals("sender")) {
				chatInfo.setSender(data);
			} else if (qName.equals("sendernick")) {
				chatInfo.setSendernick(data);
			} else if (qName.equals("message")) {
				chatInfo.setMessage(data);
			} else if (qName.equals("sendtime")) {
				chatInfo.setSendtime(data);
			}
		}
		text.setLength(0);
	}
}
