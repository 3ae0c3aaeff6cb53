/*
 * Abstract Processor over Any?, so its emitter must accept any nullable value.
 */
package app.pipeline.stage

abstract class ProcessorFourteen : Processor<Any?> {
    abstract override suspend fun process(emitter: Emitter<in Any?>)
}
