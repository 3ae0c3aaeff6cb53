package app.pipeline.stage

/**
 * Abstract stage; subclasses implement suspending process over a Link, returning nullable Any.
 */
abstract class StreamStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
