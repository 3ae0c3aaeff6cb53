/*
 * Abstract Any? stage holding nested processors and a Transformer; both fields start null.
 */
package app.pipeline.stage

import app.runtime.functions.Transformer

abstract class ProcessorEleven : Processor<Any?> {
    @JvmField
    var flows: Array<Processor<*>>? = null

    /**
     * JvmField makes this a plain public field with no Kotlin accessor.
     */
    @JvmField
    var transform: Transformer? = null

    abstract override suspend fun process(emitter: Emitter<in Any?>)
}
