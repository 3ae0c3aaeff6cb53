/*
 * Abstract base over Any?; a concrete subclass supplies the suspending emit body.
 */
package app.pipeline.stage

abstract class EmitterSeven : Emitter<Any?> {
    abstract override suspend fun emit(value: Any?)
}
