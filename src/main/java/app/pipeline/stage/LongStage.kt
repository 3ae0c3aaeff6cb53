package app.pipeline.stage

/**
 * Abstract stage; subclasses supply suspending process for a Link target, result may be null.
 */
abstract class LongStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
