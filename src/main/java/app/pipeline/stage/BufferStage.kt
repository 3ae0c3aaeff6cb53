package app.pipeline.stage

/**
 * Abstract stage: subclasses implement suspending process, taking a Link target, returning
 * nullable result.
 */
abstract class BufferStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
