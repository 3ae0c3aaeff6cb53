package app.pipeline.stage

/**
 * Abstract stage whose subclasses implement suspending process, taking Link, returning nullable
 * Any.
 */
abstract class TextStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
