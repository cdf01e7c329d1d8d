/*
 * Serializable goal values, with calories, steps and kilometres stored as strings next to an int
 * status.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class ExerciseGoal implements Serializable {

	private static final long serialVersionUID = 7704045428420726603L;
	public String calories;
	public String stepsNumber;
	public String kilometerNumber;// 公里数
	public int status;
}
