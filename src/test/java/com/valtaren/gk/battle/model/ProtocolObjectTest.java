/*
 * Builds one frame with generateByteBuffer from every field at once, then reads it back with
 * createFromByteBuffer and checks that each field survives unchanged and that the leading int
 * counts the rest of the buffer.
 */
package com.valtaren.gk.battle.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/**
 * The frame format: what generateByteBuffer writes, createFromByteBuffer reads back.
 */
public class ProtocolObjectTest {

	@Test
	public void frameRoundTrips() {
		// The room id has non-ASCII characters, so its encoded byte length differs from its
		// character count.
		ByteBuffer buffer = ProtocolObject.generateByteBuffer(
				"{\"a\":1}".getBytes(), "房间1", Arrays.asList("1", "2"), 1, "2", "app", new byte[] { 1, 2, 3 });
		// The length prefix counts the bytes after it.
		assertEquals(buffer.limit() - 4, buffer.getInt(0));
		// The absolute getInt(0) leaves the buffer's position where it was, so parsing sees the
		// buffer exactly as generateByteBuffer returned it.
		ProtocolObject frame = ProtocolObject.createFromByteBuffer(buffer);
		assertArrayEquals("{\"a\":1}".getBytes(), frame.getData());
		assertEquals("房间1", frame.getRoom_id());
		assertEquals(Arrays.asList("1", "2"), frame.getReceivers());
		assertEquals(1, frame.getMsg_type());
		assertEquals("2", frame.getSender());
		assertEquals("app", frame.getAppid());
		assertArrayEquals(new byte[] { 1, 2, 3 }, frame.getSign());
	}
}
