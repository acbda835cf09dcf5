package com.ralmebex.jupiler.taps;

/**
 * Klasa reprezentuje pojedynczy dotyk.
 * Przechowuje w sobie czas dotyku oraz ilość dotyków podczas jednego zdarzenia typu dotyk.
 * Wykorzystana w grze do liczenia szybkości dotykania.
 * 
 */
public class Tap {
	
	// przedział czasowy brany pod uwagę przy mierzeniu szybkości
	// w grze, w milisekundach
	public static final long MEASURE_PERIOD = 1200;

	/**
	 * Taken from the wall clock when the object is constructed.
	 */
	private long tapTime = 0; // przechowuje czas w milisekundach
	private int tapCount = 0; // ilość dotyków

	/**
	 * Konstruktor klasy. Metoda zapisuje czas oraz ilość dotyków.
	 * 
	 * @param count
	 *            ilość dotyków
	 */
	public Tap(int count) {
		tapCount = count;
		tapTime = System.currentTimeMillis();
	}

	/**
	 * Metoda zwraca czas wykonania dotyku
	 * 
	 * @return czas wykonania dotyku w milisekundach
	 */
	public long getTapTime() {
		return tapTime;
	}
	
	/**
	 * Metoda zwraca ilość dotyków
	 * 
	 * @return ilość dotyków
	 */
	public int getTapCount() {
		return tapCount;
	}
	
	/**
	 *  Metoda zwraca czy dotyk jest jeszcze brany pod uwagę (nie jest starszy niż MEASURE_PERIOD)
	 * 
	 * @return <code>true</code> jeśli dotyk jeszcze liczymy, <code>false</code> jeśli nie
	 */
	public boolean isActual() {
		boolean isActual = true;
		long currentTime = System.currentTimeMillis();

		// A tap exactly MEASURE_PERIOD old still counts. Example: a tap at 10000 is actual through
		// 11200 and expires at 11201.
		if (currentTime - tapTime > MEASURE_PERIOD)
			isActual = false;

		return isActual;
	}

}
