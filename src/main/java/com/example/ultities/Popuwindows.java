/*
 * Popup menu with take-photo, pick-photo and cancel buttons that all share one click listener from
 * the caller. It fills the width, wraps its height and takes focus. On dismiss it completes any
 * pending upload callback held by ISFirstWebviewActivity or MessageFragment with null and clears
 * it, unless is_popu_show is true, which keeps those callbacks pending.
 */
package com.example.ultities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.myis.ISFirstWebviewActivity;
import com.example.tab.MessageFragment;
import com.example.xinfengis.R;

public class Popuwindows extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;
	/**
	 * Static, so one value is shared by every popup; while true, dismissing leaves the upload
	 * callbacks untouched.
	 */
	public static boolean is_popu_show = false;

	@SuppressLint("InflateParams")
	public Popuwindows(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout size is not used; the popup's own width
		// and height set below decide its size.
		mMenuView = inflater.inflate(R.layout.getphoto, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());

		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Answering with null ends a pending file choice with no file; the field is then
				// nulled so the same callback is not answered twice.
				if (ISFirstWebviewActivity.mUploadMessage != null
						&& !is_popu_show) {
					ISFirstWebviewActivity.mUploadMessage.onReceiveValue(null);
					ISFirstWebviewActivity.mUploadMessage = null;
				}

				if (MessageFragment.mUploadMessage != null && !is_popu_show) {
					MessageFragment.mUploadMessage.onReceiveValue(null);
					MessageFragment.mUploadMessage = null;
				}
			}
		});

	}

}
