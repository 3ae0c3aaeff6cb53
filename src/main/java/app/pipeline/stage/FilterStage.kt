package app.pipeline.stage

/**
 * Abstract stage; subclasses implement suspending process on a Link target, possibly returning
 * null.
 */
abstract class FilterStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
