/*
 * Declares a FlowBase subtype whose derive returns a FlowStep from two contexts, labels and a
 * Pair.
 */
package app.pipeline;

import java.util.List;

import context.ContextBase;

import kotlin.Pair;

import flow.FlowBase;

public interface FlowStep extends FlowBase {
    FlowStep derive(ContextBase baseContext, List labels, ContextBase engineContext, Pair assemblerSpec);
}
