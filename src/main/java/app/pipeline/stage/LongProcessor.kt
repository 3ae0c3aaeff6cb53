/*
 * Fixes the element type to Long, so process may write to any Emitter accepting Long or a
 * supertype.
 */
package app.pipeline.stage

abstract class LongProcessor : Processor<Long> {
    abstract override suspend fun process(emitter: Emitter<in Long>)
}
