/*
 * Holds an int value and a signature string, set once in the constructor and read only through the
 * two getters.
 */
package com.valtaren;

public class SigData {

	private int randnum;
	
	private String signature;	

	public SigData(int randnum, String signature) {
		super();
		this.randnum = randnum;
		this.signature = signature;
	}

	/**
	 * @return signature
	 */  
	public String getSignature() {
		return signature;
	}

	/**
	 * @return randnum
	 */
	public int getRandnum() {
		return randnum;
	}

}
