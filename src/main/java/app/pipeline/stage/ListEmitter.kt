package app.pipeline.stage

/**
 * Abstract Link whose subclasses implement suspending emit taking a non-null value.
 */
abstract class ListEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
