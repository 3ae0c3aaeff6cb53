package app.pipeline.stage

/**
 * Abstract stage: subclasses provide suspending process for a Link target, result possibly null.
 */
abstract class TextFilterStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
