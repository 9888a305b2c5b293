package ispserver;

/**
 * Starts the stand-in server once for all tests of a run.
 */
public class StandIn {

	private static boolean started = false;

	public static synchronized void start() throws Exception {
		if (!started) {
			IspServer.main(new String[0]);
			started = true;
		}
	}
}
