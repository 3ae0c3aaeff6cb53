/*
 * Stage over Any? whose process receives an emitter able to accept nullable values.
 */
package app.pipeline.stage

abstract class ProcessorTwelve : Processor<Any?> {
    abstract override suspend fun process(emitter: Emitter<in Any?>)
}
