/*
 * Declares a FunctionBase callback whose invoke takes three Objects and returns one.
 */
package app.callback;

import function.FunctionBase;

public interface TernaryInvoker extends FunctionBase {
    Object invoke(Object o1, Object o2, Object o3);
}
