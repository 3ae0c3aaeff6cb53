package app.pipeline.stage

import core.runtime.emitters.SequenceEmitter

/**
 * Abstract stage with lateinit children and SequenceEmitter link, which throw if read before
 * assignment.
 */
abstract class RouteStage : Stage<Any> {
    lateinit var children: Array<Stage<Any>>
    lateinit var link: SequenceEmitter

    abstract override suspend fun process(target: Link): Any?
}
