package com.example.ultities;

/** Reads the School records of the monitored schools answer (same records as SchoolListParse). */
public class MonitorSchoolListParse extends SchoolListParse {
}
