/*
 * Holds the four char level tags that callers pass as logType to log, and takes caught exceptions
 * through ExceptionLog.
 */
package tool.com;

public class MyLog {
	
	public static char E = 'e';
	public static char W = 'w';
	public static char D = 'd';
	public static char I = 'i';
	
	public static void log(String logStr,char logType) {
	}

	public static void ExceptionLog(Exception e) {
	}
}
