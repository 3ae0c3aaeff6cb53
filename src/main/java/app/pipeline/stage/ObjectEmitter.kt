package app.pipeline.stage

/**
 * Abstract Link whose subclasses implement suspending emit over non-null values of any type.
 */
abstract class ObjectEmitter : Link {
    abstract override suspend fun emit(value: Any)
}
