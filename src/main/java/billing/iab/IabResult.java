package billing.iab;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getMessage()}. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
	
  public int responseCode;
  public String message;
  public IabResult(int r, String message) {
      this.responseCode = r;
      // A null or blank message falls back to the code's description alone; otherwise the
      // description is appended in parentheses.
      if (message == null || message.trim().length() == 0) 
      {this.message = ResponseCodes.describe(r); }
      else {this.message = message + " (response: " + ResponseCodes.describe(r) + ")";}
  }
  public String getMessage() { return message; }
  public boolean isFailure() { return !isSuccess(); }
  /**
   * Only response code 0 is success; every other code is a failure.
   */
  public boolean isSuccess() {return responseCode == 0;}
  @Override
  public String toString() {return "IabResult: " + getMessage();}
}
