package com.example.ultities;

import com.example.entity.Payinfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the Payinfo records (VIP plans) of the pay content answer. */
public class PayParse extends DefaultHandler {
	private List<Payinfo> payinfos = null;
	private Payinfo payinfo;
	private StringBuilder text = new StringBuilder();

	public List<Payinfo> getpayparse() {
		return payinfos;
	}

	public void startDocument() throws SAXException {
		payinfos = new ArrayList<Payinfo>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (qName.equals("Payinfo")) {
			payinfo = new Payinfo();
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
		if (qName.equals("Payinfo")) {
			payinfos.add(payinfo);
			payinfo = null;
		} else if (payinfo != null) {
			if (qName.equals("payName")) {
				payinfo.setPayName(data);
			} else if (qName.equals("cash")) {
				payinfo.setCash(data);
			} else if (qName.equals("startTime")) {
				payinfo.setStartTime(data);
			} else if (qName.equals("endTime")) {
				payinfo.setEndTime(data);
			}
		}
		text.setLength(0);
	}
}
