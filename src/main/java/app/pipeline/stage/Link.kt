package app.pipeline.stage

/**
 * Receiving end of a [Stage]: takes the non-null values the stage pushes.
 */
interface Link {
    /**
     * Typed Any, not Any?, so null can never be pushed.
     */
    suspend fun emit(value: Any)
}
