package com.example.ultities;

import com.example.entity.Phone_info;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the Phone_info records of the service phone answer. */
public class PhoneParse extends DefaultHandler {
	private List<Phone_info> phoneinfos = null;
	private Phone_info phoneinfo;
	private StringBuilder text = new StringBuilder();

	public List<Phone_info> getphoneparse() {
		return phoneinfos;
	}

	public void startDocument() throws SAXException {
		phoneinfos = new ArrayList<Phone_info>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (qName.equals("Phone_info")) {
			phoneinfo = new Phone_info();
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
		if (qName.equals("Phone_info")) {
			phoneinfos.add(phoneinfo);
			phoneinfo = null;
		} else if (phoneinfo != null) {
			if (qName.equals("phone_name")) {
				phoneinfo.setPhone_name(data);
			} else if (qName.equals("phone_num")) {
				phoneinfo.setPhone_num(data);
			}
		}
		text.setLength(0);
	}
}
