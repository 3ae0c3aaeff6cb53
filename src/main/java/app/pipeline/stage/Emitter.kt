package app.pipeline.stage

/**
 * Receiving end of a [Processor]: takes each value of type [T] the processor pushes.
 */
interface Emitter<T> {
    /**
     * May suspend, so a processor awaiting each call is held back by its receiver.
     */
    suspend fun emit(value: T)
}
