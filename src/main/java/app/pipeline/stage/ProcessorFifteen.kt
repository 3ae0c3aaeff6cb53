/*
 * Abstract Any? stage with nested processors and a TransformBlock; both default to null.
 */
package app.pipeline.stage

import app.runtime.functions.TransformBlock

abstract class ProcessorFifteen : Processor<Any?> {
    /**
     * Element types are erased to star projection, so processors of different types can be mixed.
     */
    @JvmField
    var flows: Array<Processor<*>>? = null

    @JvmField
    var transform: TransformBlock? = null

    abstract override suspend fun process(emitter: Emitter<in Any?>)
}
