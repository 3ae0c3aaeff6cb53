package app.pipeline.stage

/**
 * Abstract Link; subclasses implement suspending emit, and null values cannot be passed.
 */
abstract class CursorEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
