/*
 * A flow whose emission code is the stored block, run anew on each collect.
 */
package flow

public class BlockFlow<T>(val block: suspend FlowCollector<T>.() -> Unit) : AbstractFlow<T>()
