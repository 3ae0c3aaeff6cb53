package app.pipeline.stage

/**
 * Abstract stage; subclasses implement suspending process against a Link, result nullable.
 */
abstract class ObjectStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
