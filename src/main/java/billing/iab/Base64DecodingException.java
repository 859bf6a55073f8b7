package billing.iab;

/**
 * Thrown when Base64 decoding fails.
 */
public class Base64DecodingException extends Exception {
  /**
   * Thrown by Base64.decode; Security converts it to IllegalArgumentException or false.
   */
  public Base64DecodingException() { super(); }
  public Base64DecodingException(String str) { super(str); }
}
