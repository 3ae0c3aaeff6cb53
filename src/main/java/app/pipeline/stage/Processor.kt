/*
 * A stage whose process pushes results into an Emitter that accepts T or any supertype of T.
 */
package app.pipeline.stage

interface Processor<T> {
    suspend fun process(emitter: Emitter<in T>)
}
