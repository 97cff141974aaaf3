package com.example.ultities;

import com.example.entity.School;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the School records of a school list answer. */
public class SchoolListParse extends DefaultHandler {
	private List<School> schools = null;
	private School school;
	private StringBuilder text = new StringBuilder();

	public List<School> getschools() {
		return schools;
	}

	public void startDocument() throws SAXException {
		schools = new ArrayList<School>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (qName.equals("School")) {
			school = new School();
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
		if (qName.equals("School")) {
			schools.add(school);
			school = null;
		} else if (school != null) {
			if (qName.equals("schoolID")) {
				school.setSchoolID(data);
			} else if (qName.equals("schoolName")) {
				school.setSchoolName(data);
			}
		}
		text.setLength(0);
	}
}
