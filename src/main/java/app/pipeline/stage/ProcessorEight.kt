/*
 * Abstract Any? stage carrying an array of nested processors and a Transform, both starting null.
 */
package app.pipeline.stage

import app.runtime.functions.Transform

abstract class ProcessorEight : Processor<Any?> {
    /**
     * Nothing here assigns it, so it stays null until set elsewhere.
     */
    @JvmField
    var flows: Array<Processor<*>>? = null

    @JvmField
    var transform: Transform? = null

    abstract override suspend fun process(emitter: Emitter<in Any?>)
}
