package com.example.xinfengis;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemInfoPARTest {
	@Test
	public void readsRightAndTrialTimes() throws Exception {
		MemInfoPAR handler = new MemInfoPAR();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(
				"<r><MemInfo><right>1</right><times>3</times></MemInfo><MemInfo><right>0</right></MemInfo></r>"
						.getBytes("UTF-8")), handler);
		List<MemInfo> infos = handler.getMemInfo();
		assertEquals(2, infos.size());
		assertEquals("1 3 0 null", infos.get(0).getRight() + " " + infos.get(0).getTimes() + " "
				+ infos.get(1).getRight() + " " + infos.get(1).getTimes());
	}
}
