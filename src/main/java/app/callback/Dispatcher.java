/*
 * Declares a marker interface that adds no members to FunctionBase.
 */
package app.callback;

import function.FunctionBase;

public interface Dispatcher extends FunctionBase {
}
