package com.ralmebex.jupiler.taps;

import android.view.MotionEvent;

/**
 * Klasa ma za zadanie na podstawie obiektu MotionEvent rozpoznać dotyk i gracza, który go wykonał.
 *
 */
public class TapRecognizer {

	private MotionEvent event = null;
	private int height = 0;
	private int width = 0;

	/**
	 * Never changed here, so every recognized touch counts as 1.
	 */
	private int count = 1;
	/**
	 * Stays 0 unless a down event is recognized.
	 */
	private int player = 0;
	private boolean isValid = false;

	/**
	 * Konstruktor klasy ustawia podane parametry.
	 * 
	 * @param motionEvent
	 *            MotionEvent
	 * @param displayHeight
	 *            wysokość ekranu
	 * @param displayWidth
	 *            szerokość ekranu
	 */
	public TapRecognizer(MotionEvent motionEvent, int displayHeight, int displayWidth) {
		this.event = motionEvent;
		this.width = displayWidth;
		this.height = displayHeight;
	}

	/**
	 * Metoda zwraca ilość wykonanych dotyków
	 * 
	 * @return liczba dotyków
	 */
	public int getCount() {
		return this.count;
	}

	/**
	 * Metoda zwraca, kto wykonał dotyk
	 * 
	 * @return player number
	 */
	public int getPlayer() {
		return this.player;
	}

	/**
	 * Metoda zwraca true, jeśli zdarzenie jest naciśnięciem i powinno być przetworzone w logice gry.
	 * Inne zdarzenia, jak przeciąganie po ekranie, są ignorowane.
	 * 
	 * @return <code>true</code> jeśli dotyk ma być obsłużony, <code>false</code> jeśli ma być zignorowany
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Metoda rozpoznaje naciśnięcie ekranu (również kolejnym palcem) i gracza, który je wykonał.
	 * 
	 * @param lastPosition
	 *            poprzednia pozycja linii na ekranie
	 */
	public void recognize(float lastPosition) {

		int action = event.getAction();

		// The mask strips the pointer-index bits, so a second finger's down event matches
		// ACTION_POINTER_DOWN.
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();

			detectPlayer(x, y, lastPosition);
			isValid = true;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// This extracts the pointer index of the finger that went down. getX/getY take an
			// index, not a pointer id.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

			float x2 = event.getX(pointerIndex);
			float y2 = event.getY(pointerIndex);

			detectPlayer(x2, y2, lastPosition);
			isValid = true;
			break;

		// Move, up, cancel and other actions are ignored by game logic.
		default:
			isValid = false;
			break;

		}
	}

	/**
	 * Metoda na podstawie podanych współrzędnych i ostatniej pozycji linii na ekranie rozpoznaje, kto wykonał dany
	 * dotyk
	 * 
	 * @param x
	 *            współrzędna x
	 * @param y
	 *            współrzędna y
	 * @param lastPosition
	 *            ostatnia pozycja linii na ekranie
	 */
	private void detectPlayer(float x, float y, float lastPosition) {
		// Smaller y (above the line) is player 2. A touch exactly on the line goes to player 1:
		// with the line at 400, y 399.9 is player 2 and y 400 is player 1.
		if (y < lastPosition)
			player = 2;
		else
			player = 1;

	}

}
