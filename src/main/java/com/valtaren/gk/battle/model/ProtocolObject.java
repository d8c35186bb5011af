/*
 * Turns a frame into bytes for the send queue, and turns bytes from the received queue back into
 * fields. generateByteBuffer measures every part first, allocates exactly that much, writes the
 * parts in the order of the layout above and flips the buffer. createFromByteBuffer reads them
 * back in the same order from the buffer's position, so the two methods must change together. Null
 * strings, null byte arrays and a null receiver list all come back as null.
 */
package com.valtaren.gk.battle.model;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 对战协议帧. One frame, as put on the send queue and read from the received queue:
 *
 * <pre>
 * int    length of what follows
 * int    msg_type        0 system (UTF-8 JSON), 1 user data
 * str    room_id
 * str    sender          seat id, or null
 * str    appid
 * int    receiver count, -1 for null (all), then that many str
 * bytes  sign
 * bytes  data
 * </pre>
 *
 * str is an int byte count then UTF-8 bytes, bytes an int count then the bytes; a count of -1
 * stands for null. All ints are 4-byte big-endian.
 */
public class ProtocolObject {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private byte[] data;
	private String room_id;
	private List<String> receivers;
	private int msg_type;
	private String sender;
	private String appid;
	private byte[] sign;

	public static ByteBuffer generateByteBuffer(byte[] data, String room_id, List<String> receivers, int msg_type,
			String sender, String appid, byte[] sign) {
		byte[] roomBytes = toBytes(room_id);
		byte[] senderBytes = toBytes(sender);
		byte[] appidBytes = toBytes(appid);
		List<byte[]> receiverBytes = new ArrayList<byte[]>();
		if (receivers != null) {
			for (String receiver : receivers)
				receiverBytes.add(toBytes(receiver));
		}

		// Counts everything after the length int: 4 for msg_type, 4 for the receiver count, and 4
		// plus the byte length for each str or bytes part. For room_id "r1", appid "a", 3 bytes of
		// data and the rest null: 4 + 6 + 4 + 5 + 4 + 4 + 7 = 34, so the buffer is 38 bytes.
		int length = 4 + sizeOf(roomBytes) + sizeOf(senderBytes) + sizeOf(appidBytes) + 4 + sizeOf(sign) + sizeOf(data);
		for (byte[] b : receiverBytes)
			length += sizeOf(b);

		ByteBuffer buffer = ByteBuffer.allocate(4 + length);
		buffer.putInt(length);
		buffer.putInt(msg_type);
		putBytes(buffer, roomBytes);
		putBytes(buffer, senderBytes);
		putBytes(buffer, appidBytes);
		// A null list writes -1 and an empty one 0; createFromByteBuffer reads these back as null
		// and as an empty list.
		buffer.putInt(receivers == null ? -1 : receiverBytes.size());
		for (byte[] b : receiverBytes)
			putBytes(buffer, b);
		putBytes(buffer, sign);
		putBytes(buffer, data);
		// Sets the limit to the bytes written and the position back to 0, so a writer sends the
		// whole frame from its start.
		buffer.flip();
		return buffer;
	}

	public static ProtocolObject createFromByteBuffer(ByteBuffer buffer) {
		ProtocolObject object = new ProtocolObject();
		// The buffer must stand at the start of a frame; the length is skipped because each part
		// carries its own count.
		buffer.getInt(); // length
		object.msg_type = buffer.getInt();
		object.room_id = toString(getBytes(buffer));
		object.sender = toString(getBytes(buffer));
		object.appid = toString(getBytes(buffer));
		int count = buffer.getInt();
		if (count >= 0) {
			object.receivers = new ArrayList<String>();
			for (int i = 0; i < count; i++)
				object.receivers.add(toString(getBytes(buffer)));
		}
		object.sign = getBytes(buffer);
		object.data = getBytes(buffer);
		return object;
	}

	private static byte[] toBytes(String s) {
		return s == null ? null : s.getBytes(UTF8);
	}

	private static String toString(byte[] b) {
		return b == null ? null : new String(b, UTF8);
	}

	private static int sizeOf(byte[] b) {
		return 4 + (b == null ? 0 : b.length);
	}

	private static void putBytes(ByteBuffer buffer, byte[] b) {
		if (b == null) {
			buffer.putInt(-1);
		} else {
			buffer.putInt(b.length);
			buffer.put(b);
		}
	}

	private static byte[] getBytes(ByteBuffer buffer) {
		int count = buffer.getInt();
		if (count < 0)
			return null;
		byte[] b = new byte[count];
		buffer.get(b);
		return b;
	}

	public byte[] getData() {
		return data;
	}

	public String getRoom_id() {
		return room_id;
	}

	public List<String> getReceivers() {
		return receivers;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public String getSender() {
		return sender;
	}

	public String getAppid() {
		return appid;
	}

	public byte[] getSign() {
		return sign;
	}
}
