/*
 * Declares a marker interface that adds no members to FlowRoot.
 */
package app.pipeline;

import flow.FlowRoot;

public interface FlowMarker extends FlowRoot {
}
