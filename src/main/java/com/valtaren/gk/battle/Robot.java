/*
 * Injects canned login and battle-end messages into a SocketCenter's received-message queue, so
 * they are handled as if they had arrived over the socket. Each call wraps a fixed JSON body and
 * the given match id with ProtocolObject.generateByteBuffer.
 */
package com.valtaren.gk.battle;

import com.valtaren.gk.battle.model.ProtocolObject;
import com.valtaren.gk.io.socket.SocketCenter;

import java.nio.ByteBuffer;

public class Robot {
	
	public static void login(SocketCenter center,String match_id){
		String login_msg = "{\"data\": {}, \"action\": \"login\", \"rc\": 0}";
		ByteBuffer received = ProtocolObject.generateByteBuffer(
				login_msg.getBytes(), "1", null, 0, "1",
				match_id, new byte[5]);
		center.getReceivedMsgQueue().offer(received);
	}
	public static void battleEnd(SocketCenter center,String match_id){
		// Besides the action, this body differs from the login body only by its fixed ts field.
		String login_msg = "{\"rc\":0,\"action\": \"battleend\", \"ts\": 1372848235, \"data\": {}}";
		ByteBuffer received = ProtocolObject.generateByteBuffer(
				login_msg.getBytes(), "1", null, 0, "1",
				match_id, new byte[5]);
		center.getReceivedMsgQueue().offer(received);
	}
	
}
