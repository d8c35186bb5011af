/*
 * Carries the settings for creating a room. They are gathered in a Builder and fixed into a
 * RoomConfig, which has no setters. Anything not set on the builder stays null, and the seat count
 * stays 0.
 */
package com.valtaren.gk.battle.model;

import com.valtaren.gk.battle.listener.RoomStatusUpdateListener;
import com.valtaren.gk.battle.listener.RoomUpdateListener;

/**
 * 创建房间的参数: the room id asked for (null for any), the seat count and the room listeners.
 * Made with {@link Builder}.
 */
public class RoomConfig {
	private RoomUpdateListener roomUpdateListener;
	private RoomStatusUpdateListener roomStatusUpdateListener;
	private String roomId;
	private int roomSeatNum;

	private RoomConfig(Builder builder) {
		this.roomUpdateListener = builder.roomUpdateListener;
		this.roomStatusUpdateListener = builder.roomStatusUpdateListener;
		this.roomId = builder.roomId;
		// Values are copied at build time, so changing the builder afterwards leaves this config
		// as it was, and one builder can make several configs.
		this.roomSeatNum = builder.roomSeatNum;
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return roomUpdateListener;
	}

	public RoomStatusUpdateListener getRoomStatusUpdateListener() {
		return roomStatusUpdateListener;
	}

	public String getRoomId() {
		return roomId;
	}

	public int getRoomSeatNum() {
		return roomSeatNum;
	}

	public static class Builder {
		private RoomUpdateListener roomUpdateListener;
		private RoomStatusUpdateListener roomStatusUpdateListener;
		private String roomId;
		private int roomSeatNum;

		/**
		 * Each setter returns the builder so calls can be chained; a second call for the same
		 * field replaces the first value.
		 */
		public Builder setRoomUpdateListener(RoomUpdateListener roomUpdateListener) {
			this.roomUpdateListener = roomUpdateListener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener roomStatusUpdateListener) {
			this.roomStatusUpdateListener = roomStatusUpdateListener;
			return this;
		}

		public Builder setRoomId(String roomId) {
			this.roomId = roomId;
			return this;
		}

		public Builder setRoomSeatNum(int roomSeatNum) {
			this.roomSeatNum = roomSeatNum;
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
