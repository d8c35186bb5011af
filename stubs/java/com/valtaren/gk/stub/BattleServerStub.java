/*
 * Accepts connections on a daemon thread and gives each one a Client thread. That thread reads
 * frames with a four-byte length prefix (a zero length is skipped) and rebuilds them with
 * ProtocolObject. It then handles system JSON (type 0) or echoes user data back from every other
 * seat. Room ids come from one synchronized counter shared by all clients, so rooms are numbered
 * R1, R2 and so on. Writes lock the output stream, because playersLeave sends from the caller's
 * thread while the client's own thread may also be sending.
 */
package com.valtaren.gk.stub;

import com.valtaren.gk.battle.model.ProtocolObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the battle (socket) server, which can't be had. It listens on 127.0.0.1 and reads
 * and writes frames with the app's own ProtocolObject. It answers "login" (rc "0", or the
 * refusal set with refuseLogins) and "roomcreate": each room holds the client that asked for it
 * in seat "1" and the stand-in's own players in the other seats, so the room fills at once and the
 * client is sent a "roomupdate" naming them. User data (type 1) goes to the other seats; as the
 * stand-in plays them, each answers with the same data under its own seat id, the sender id the
 * client looks up. The signature, keep-alives, receivers and other actions are ignored.
 */
public class BattleServerStub {
	public static final String ROBOT_NICKNAME = "Robot";
	public static final String ROBOT_RK_UID_PREFIX = "robot-";

	private final ServerSocket serverSocket;
	private final List<Client> clients = new ArrayList<Client>();
	private int roomCount = 0;
	private volatile String loginRefusal;

	/** Listens on 127.0.0.1 at port (0 for any free port). */
	public BattleServerStub(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptThread = new Thread("BattleServerStub-accept") {
			@Override
			public void run() {
				try {
					while (true) {
						Client client = new Client(serverSocket.accept());
						synchronized (clients) {
							clients.add(client);
						}
						client.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** From now on logins are answered with a non-zero rc and this msg (null: accepted again). */
	public void refuseLogins(String msg) {
		loginRefusal = msg;
	}

	/** Closes every client connection; the server keeps listening. */
	public void closeConnections() {
		synchronized (clients) {
			for (Client client : clients)
				client.close();
			clients.clear();
		}
	}

	/** The stand-in's players leave every room, as an opponent who quits: a "roomupdate" naming them. */
	public void playersLeave() throws IOException, JSONException {
		synchronized (clients) {
			for (Client client : clients)
				client.playersLeave();
		}
	}

	public void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeConnections();
	}

	private synchronized String nextRoomId() {
		return "R" + (++roomCount);
	}

	private class Client extends Thread {
		private final Socket socket;
		private final DataOutputStream out;
		private String roomId;
		private String mySeat;
		/** The avatar the client logged in with; the stand-in's players show it too. */
		private String avatar = "";
		private List<String> otherSeats = new ArrayList<String>();

		Client(Socket socket) throws IOException {
			super("BattleServerStub-client");
			setDaemon(true);
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int length = in.readInt();
					if (length == 0)
						continue; // keep-alive
					ByteBuffer frame = ByteBuffer.allocate(4 + length);
					frame.putInt(length);
					in.readFully(frame.array(), 4, length);
					frame.rewind();
					ProtocolObject message = ProtocolObject.createFromByteBuffer(frame);
					if (message.getMsg_type() == 0)
						handleSystem(new JSONObject(new String(message.getData(), "UTF-8")));
					else
						relay(message);
				}
			} catch (IOException e) {
				// connection closed
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}

		private void handleSystem(JSONObject message) throws JSONException, IOException {
			String action = message.getString("action");
			JSONObject data = message.optJSONObject("data");
			if ("login".equals(action)) {
				avatar = data.optString("avatar");
				JSONObject reply = new JSONObject().put("action", "login").put("data", new JSONObject());
				if (loginRefusal == null)
					reply.put("rc", "0");
				else
					reply.put("rc", "1").put("msg", loginRefusal);
				sendSystem(reply);
			} else if ("roomcreate".equals(action)) {
				createRoom(data.getInt("seat_num"));
			}
		}

		/** Seats this client in "1" of a new room and fills the other seats itself. */
		private void createRoom(int seatNum) throws JSONException, IOException {
			roomId = nextRoomId();
			mySeat = "1";
			otherSeats = new ArrayList<String>();
			JSONArray joinPeers = new JSONArray();
			for (int i = 2; i <= seatNum; i++) {
				String seatId = String.valueOf(i);
				otherSeats.add(seatId);
				joinPeers.put(new JSONObject().put("avatar", avatar).put("nickname", ROBOT_NICKNAME)
						.put("rk_uid", ROBOT_RK_UID_PREFIX + seatId).put("seat_id", seatId));
			}
			sendSystem(new JSONObject().put("action", "roomcreate").put("rc", "0").put("data",
					new JSONObject().put("roomid", roomId).put("seat_id", mySeat).put("owner", mySeat)));
			if (joinPeers.length() > 0)
				sendSystem(new JSONObject().put("action", "roomupdate").put("data", new JSONObject().put("roomid", roomId)
						.put("joinpeers", joinPeers).put("leavepeers", new JSONArray())));
		}

		/**
		 * User data goes to the other seats. They are all the stand-in's own players, and each
		 * answers with the same data, sent under its own seat id.
		 */
		private void relay(ProtocolObject message) throws IOException {
			for (String seatId : otherSeats)
				send(message.getData(), 1, seatId);
		}

		private void sendSystem(JSONObject message) throws IOException {
			send(message.toString().getBytes("UTF-8"), 0, null);
		}

		private void send(byte[] data, int type, String sender) throws IOException {
			ByteBuffer frame = ProtocolObject.generateByteBuffer(data, roomId == null ? "1" : roomId, null, type,
					sender, "", null);
			synchronized (out) {
				out.write(frame.array(), 0, frame.limit());
				out.flush();
			}
		}

		void playersLeave() throws IOException, JSONException {
			if (roomId == null || otherSeats.isEmpty())
				return;
			sendSystem(new JSONObject().put("action", "roomupdate").put("data", new JSONObject().put("roomid", roomId)
					.put("joinpeers", new JSONArray()).put("leavepeers", new JSONArray(otherSeats))));
			otherSeats = new ArrayList<String>();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
