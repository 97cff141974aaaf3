package com.example.ultities;

import static org.junit.Assert.assertEquals;

import com.example.entity.ChatInfo;
import com.example.entity.LoginInfo;
import com.example.entity.MonitorInfo;
import com.example.entity.Payinfo;
import com.example.entity.Phone_info;
import com.example.entity.School;
import com.example.xinfengis.MemInfo;
import com.example.xinfengis.MemInfoPAR;
import com.example.xinfengis.MonitorDir;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** The SOAP answers' record lists, fed to the handlers as the callers do (non namespace-aware factory). */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {
	/**
	 * The handler is returned even after a SAXException, so a test sees whatever it collected
	 * before the parse failed.
	 */
	static <H extends DefaultHandler> H parse(String out, H handler) throws Exception {
		try {
			SAXParserFactory.newInstance().newSAXParser()
					.parse(new ByteArrayInputStream(out.getBytes("UTF-8")), handler);
		} catch (SAXException e) {
			// the callers catch this and keep no list
		}
		return handler;
	}

	@Test
	public void oneRecord() throws Exception {
		List<LoginInfo> logins = parse("<LoginInfos><LoginInfo><userID>u1</userID><userName>张三</userName>"
				+ "<userType>家长</userType><userRight>1</userRight><schoolid>s1</schoolid><schoolip>http://h/isschool</schoolip>"
				+ "<settingview>1</settingview><navicolor>0x123456</navicolor><isbinding>已绑定</isbinding><dataname>d</dataname>"
				+ "</LoginInfo></LoginInfos>", new LoginInfoParse()).getloginInfos();
		assertEquals(1, logins.size());
		LoginInfo l = logins.get(0);
		// All ten fields are joined in one string, so a value read into the wrong field shows up
		// in a single diff.
		assertEquals("u1|张三|家长|1|s1|http://h/isschool|1|0x123456|已绑定|d", l.getUserID() + "|" + l.getUserName() + "|"
				+ l.getUserType() + "|" + l.getUserRight() + "|" + l.getSchoolid() + "|" + l.getSchoolip() + "|"
				+ l.getSettingview() + "|" + l.getNavicolor() + "|" + l.getIsbinding() + "|" + l.getDataname());

		Payinfo p = parse("<Payinfos><Payinfo><payName>包月</payName><cash>10</cash><startTime>2020-01-01</startTime>"
				+ "<endTime>2020-02-01</endTime></Payinfo></Payinfos>", new PayParse()).getpayparse().get(0);
		assertEquals("包月 10 2020-01-01 2020-02-01", p.getPayName() + " " + p.getCash() + " " + p.getStartTime() + " " + p.getEndTime());

		// The root element's name plays no part; only the record element is matched.
		Phone_info ph = parse("<r><Phone_info><phone_name>客服</phone_name><phone_num>123</phone_num></Phone_info></r>",
				new PhoneParse()).getphoneparse().get(0);
		assertEquals("客服 123", ph.getPhone_name() + " " + ph.getPhone_num());

		ChatInfo c = parse("<r><ChatInfo><sender>u1</sender><sendernick>张三</sendernick><message>a &amp; b</message>"
				+ "<sendtime>t1</sendtime></ChatInfo></r>", new ChatInfoParse()).getchatInfos().get(0);
		// "&amp;" must come out as "&". A SAX parser may hand the text around an entity over in
		// several characters() calls, and the handler has to join them.
		assertEquals("u1 张三 a & b t1", c.getSender() + " " + c.getSendernick() + " " + c.getMessage() + " " + c.getSendtime());

		MemInfo m = parse("<r><MemInfo><right>1</right><times>3</times></MemInfo></r>", new MemInfoPAR()).getMemInfo().get(0);
		assertEquals("1 3", m.getRight() + " " + m.getTimes());
	}

	@Test
	public void severalRecords() throws Exception {
		String schools = "<Schools><School><schoolID>1</schoolID><schoolName>一中</schoolName></School>"
				+ "<School><schoolID>2</schoolID><schoolName>二中</schoolName></School></Schools>";
		// MonitorSchoolListParse is used through the SchoolListParse type and must read the same
		// two schools.
		for (SchoolListParse handler : new SchoolListParse[] { new SchoolListParse(), new MonitorSchoolListParse() }) {
			List<School> list = parse(schools, handler).getschools();
			assertEquals(2, list.size());
			assertEquals("1一中2二中", list.get(0).getSchoolID() + list.get(0).getSchoolName()
					+ list.get(1).getSchoolID() + list.get(1).getSchoolName());
		}
		// An empty <ChatInfo/> still counts, so three elements give three entries.
		assertEquals(3, parse("<r><ChatInfo><sender>a</sender></ChatInfo><ChatInfo/><ChatInfo><sender>c</sender></ChatInfo></r>",
				new ChatInfoParse()).getchatInfos().size());
	}

	@Test
	public void camerasKeepTheirWholeTextInIndentedXml() throws Exception {
		// Indented XML puts whitespace between the elements. Each field must still keep its whole
		// text, with every "&amp;" part, not only the last chunk.
		List<MonitorInfo> m = MonitorDir.readXML(new ByteArrayInputStream(("<VideoMonitors>\n <VideoMonitor>\n  <VMID>1</VMID>"
				+ "<VMNM>一&amp;二&amp;三</VMNM><DirID>9</DirID><URL>ip=h&amp;port=1</URL><Show>0</Show>\n </VideoMonitor>\n"
				+ " <VideoMonitor><Show>1</Show></VideoMonitor>\n</VideoMonitors>").getBytes("UTF-8")));
		assertEquals("一&二&三 ip=h&port=1 0 1", m.get(0).getMonitorName() + " " + m.get(0).getMonitorUrl() + " "
				+ m.get(0).getShow() + " " + m.get(1).getShow());
	}

	@Test
	public void emptyAnswerGivesNoRecords() throws Exception {
		// "anyType{}" is not XML. The parse fails, and the list is empty rather than missing.
		assertEquals(0, parse("anyType{}", new LoginInfoParse()).getloginInfos().size());
	}
}
