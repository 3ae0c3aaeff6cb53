package app.pipeline.stage

/**
 * Abstract stage: subclasses define suspending process over a Link target, result nullable.
 */
abstract class ByteStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
