package com.example.xinfengis;

import com.example.ultities.RecordParse;

import java.util.List;

/** Reads the MemInfo records (right, times) of the parent monitor right answer. */
public class MemInfoPAR extends RecordParse<MemInfo> {
	public MemInfoPAR() {
		super("MemInfo");
	}

	public List<MemInfo> getMemInfo() {
		return getRecords();
	}

	protected MemInfo newRecord() {
		return new MemInfo();
	}

	protected void setField(MemInfo record, String name, String data) {
		if (name.equals("right")) {
			record.setRight(data);
		} else if (name.equals("times")) {
			record.setTimes(data);
		}
	}
}
