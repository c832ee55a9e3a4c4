/*
 * Declares a FunctionBase callback whose invoke takes four Objects and returns one.
 */
package app.callback;

import function.FunctionBase;

public interface QuaternaryInvoker extends FunctionBase {
    Object invoke(Object o1, Object o2, Object o3, Object o4);
}
