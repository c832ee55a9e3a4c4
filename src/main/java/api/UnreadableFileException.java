package api;

/**
 * The file picked for upload could not be looked up through the content resolver.
 * Carries no message or cause; only its type signals the error.
 */
public class UnreadableFileException extends Exception {

    public UnreadableFileException() {
        super();
    }

}
