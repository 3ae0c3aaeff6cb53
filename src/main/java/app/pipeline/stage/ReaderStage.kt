package app.pipeline.stage

/**
 * Abstract stage requiring suspending process over a Link target, returning nullable Any.
 */
abstract class ReaderStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
