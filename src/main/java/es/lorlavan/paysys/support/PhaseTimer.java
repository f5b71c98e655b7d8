/*
 * Stores wall-clock timestamps for numbered phases in static fields, with one field per phase
 * code. recordPhaseOne accepts codes 1000 to 1005 and recordPhaseTwo accepts codes 2000 to 2009.
 * Each call overwrites the earlier stamp for that code, and any other code falls into the default
 * branch and changes nothing. The fields are static, so every caller in the process shares the
 * same set of timestamps.
 */
package es.lorlavan.paysys.support;

/**
 * <p>
 * Clase para registrar los tiempos de las diferentes fases.
 * </p>
 *
 */
public final class PhaseTimer {

	/**
	 * -1 means the phase has not been recorded yet; a recorded value is milliseconds since the
	 * epoch taken from System.currentTimeMillis().
	 */
	private static long phase1000Millis = -1;
	private static long phase1001Millis = -1;
	private static long phase1002Millis = -1;
	private static long phase1003Millis = -1;
	private static long phase1004Millis = -1;
	private static long phase1005Millis = -1;

	private static long phase2000Millis = -1;
	private static long phase2001Millis = -1;
	private static long phase2002Millis = -1;
	private static long phase2003Millis = -1;
	private static long phase2004Millis = -1;
	private static long phase2005Millis = -1;
	private static long phase2006Millis = -1;
	private static long phase2007Millis = -1;
	private static long phase2008Millis = -1;
	private static long phase2009Millis = -1;

	/**
	 * Handles only the 1000-series codes: called with 2003, or with any code outside 1000-1005, it
	 * matches no case and changes nothing.
	 */
	public static void recordPhaseOne(final int phase) {
		switch (phase) {
		case 1000:
			phase1000Millis = System.currentTimeMillis();
			break;

		case 1001:
			phase1001Millis = System.currentTimeMillis();
			break;

		case 1002:
			phase1002Millis = System.currentTimeMillis();
			break;

		case 1003:
			phase1003Millis = System.currentTimeMillis();
			break;

		case 1004:
			phase1004Millis = System.currentTimeMillis();
			break;

		case 1005:
			phase1005Millis = System.currentTimeMillis();
			break;

		default:
			break;
		}

	}

	/**
	 * Works like recordPhaseOne for codes 2000-2009; a 1000-series code passed here is ignored.
	 */
	public static void recordPhaseTwo(final int phase) {
		switch (phase) {
		case 2000:
			phase2000Millis = System.currentTimeMillis();
			break;
		case 2001:
			phase2001Millis = System.currentTimeMillis();
			break;
		case 2002:
			phase2002Millis = System.currentTimeMillis();
			break;
		case 2003:
			phase2003Millis = System.currentTimeMillis();
			break;
		case 2004:
			phase2004Millis = System.currentTimeMillis();
			break;
		case 2005:
			phase2005Millis = System.currentTimeMillis();
			break;
		case 2006:
			phase2006Millis = System.currentTimeMillis();
			break;
		case 2007:
			phase2007Millis = System.currentTimeMillis();
			break;
		case 2008:
			phase2008Millis = System.currentTimeMillis();
			break;
		case 2009:
			phase2009Millis = System.currentTimeMillis();
			break;

		default:
			break;
		}

	}
}
