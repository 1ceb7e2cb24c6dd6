/*
 * Event carrying an int shortcut type; MY_GAMES (0) and MP_GAME_MAIN (1) name the two defined
 * values.
 */
package com.mellario.gamecenter.baseapi.event;

public class CreateShortCutEvent {

	public static final int MY_GAMES=0;
	public static final int MP_GAME_MAIN=1;
	public int type=MY_GAMES;
	public CreateShortCutEvent(int type){
		this.type=type;
	}
}
