package app.pipeline.stage

/**
 * Abstract stage typed as Stage<Int>, yet its process still returns nullable Any.
 */
abstract class IntStage : Stage<Int> {
    abstract override suspend fun process(target: Link): Any?
}
