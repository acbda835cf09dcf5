package com.ralmebex.jupiler.taps;

import android.view.MotionEvent;

import com.ralmebex.jupiler.sounds.SoundPlayer;

import java.util.ArrayList;

/**
 * Klasa jest odpowiedzialna za przetwarzanie dotyków na wyliczenie wartości charakterystycznych dla rozgrywki.
 *
 */
public class TapHandler {
	// minimalna szybkość (dotyki na sekundę) dla poszczególnych poziomów,
	// poniżej której szybkość gracza liczona jest jako 0
	private static final float[] MINIMUM_TPS = { 2f, 2f, 4f, 4f };

	// dzielnik różnicy szybkości graczy dla poszczególnych poziomów;
	// im większy, tym wolniej przesuwa się linia
	private static final float[] DIFFICULTY_LEVEL = { 1000f, 1250f, 1250f, 1500f };

	// czas ostatniego wywołania liczenia czasu
	private static long lastTime = 0;

	// czas trwania gry
	private static long gameTime = 0;

	// zmienna przechowuje informację, czy wstrzymać liczenie czasu (pauza gry)
	private static boolean stopTime = false;

	private float player1TPS = 0f; // miara szybkości gracza 1
	private float player2TPS = 0f; // miara szybkości gracza 2

	// przechowuje chwilowy wynik - gracza 1 i gracza 2, wartość z przedziału <0, 1>
	// 0.7 - gracz 1 ma 70%, gracz 2 odpowiednio 30%
	private float player1Score = 0.5f;
	private float player2Score = 0.5f;

	private ArrayList<Tap> player1Taps = null; // zbiór dotyków gracza 1
	private ArrayList<Tap> player2Taps = null; // zbiór dotyków gracza 2

	private int displayHeight = 0; // wysokość ekranu
	private int displayWidth = 0; // szerokość ekranu
	private int level = 0; // poziom trudności rozgrywki

	// przechowuje poprzednią pozycję linii
	private float lastPosition = 0f;

	// obsługa dźwięków w grze
	private SoundPlayer soundPlayer = null;

	/**
	 * Konstruktor klasy. Zmienne są inicjowane.
	 * 
	 * @param displayHeight
	 *            wysokość okna gry
	 * @param displayWidth
	 *            szerokość okna gry
	 * @param level
	 *            poziom trudności
	 * @param player
	 *            Instancja klasy obsługującej dźwięki
	 */
	public TapHandler(int displayHeight, int displayWidth, int level, SoundPlayer player) {
		this.player1Score = 0.5f;
		this.player2Score = 0.5f;

		this.player1TPS = 0f;
		this.player2TPS = 0f;

		this.player1Taps = new ArrayList<Tap>();
		this.player2Taps = new ArrayList<Tap>();

		// lastTime, gameTime and stopTime are static. Constructing a handler resets the game clock
		// for every instance, and pauseGame/resumeGame affect whichever game is running.
		this.lastTime = System.currentTimeMillis();
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		this.level = level;
		this.soundPlayer = player;
		this.gameTime = 0;
		this.stopTime = false;

		// The line starts mid-screen, matching the 0.5/0.5 starting scores.
		this.lastPosition = displayHeight / 2.0f;
	}

	/**
	 * Metoda obsługuje nowe naciśnięcie ekranu.
	 * W zależności od wysokości dotyku rozpoznaje, kto go wykonał.
	 * Na podstawie liczby dotyków obu graczy określa szybkość każdego z nich,
	 * a na jej podstawie przesuwa linię.
	 * 
	 * @param event
	 *            zdarzenie dotyku
	 */
	synchronized public void handleTap(MotionEvent event) {
		TapRecognizer tapRecognizer = new TapRecognizer(event, displayHeight, displayWidth);
		tapRecognizer.recognize(lastPosition);
		int player = tapRecognizer.getPlayer();
		// This runs before the validity check. For ignored events the recognizer leaves player at
		// 0, so nothing plays.
		soundPlayer.playTap(player);
		int count = tapRecognizer.getCount();

		// The order matters: the tap is added, stale taps are filtered, and speed is computed from
		// the filtered list sizes before the score moves.
		if (tapRecognizer.isValid()) {
			addTap(player, count);
			filterTaps();
			recountSpeed();
			recountScore();
		}
		// The clock advances on every event, valid or not. Time between events is added on the
		// next call.
		updateGameTime();
	}

	/**
	 * Metoda dolicza do czasu gry czas, który upłynął od ostatniego wywołania
	 */
	private void updateGameTime() {
		// While paused, lastTime stays put. resumeGame() resets it, so the paused span is never
		// added.
		if (!this.stopTime) {
			long actualTime = System.currentTimeMillis();
			long diffTime = actualTime - this.lastTime;
			this.gameTime += diffTime;
			this.lastTime = actualTime;
		}
	}

	/**
	 * Metoda zapisuje do listy dany dotyk.
	 * 
	 * @param player
	 *            numer gracza
	 * @param count
	 *            liczba dotyków do zapisania
	 */
	private void addTap(int player, int count) {
		Tap tap = new Tap(count);
		if (player == 1)
			player1Taps.add(tap);
		else if (player == 2)
			player2Taps.add(tap);
	}

	/**
	 * Metoda czyści listy dotyków z takich, które wykonane zostały zbyt dawno temu
	 */
	private void filterTaps() {

		// The lists are rebuilt instead of removing while iterating.
		ArrayList<Tap> tapListTmp = new ArrayList<Tap>();
		for (Tap tap : player1Taps) {
			if (tap.isActual())
				tapListTmp.add(tap);
		}
		player1Taps = tapListTmp;

		tapListTmp = new ArrayList<Tap>();
		for (Tap tap : player2Taps) {
			if (tap.isActual())
				tapListTmp.add(tap);
		}
		player2Taps = tapListTmp;

	}

	/**
	 * Metoda na podstawie liczby dotyków każdego z graczy oblicza ich szybkość (dotyki na sekundę)
	 */
	private void recountSpeed() {

		// Example: 3 live taps give 3 * 1000 / 1200 = 2.5 TPS, which is 0 at levels 2-3
		// (minimum 4). level must be 0-3 for these arrays.
		long period = Tap.MEASURE_PERIOD;
		player1TPS = player1Taps.size() * 1000f / period;
		
		// szybkość poniżej minimum dla poziomu nie jest liczona
		if (player1TPS < MINIMUM_TPS[level])
			player1TPS = 0f;

		player2TPS = player2Taps.size() * 1000f / period;
		// szybkość poniżej minimum dla poziomu nie jest liczona
		if (player2TPS < MINIMUM_TPS[level])
			player2TPS = 0f;
	}

	/**
	 * Metoda na podstawie obliczonych szybkości graczy przesuwa wynik
	 */
	private void recountScore() {

		// wynik gracza 1 zmienia się o różnicę szybkości podzieloną przez stałą poziomu,
		// wynik gracza 2 to dopełnienie do 1
		float tpsDiff = player1TPS - player2TPS;
		// Example: at level 0, with 6 live taps (5 TPS) against 0 TPS, the score moves from 0.5 to
		// 0.505. Clamping after the complement keeps the two scores summing to 1.
		player1Score += (1f / DIFFICULTY_LEVEL[level]) * tpsDiff;
		player2Score = 1 - player1Score;

		if (player1Score > 1f)
			player1Score = 1f;
		if (player2Score > 1f)
			player2Score = 1f;

		if (player1Score < 0f)
			player1Score = 0f;
		if (player2Score < 0f)
			player2Score = 0f;

	}

	/**
	 * Metoda zwraca pozycję linii
	 * 
	 * @return aktualna wysokość linii
	 */
	public int getLinePosition() {

		// pozycja linii liczona jest na podstawie wyniku gracza 2
		float position = displayHeight * player2Score;
		// Example: height 800 and player2Score 0.505 give 404. As player 1 gains, the line moves
		// up into player 2's half.
		position = Math.round(position);
		// zapamiętanie pozycji do rozpoznawania graczy
		lastPosition = position;
		return (int) position;

	}

	/**
	 * Metoda zwraca czas gry
	 * 
	 * @return czas gry w sekundach
	 */
	public int getGameTime() {
		// Rounds to the nearest second: 1499 ms gives 1, and 1500 ms gives 2.
		return Math.round(gameTime / 1000f);
	}

	/**
	 * Metoda obsługuje wznawianie odliczania czasu rozgrywki.
	 */
	public static void resumeGame() {
		long actualTime = System.currentTimeMillis();

		lastTime = actualTime;
		stopTime = false;
	}

	/**
	 * Metoda obsługuje wstrzymanie odliczania czasu rozgrywki.
	 */
	public static void pauseGame() {
		// The time since the last tap counts up to the pause.
		if (!stopTime) gameTime += System.currentTimeMillis() - lastTime;
		stopTime = true;
	}
}
