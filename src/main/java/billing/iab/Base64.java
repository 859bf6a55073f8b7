/*
 * Decodes Base64 with the platform decoder's default flags and turns its IllegalArgumentException
 * on bad input into a checked Base64DecodingException.
 */
package billing.iab;

/**
 * Base64 decoding for Security; the decoding itself is android.util.Base64's.
 */
public class Base64 {
  public static byte[] decode(String s) throws Base64DecodingException {
      try {
          return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
      } catch (IllegalArgumentException e) {
          throw new Base64DecodingException(e.getMessage());
      }
  }
}
