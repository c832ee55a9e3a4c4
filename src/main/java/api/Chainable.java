/*
 * A type whose chain method returns another Chainable.
 */
package api;

public interface Chainable
{
    Chainable chain();
}
