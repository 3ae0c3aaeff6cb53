package app.pipeline.stage

/**
 * Abstract Link; despite the name, emit takes non-null Any and suspends.
 */
abstract class NullEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
