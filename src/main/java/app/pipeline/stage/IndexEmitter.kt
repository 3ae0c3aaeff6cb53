package app.pipeline.stage

/**
 * Abstract Link; concrete subclasses provide suspending emit, accepting any non-null value.
 */
abstract class IndexEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
