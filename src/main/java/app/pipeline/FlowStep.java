package app.pipeline;

import java.util.List;

import context.Context2;

import kotlin.Pair;

import flow.FlowBase;

public interface FlowStep extends FlowBase {
    /**
     * labels and assemblerSpec are raw types, so their element types are not checked.
     */
    FlowStep derive(Context2 baseContext, List labels, Context2 engineContext, Pair assemblerSpec);
}
