/*
 * Handles one incoming Kanghubang message. It reads the channel and the user's uid from the
 * message attributes, then finds or creates that channel's row in the shared conversation list
 * held by DataManager. The row gets the channel name, the text, the time and one more unread, and
 * is saved through DataBaseUtil before any listener is told. A delegate, when one is given,
 * receives the message itself; otherwise a broadcast signals that the unread count changed.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;
import android.content.Intent;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.data.AVIMKanghuBangMessage;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.patientclient.tab.message.Constants;

import java.util.List;

/**
 * 收到一条康护帮消息：新增或更新该频道的会话（未读数加1）并存入数据库，
 * 然后通知消息页；消息页不在时发送未读数变化的广播。
 */
public class KanghuBangMessageRcvProcess {

	/** 附加属性中 id 与名称之间的分隔符 */
	private static final String SEPARATOR = "↓▲";

	private Context context;
	private AVIMKanghuBangMessage message;

	public KanghuBangMessageRcvProcess(Context context, AVIMKanghuBangMessage message) {
		this.context = context;
		this.message = message;
	}

	public void process(AppApplication.MessageDelegate delegate) {
		// Both attributes hold "id↓▲name" text: toNickName gives the channel, and the first half
		// of myNickName gives the user's uid.
		String[] channel = split((String) message.getAttrs().get("toNickName"));
		String uid = split((String) message.getAttrs().get("myNickName"))[0];

		// This is DataManager's own list, so a row added here appears in the message tab without
		// another load.
		List<MessageTabListItemData> list = DataManager.getInstance().getMessagetablistIfEmptyAutoLoad(context, uid);
		MessageTabListItemData data = null;
		for (MessageTabListItemData item : list) {
			if (channel[0].equals(item.getChannelId())) {
				data = item;
				break;
			}
		}
		// All new channel rows share the Kanghubang name constant; channelId keeps them apart in
		// the loop above.
		if (data == null) {
			data = new MessageTabListItemData();
			data.setName(Constants.KANGHUBANG_FID);
			data.setChannelId(channel[0]);
			list.add(data);
		}
		data.setChannelName(channel[1]);
		data.setNickName(channel[1]);
		data.setContent(message.getText());
		data.setShowdate(message.getTimestamp());
		// Example: "3" becomes 4 and is stored back as "4"; a new row goes from its default "0" to
		// "1".
		data.setMsgnewnum(String.valueOf(Integer.valueOf(data.getMsgnewnum()) + 1));
		DataBaseUtil.updateConversation(context, data);

		// Saving happens first, so a listener that reads conversations sees the new state.
		if (delegate != null) {
			delegate.notifyRcvMsg(message);
		} else {
			context.sendBroadcast(new Intent("NUMCHANGE_PATIENT_RC_ACTION"));
		}
	}

	/** "id↓▲名称" 拆成 {id, 名称} */
	private String[] split(String value) {
		// Splits at the first separator, which must be present. Example: "12↓▲Heart" gives {"12",
		// "Heart"}.
		int i = value.indexOf(SEPARATOR);
		return new String[] { value.substring(0, i), value.substring(i + SEPARATOR.length()) };
	}
}
