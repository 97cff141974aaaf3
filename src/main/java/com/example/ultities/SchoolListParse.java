package com.example.ultities;

import com.example.entity.School;

import java.util.List;

/** Reads the School records of a school list answer. */
public class SchoolListParse extends RecordParse<School> {
	public SchoolListParse() {
		super("School");
	}

	public List<School> getschools() {
		return getRecords();
	}

	protected School newRecord() {
		return new School();
	}

	protected void setField(School record, String name, String data) {
		if (name.equals("schoolID")) {
			record.setSchoolID(data);
		} else if (name.equals("schoolName")) {
			record.setSchoolName(data);
		}
	}
}
