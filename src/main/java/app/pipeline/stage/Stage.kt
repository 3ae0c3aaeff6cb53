package app.pipeline.stage

/**
 * A step that pushes its values into [target]; the stage classes of this package implement it.
 * The type parameter is only a tag of the values a stage deals with.
 */
interface Stage<T> {
    /**
     * The return value is separate from the values pushed into target and may be null.
     */
    suspend fun process(target: Link): Any?
}
