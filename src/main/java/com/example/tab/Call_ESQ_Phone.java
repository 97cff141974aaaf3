/*
 * Lists the support phone numbers for the school saved in preferences and lets the user call one.
 * onCreate colors the header and creates the name and number lists, then get_phone sends the
 * school ID to the getKefuPhone SOAP method. Its callback passes the reply to parseSoapObject,
 * which uses readXML to turn the XML in the out property into Phone_info items and fills the two
 * parallel lists. initdata_list then pairs those lists into rows for a SimpleAdapter, and tapping
 * a row asks for confirmation before dialing that number. Any message shown through alert closes
 * the screen when dismissed.
 */
package com.example.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.entity.Phone_info;
import com.example.ultities.PhoneParse;
import com.example.ultities.WebServiceUtils;
import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;

public class Call_ESQ_Phone extends BaseActivity {
    private SharedPreferences sharedPre;
    private SharedPreferences.Editor editor;
    private String schoolID;
    private String navicolor;
    private ListView call_esq_list;
    private TextView title;
    private ImageButton titleback;
    private LinearLayout linearLayout;
    // 获取客服电话的接口方法名
    private static final String getKefuPhone = "getKefuPhone";
    private SimpleAdapter adapter;
    /**
     * phone_name and phone_num are parallel: index i of each comes from the i-th Phone_info in
     * phone_info, so a list row, its name and its number share one index.
     */
    private ArrayList<String> phone_name = null;
    private ArrayList<String> phone_num = null;
    private ArrayList<Phone_info> phone_info = null;
    private ArrayList<Map<String, Object>> oList;
    /**
     * Index of the tapped row, stored so that the dial button's handler can read the number after
     * the dialog is shown.
     */
    private int posion;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_esq_phone_layout);
        ZhuangTaiLan.initSystemBar(this);
        // init has to come before the color step below, which uses linearLayout.
        init();
        sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sharedPre.edit();
        // Falls back to an empty string when the key is absent, and is sent as the only request
        // parameter.
        schoolID = sharedPre.getString("schoolID", "");
        navicolor = sharedPre.getString("navicolor", "");
        // A stored color such as 0xFF3366 becomes #FF3366, the form Color.parseColor accepts; with
        // no 0x prefix, including the empty default, the header uses the zhuangtailan color
        // resource.
        if (null != navicolor && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
            linearLayout.setBackgroundColor(Color.parseColor(navicolor));
        } else
            linearLayout.setBackgroundColor(getResources().getColor(
                    R.color.zhuangtailan));

        title.setText(R.string.esq_phone);
        // Both lists must exist before get_phone runs, because parseSoapObject appends to them
        // instead of creating them.
        phone_name = new ArrayList<String>();
        phone_num = new ArrayList();

        titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        get_phone();

    }

    private void init() {
        call_esq_list = (ListView) findViewById(R.id.call_esq_list);
        title = (TextView) findViewById(R.id.title);
        titleback = (ImageButton) findViewById(R.id.titleBack);
        linearLayout = (LinearLayout) findViewById(R.id.lin_pop);

    }

    public void get_phone() {
        // A LinkedHashMap keeps the SOAP arguments in insertion order; the single argument in0
        // carries the school ID.
        HashMap<String, String> locationMap = new LinkedHashMap<String, String>();
        locationMap.put("in0", schoolID);
        WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL,
                getKefuPhone, locationMap, new WebServiceUtils.WebServiceCallBack() {
                    @Override
                    public void callBack(SoapObject result) {
                        // A null or empty reply shows the failure message; otherwise the reply is
                        // parsed, and if the lists are still empty after parsing (no numbers, or a
                        // parse failure) the no-support-number message replaces the list.
                        if (result != null && !result.toString().equals("")) {
                            parseSoapObject(result);
                            if (phone_name == null
                                    || phone_name.size() == 0
                                    || phone_num == null
                                    || phone_name.size() == 0) {
                                alert(getString(R.string.setting_nokefu));
                            } else {
                                initdata_list();
                                // Each row map supplies its phone_name and phone_num values to the
                                // two TextViews of the item layout, matched by array position.
                                adapter = new SimpleAdapter(
                                        Call_ESQ_Phone.this,
                                        oList,// 数据来源
                                        R.layout.call_esq_item,//
                                        // ListItem的XML布局实现
                                        new String[] { "phone_name", "phone_num" }, //
                                        // 动态数组与ListItem对应的子项
                                        new int[] { R.id.phone_name,
                                                R.id.phone_num
                                        }); // ListItem的XML文件里面的两个TextView ID

                                call_esq_list.setAdapter(adapter);
                                call_esq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        posion = position;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                Call_ESQ_Phone.this);
                                        builder.setTitle(R.string.alert);
                                        builder.setMessage(phone_num.get(posion));
                                        builder.setNegativeButton(
                                                R.string.alert_dial,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // ACTION_CALL places the call directly instead of
                                                        // opening the dialer, which needs the call-phone
                                                        // permission.
                                                        Intent intent = new Intent(
                                                                Intent.ACTION_CALL,
                                                                Uri.parse("tel:"
                                                                        + phone_num
                                                                        .get(posion)));
                                                        startActivity(intent);
                                                    }
                                                });
                                        builder.setPositiveButton(
                                                R.string.alert_cancel,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                    }
                                                });

                                        // Not cancelable, so the dialog closes only through one of
                                        // its two buttons.
                                        builder.setCancelable(false);
                                        builder.create().show();
                                    }
                                });
                            }
                        } else {
                            alert(getString(R.string.pay_false));
                        }
                    }
                });
    }

    /**
     * Shows a modal message whose only button finishes the activity, so any error reported here
     * also leaves the screen.
     */
    public void alert(String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Call_ESQ_Phone.this);

        builder.setTitle(R.string.alert);
        builder.setMessage(info);
        builder.setNegativeButton(R.string.my_booth_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Call_ESQ_Phone.this.finish();
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    @SuppressWarnings("unchecked")
    private void parseSoapObject(SoapObject result) {
        InputStream soapStreamResult = null;

        // The XML payload arrives as the string value of the out property; ksoap2 renders an empty
        // element as anyType{}, so that value is treated like an empty string.
        String soapResult = result.getProperty("out").toString();
        if (soapResult == null || soapResult.equals("")
                || soapResult.equals("anyType{}")) {
            alert(getString(R.string.phone_esq));
        } else {
            try {
                // The string is encoded as UTF-8 bytes so that the SAX parser can read it as a
                // byte stream.
                soapStreamResult = new ByteArrayInputStream(soapResult.getBytes("UTF-8"));
                phone_info = (ArrayList<Phone_info>) readXML(soapStreamResult);
                // On a parse failure readXML returns null and the lists stay empty, which the
                // callback then reports as no support number.
                if (phone_info == null)
                    return;
                else {
                    int size = phone_info.size();
                    // For each parsed entry, the name and the number are appended at the same
                    // index, keeping the two lists aligned.
                    for (int i = 0; i < size; i++) {
                        phone_name.add(phone_info.get(i).getPhone_name());
                        phone_num.add(phone_info.get(i).getPhone_num());
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 解析XML文件
     *
     * @param inStream XML输入流
     * @return 电话信息列表，解析失败时为null
     */
    public static List<Phone_info> readXML(InputStream inStream) {
        List<Phone_info> phoneinfoList = null;
        try {
            // 实例化一个解析器工厂
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 通过解析器工厂获取一个解析器
            SAXParser saxParser;
            saxParser = spf.newSAXParser();
            // 创建一个解析xml的处理器
            PhoneParse phoneparse = new PhoneParse();
            // 解析文档
            saxParser.parse(inStream, phoneparse);
            inStream.close();
            // The handler builds the entries while parse walks the document; they are read from it
            // only after parsing finished without an exception.
            phoneinfoList = phoneparse.getphoneparse();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 解析xml过程中出现异常的话会在此返回一个null集合

        return phoneinfoList;
    }

    /**
     * Converts the parallel name and number lists into one map per row, keyed by the names the
     * adapter binds. It is called only after the callback saw non-empty lists, and it expects
     * phone_info, phone_name and phone_num to have the same length.
     */
    public void initdata_list() {

        // A fresh list on each call, so the adapter gets only the rows from this reply.
        oList = new ArrayList<Map<String, Object>>();
        Map<String, Object> oMap;
        int size = phone_info.size();
        if (phone_info == null || size == 0) {
            alert(getString(R.string.phone_esq));
        } else {
            // For example, two parsed entries give two maps, rows 0 and 1, each holding one name
            // and its matching number.
            for (int i = 0; i < size; i++) {
                oMap = new HashMap<String, Object>();
                oMap.put("phone_name", phone_name.get(i));
                oMap.put("phone_num", phone_num.get(i));
                oList.add(oMap);
            }
        }

    }
}
