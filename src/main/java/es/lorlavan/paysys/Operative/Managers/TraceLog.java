package es.lorlavan.paysys.Operative.Managers;

final class TraceLog
{
	private static boolean enabled = true;
	/**
	 * Writes the debug information if it is enabled. 
	 * @param tagName Tag name.
	 * @param message Debug message.
	 */
	public static void log(final String tagName, final String message)
	{
		if (TraceLog.enabled)
			es.lorlavan.paysys.support.DebugLog.info(tagName, message);
	}
}
