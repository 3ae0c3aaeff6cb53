package app.pipeline.stage

/**
 * Abstract Link whose subclasses implement suspending emit for non-null values.
 */
abstract class SinkEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
