/*
 * Builds a list of MonitorInfo objects from XML with SAX. startDocument makes a new empty list,
 * startElement opens a new monitor at each VideoMonitor element and records which tag is current,
 * characters copies text into the matching field of that monitor, and endElement adds the finished
 * monitor to the list. The list is only filled by a parse that has run through these callbacks;
 * before startDocument, getMonitors returns null.
 */
package com.example.ultities;

import android.util.Log;

import com.example.entity.MonitorInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MonitorListParse extends DefaultHandler {
	private List<MonitorInfo> monitors = null;
	private MonitorInfo currentMonitor;
	private String tagName = null;
	/**
	 * Text of every URL element inside one VideoMonitor is appended here, so URL elements "a" and
	 * "b" give "ab"; it is reset only when that VideoMonitor closes.
	 */
	private String fullURL = new String();
	/**
	 * Set to the tag of the last text chunk and cleared at every end tag, so chunks are only
	 * joined within one element.
	 */
	private String tagNamelast = null;
	/**
	 * Holds the field value after the previous chunk; the next chunk of the same tag is appended
	 * to it, so "ab" then "cd" gives "abcd".
	 */
	private String datalast;

	public List<MonitorInfo> getMonitors() {
		return monitors;
	}

	public void startDocument() throws SAXException {
		monitors = new ArrayList<MonitorInfo>();
	}

	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("VideoMonitor")) {
			currentMonitor = new MonitorInfo();
		}
		this.tagName = localName;
	}

	// Text of one element may arrive in several chunks; consecutive chunks of the same tag are joined
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// tagName is null after any end tag, so whitespace between a closing tag and the next
		// opening tag is ignored.
		if (tagName != null) {
			String data = new String(ch, start, length);
			if (tagName.equals("VMID")) {
				if (tagNamelast != null && tagNamelast.equals(tagName)) {
					currentMonitor.setMonitorID(datalast + data);
				} else {
					currentMonitor.setMonitorID(data);
				}
				tagNamelast = tagName;
				datalast = currentMonitor.getMonitorID();
				Log.e("VMID", data);
			} else if (tagName.equals("VMNM")) {
				if (tagNamelast != null && tagNamelast.equals(tagName)) {
					currentMonitor.setMonitorName(datalast + data);
				} else {
					currentMonitor.setMonitorName(data);
				}
				tagNamelast = tagName;
				datalast = currentMonitor.getMonitorName();
				Log.e("VMNM", data);
			} else if (tagName.equals("DirID")) {
				if (tagNamelast != null && tagNamelast.equals(tagName)) {
					currentMonitor.setMonitorDirID(datalast + data);
				} else {
					currentMonitor.setMonitorDirID(data);
				}
				tagNamelast = tagName;
				datalast = currentMonitor.getMonitorDirID();
			} else if (tagName.equals("Stream_url")) {
				if (tagNamelast != null && tagNamelast.equals(tagName)) {
					currentMonitor.setStreamUrl(datalast + data);
				} else {
					currentMonitor.setStreamUrl(data);
				}

				tagNamelast = tagName;
				datalast = currentMonitor.getStreamUrl();
			} else if (tagName.equals("Show")) {
				if (tagNamelast != null && tagNamelast.equals(tagName)) {
					currentMonitor.setShow(datalast + data);
				} else {
					currentMonitor.setShow(data);
				}
				tagNamelast = tagName;
				datalast = currentMonitor.getShow();
			} else if (tagName.equals("URL")) {
				fullURL += data;
				tagNamelast = tagName;
				datalast = data;
			}
		}
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// The joined URL text goes onto the monitor and fullURL is emptied so the next
		// VideoMonitor starts fresh.
		if (localName.equals("VideoMonitor")) {
			currentMonitor.setMonitorUrl(fullURL);
			fullURL = "";
			monitors.add(currentMonitor);
			currentMonitor = null;
		}
		this.tagName = null;
		tagNamelast = null;
	}

}
