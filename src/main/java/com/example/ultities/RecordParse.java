package com.example.ultities;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the records of a school server answer: one element per record, named after the entity, whose child
 * elements are its fields. The element name is read from qName, which Android's and the JDK's parsers both fill.
 */
public abstract class RecordParse<T> extends DefaultHandler {
	private final String recordName;
	private List<T> records = null;
	private T record;
	private StringBuilder text = new StringBuilder();

	protected RecordParse(String recordName) {
		this.recordName = recordName;
	}

	protected abstract T newRecord();

	protected abstract void setField(T record, String name, String data);

	protected List<T> getRecords() {
		return records;
	}

	public void startDocument() throws SAXException {
		records = new ArrayList<T>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (qName.equals(recordName)) {
			record = newRecord();
		}
		text.setLength(0);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals(recordName)) {
			records.add(record);
			record = null;
		} else if (record != null) {
			setField(record, qName, text.toString());
		}
		text.setLength(0);
	}
}
