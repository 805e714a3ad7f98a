/*
 * Key codes the on-screen pad sends: the directions count up from 10 (UP is 11, RIGHT is 14), and
 * A to C are 21 to 23.
 */
package com.teldetia.MovingBox;

public class KeyCode {
	public static final int DIRECTIONS = 10;
	public static final int UP = DIRECTIONS+1;
	public static final int DOWN = DIRECTIONS+2;
	public static final int LEFT = DIRECTIONS+3;
	public static final int RIGHT = DIRECTIONS+4;
	public static final int A = 21;
	public static final int B = 22;
	public static final int C = 23;
}
