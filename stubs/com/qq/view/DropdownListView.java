package com.qq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Stand-in for the DropdownListView widget: a ListView; callers use only its header refresh listener type. */
public class DropdownListView extends ListView {

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListenerHeader {
		void onRefresh();
	}
}
