package app.pipeline.stage

/**
 * Abstract stage; subclasses define suspending process on a Link target with nullable result.
 */
abstract class TransformStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
