package app.pipeline.stage

/**
 * Abstract stage requiring subclasses to implement suspending process, returning a nullable
 * result.
 */
abstract class MergeStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
