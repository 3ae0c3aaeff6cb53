package app.pipeline.stage

/**
 * Abstract Link; subclasses implement suspending emit, which rejects null at compile time.
 */
abstract class QueueEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
