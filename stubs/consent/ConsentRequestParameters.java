/*
 * Stand-in for the consent platform's ConsentRequestParameters (see ConsentPlatform): the app sets
 * none.
 */
package consent;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
