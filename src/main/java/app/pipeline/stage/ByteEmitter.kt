package app.pipeline.stage

/**
 * Abstract Link: subclasses implement suspending emit, which accepts any non-null value.
 */
abstract class ByteEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
