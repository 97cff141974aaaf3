package com.example.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xinfengis.R;

/**
 * 登录页的两段切换控件（0：快捷登录，1：学校登录）
 */
public class SegmentView extends LinearLayout {
	private TextView leftText;
	private TextView rightText;
	private onSegmentViewClickListener listener;

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftText = addSegment(context, "快捷登录", R.drawable.segment_left_background, 0);
		rightText = addSegment(context, "学校登录", R.drawable.segment_right_background, 1);
		setSelect(0);
	}

	private TextView addSegment(Context context, String text, int background, final int position) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(background);
		textView.setTextColor(getResources().getColorStateList(R.color.segment_text_color_selector));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(position);
				if (listener != null) {
					listener.onSegmentViewClick(v, position);
				}
			}
		});
		addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return textView;
	}

	public void setSelect(int position) {
		leftText.setSelected(position == 0);
		rightText.setSelected(position == 1);
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}

	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v, int position);
	}
}
