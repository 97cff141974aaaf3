package com.example.xinfengis;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the MemInfo records (right, times) of the parent monitor right answer. */
public class MemInfoPAR extends DefaultHandler {
	private List<MemInfo> memInfos = null;
	private MemInfo memInfo;
	private StringBuilder text = new StringBuilder();

	public List<MemInfo> getMemInfo() {
		return memInfos;
	}

	public void startDocument() throws SAXException {
		memInfos = new ArrayList<MemInfo>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (qName.equals("MemInfo")) {
			memInfo = new MemInfo();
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
		if (qName.equals("MemInfo")) {
			memInfos.add(memInfo);
			memInfo = null;
		} else if (memInfo != null) {
			if (qName.equals("right")) {
				memInfo.setRight(data);
			} else if (qName.equals("times")) {
				memInfo.setTimes(data);
			}
		}
		text.setLength(0);
	}
}
