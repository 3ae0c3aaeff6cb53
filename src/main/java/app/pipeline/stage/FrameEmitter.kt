package app.pipeline.stage

/**
 * Abstract Link requiring subclasses to implement suspending emit of non-null values.
 */
abstract class FrameEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
