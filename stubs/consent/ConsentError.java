/*
 * Stand-in for the consent platform's ConsentError (see ConsentPlatform): why a consent step
 * failed.
 */
package consent;

public class ConsentError {

    private final int errorCode;
    private final String message;

    public ConsentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
