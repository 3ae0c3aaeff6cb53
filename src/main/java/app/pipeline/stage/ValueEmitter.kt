package app.pipeline.stage

/**
 * Abstract Link; subclasses implement suspending emit, accepting any non-null value.
 */
abstract class ValueEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
