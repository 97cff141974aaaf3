package com.example.ultities;

import com.example.entity.Payinfo;

import java.util.List;

/** Reads the Payinfo records (VIP plans) of the pay content answer. */
public class PayParse extends RecordParse<Payinfo> {
	public PayParse() {
		super("Payinfo");
	}

	public List<Payinfo> getpayparse() {
		return getRecords();
	}

	protected Payinfo newRecord() {
		return new Payinfo();
	}

	protected void setField(Payinfo record, String name, String data) {
		if (name.equals("payName")) {
			record.setPayName(data);
		} else if (name.equals("cash")) {
			record.setCash(data);
		} else if (name.equals("startTime")) {
			record.setStartTime(data);
		} else if (name.equals("endTime")) {
			record.setEndTime(data);
		}
	}
}
