package api;

/**
 * Carries no message or cause; only its type signals the error.
 */
public class ApiException2 extends Exception {

    public ApiException2() {
        super();
    }

}
