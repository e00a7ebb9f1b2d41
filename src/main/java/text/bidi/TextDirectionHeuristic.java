package text.bidi;

/**
 * The type of the heuristics in {@link TextDirectionHeuristics}; they answer through TextDirectionHeuristicBase.isRtl.
 */
public interface TextDirectionHeuristic {
}
