package cn.ittiger.im.adapter;

import java.util.List;

import org.xutils.x;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ittiger.im.bean.Message;

import com.example.xinfengis.R;

/**
 * Stand-in for the ittiger IM library's ChatAdapter: the group chat's list, others' messages on the left and the
 * user's own on the right, each with time, nick, avatar and a text or a picture (pictures load through xutils).
 */
public class ChatAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<Message> list;

	/** bitmapUtils: the caller's xutils BitmapUtils (it passes none); pictures load through org.xutils x.image(). */
	public ChatAdapter(Context context, Object bitmapUtils, List<Message> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).isSend() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message msg = list.get(position);
		ChatViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(msg.isSend() ? R.layout.chat_messgae_item_right_layout
					: R.layout.chat_messgae_item_left_layout, parent, false);
			holder = new ChatViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_chat_msg_time);
			holder.nick = (TextView) convertView.findViewById(R.id.tv_chat_msg_username);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_chat_avatar);
			holder.text = (TextView) convertView.findViewById(R.id.tv_chat_msg_content_text);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_chat_msg_content_image);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		holder.time.setText(msg.getDatetime());
		holder.nick.setText(msg.getNickname());
		holder.avatar.setImageDrawable(null);
		if (msg.getUserPhoto() != null && msg.getUserPhoto().length() > 0) {
			x.image().bind(holder.avatar, msg.getUserPhoto());
		}
		boolean picture = msg.getType() == 1;
		holder.text.setVisibility(picture ? View.GONE : View.VISIBLE);
		holder.image.setVisibility(picture ? View.VISIBLE : View.GONE);
		if (picture) {
			holder.image.setImageDrawable(null);
			x.image().bind(holder.image, msg.getFilePath());
		} else {
			holder.text.setText(msg.getContent());
		}
		return convertView;
	}

	public static class ChatViewHolder {
		public TextView time;
		public TextView nick;
		public ImageView avatar;
		public TextView text;
		public ImageView image;
	}
}
