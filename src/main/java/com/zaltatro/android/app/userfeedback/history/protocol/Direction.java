/*
 * Maps the two directions to integer codes: Forward is 1, Backward is 2.
 */
package com.zaltatro.android.app.userfeedback.history.protocol;

public enum Direction {
	Forward(1), 
	Backward(2);
	
	private int value;
	
	private Direction(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
}
