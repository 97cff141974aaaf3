package com.example.ultities;

import com.example.entity.Phone_info;

import java.util.List;

/** Reads the Phone_info records of the service phone answer. */
public class PhoneParse extends RecordParse<Phone_info> {
	public PhoneParse() {
		super("Phone_info");
	}

	public List<Phone_info> getphoneparse() {
		return getRecords();
	}

	protected Phone_info newRecord() {
		return new Phone_info();
	}

	protected void setField(Phone_info record, String name, String data) {
		if (name.equals("phone_name")) {
			record.setPhone_name(data);
		} else if (name.equals("phone_num")) {
			record.setPhone_num(data);
		}
	}
}
