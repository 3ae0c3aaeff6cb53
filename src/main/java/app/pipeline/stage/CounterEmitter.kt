package app.pipeline.stage

/**
 * Abstract Link whose subclasses supply suspending emit for any non-null value.
 */
abstract class CounterEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
