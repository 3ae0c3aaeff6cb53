package app.pipeline.stage

/**
 * Abstract stage: concrete subclasses define suspending process given a Link target, nullable
 * result.
 */
abstract class ParserStage : Stage<Any> {
    abstract override suspend fun process(target: Link): Any?
}
