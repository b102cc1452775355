package cmn;

/**
 * Debug trace. Silent unless ENABLED is switched on here, so the console shows only the
 * program's own messages.
 */
public class D {
	public static boolean ENABLED = false;

	public static void dprint(Object o) {
		if (ENABLED) {
			System.err.println(caller() + " " + o);
		}
	}

	public static void dprint_method_start() {
		if (ENABLED) {
			System.err.println(caller() + " start");
		}
	}

	public static void dprint_method_end() {
		if (ENABLED) {
			System.err.println(caller() + " end");
		}
	}

	private static String caller() {
		StackTraceElement e = Thread.currentThread().getStackTrace()[3];
		return e.getClassName() + "." + e.getMethodName();
	}
}
