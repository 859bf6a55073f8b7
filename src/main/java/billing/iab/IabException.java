package billing.iab;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,call {@link #getResult()}.
 */
public class IabException extends Exception {
	
  public IabResult result;

  public IabException(int response, String message) {
      this(new IabResult(response, message));
  }
  public IabException(int response, String message, Exception cause) {
      this(new IabResult(response, message), cause);
  }
  public IabException(IabResult result)
  {this(result, null);}
  /**
   * Every constructor ends here, so the exception message is always the result's message, which
   * includes the described response code.
   */
  public IabException(IabResult result, Exception cause) {
      super(result.getMessage(), cause);
      this.result = result;
  }
  /** Returns the IAB result (error) that this exception signals. */
  public IabResult getResult() { return result; }
}
