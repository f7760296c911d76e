/*
 * Three checked exception types that carry only a message, letting callers tell database failures
 * from hashing failures and connection failures in separate catch blocks.
 */
package tool.com;

public class MyException {
	
	public static class MyDBException extends Exception {

		private static final long serialVersionUID = 1L;
		
		public MyDBException(String errStr) {
			
			super(errStr);
		}
	}
	
	public static class MyMD5Exception extends Exception {

		private static final long serialVersionUID = 1L;
		
		public MyMD5Exception(String errStr) {
			
			super(errStr);
		}
	}
	
	public static class MyConnectException extends Exception {
	
		private static final long serialVersionUID = 1L;
		
		public MyConnectException(String errStr) {
			
			super(errStr);
		}
	}
}
