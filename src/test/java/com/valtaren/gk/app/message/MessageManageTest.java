/*
 * Checks the unread count that the MessageManage singleton works out against a read mark. Saving a
 * list reports the count to the registered listener, setAllRead clears it, and rereading the saved
 * file works it out again. The steps depend on their order, because each save is compared with the
 * mark left by the setAllRead before it.
 */
package com.valtaren.gk.app.message;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.message.MessageResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The unread badge: messages sent after the newest one the user had when he last opened the
 * message screen, kept on disk with the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManageTest {

	/**
	 * A one-slot array so that the anonymous listener can write to it; -1 means the listener has
	 * not been called yet.
	 */
	private final int[] notified = { -1 };

	@Test
	public void unreadAreTheMessagesNewerThanTheLastOpenedList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MessageManage manage = MessageManage.getInstance();
		manage.setCallback(new MessageReceiveListener() {
			@Override
			public void onMessageReceiveListener(int num) {
				notified[0] = num;
			}
		});

		// No read mark exists yet, so both messages, 200 and 100, count and the listener gets 2.
		manage.saveListToJsonToSD(context, messages(200, 100));
		assertEquals(2, notified[0]);

		// Moves the mark to the newest message, 200, so nothing counts as new.
		manage.setAllRead(context);
		assertEquals(0, manage.getNewCount());

		// Against the mark of 200, only the message at 300 is newer, so the listener gets 1.
		manage.saveListToJsonToSD(context, messages(300, 200, 100));
		assertEquals(1, notified[0]);

		// Loading the saved list again gives the same count of 1, which shows that the mark is
		// kept as well.
		manage.readSDToList(context);
		assertEquals(1, manage.getNewCount());
	}

	/**
	 * Builds each message from only a send_time and a content string, in the order given, so the
	 * newest comes first.
	 */
	private static GacObjectList<MessageResult> messages(long... sendTimes) throws Exception {
		JSONArray array = new JSONArray();
		for (long sendTime : sendTimes) {
			array.put(new JSONObject().put("send_time", sendTime).put("message_content", "m" + sendTime));
		}
		return GacObject.Factory.createList(array, MessageResult.class);
	}
}
