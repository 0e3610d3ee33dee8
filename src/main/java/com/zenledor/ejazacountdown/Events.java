/*
 * Immutable value pairing an event's name with two integer dates and an integer flag.
 */
package com.zenledor.ejazacountdown;

public class Events {
	public final int gDate, hDate, isEjaza;
	public final String name;

	public Events(int gDate, int hDate, int isEjaza, String name) {
		this.gDate = gDate;
		this.hDate = hDate;
		this.isEjaza = isEjaza;
		this.name = name;
	}
}
