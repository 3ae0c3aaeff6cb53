/*
 * Abstract Any? stage carrying nested processors and a Transform, both null until assigned.
 */
package app.pipeline.stage

import app.runtime.functions.Transform

abstract class ProcessorNine : Processor<Any?> {
    @JvmField
    var flows: Array<Processor<*>>? = null

    @JvmField
    var transform: Transform? = null

    abstract override suspend fun process(emitter: Emitter<in Any?>)
}
