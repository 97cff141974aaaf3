/*
 * Shows the contact screen: the header takes the color saved in preferences, the back button
 * closes the activity, and tapping the support row opens Call_ESQ_Phone, which lists and dials the
 * support numbers.
 */
package com.example.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;

public class Contact_ESQ extends BaseActivity {
    private SharedPreferences sharedPre;
    private SharedPreferences.Editor editor;
    private String navicolor;
    private TableRow contact_bt;
    private TextView title;
    private ImageButton titleback;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_esq);
        ZhuangTaiLan.initSystemBar(this);
        // init fills linearLayout, title and titleback, so it must run before the color and
        // listener code below uses them.
        init();
        sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sharedPre.edit();
        navicolor = sharedPre.getString("navicolor", "");
        // A saved value like 0x2196F3 is rewritten as #2196F3 for Color.parseColor; without the 0x
        // prefix, including the empty default, the zhuangtailan color resource is used.
        if (null != navicolor && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
            linearLayout.setBackgroundColor(Color.parseColor(navicolor));
        } else
            linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));

        title.setText(R.string.setting_contact);
        titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Looked up here rather than in init; the click only starts the phone list activity and
        // leaves this one on the back stack.
        contact_bt = (TableRow) findViewById(R.id.setting_esq);

        contact_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Contact_ESQ.this,
                        Call_ESQ_Phone.class);
                startActivity(intent);
            }
        });

    }

    private void init() {
        linearLayout = (LinearLayout) findViewById(R.id.lin_pop);
        title = (TextView) findViewById(R.id.title);
        titleback = (ImageButton) findViewById(R.id.titleBack);

    }

}
