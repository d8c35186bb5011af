/*
 * Extends the player record with the seat a player holds in a room; Room keeps these and looks
 * them up by seat id.
 */
package com.valtaren.gk.battle.model;

/**
 * 房间中的参与者: a player in a seat.
 */
public class Participant extends Player implements Cloneable {
	private String seat_id;

	public Participant() {
	}

	/**
	 * Copies the three player fields one by one; the Player passed in is not kept.
	 */
	public Participant(Player player, String seat_id) {
		setNickname(player.getNickname());
		setRkUid(player.getRkUid());
		setAvatar(player.getAvatar());
		this.seat_id = seat_id;
	}

	public String getSeat_id() {
		return seat_id;
	}

	public void setSeat_id(String seat_id) {
		this.seat_id = seat_id;
	}

	@Override
	public Participant clone() {
		try {
			return (Participant) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
