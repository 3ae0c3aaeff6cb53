package app.pipeline.stage

import core.runtime.emitters.SequenceEmitter

/**
 * Abstract stage with lateinit children and SequenceEmitter link; unassigned access throws at
 * runtime.
 */
abstract class GroupStage : Stage<Any> {
    lateinit var children: Array<Stage<Any>>
    lateinit var link: SequenceEmitter

    abstract override suspend fun process(target: Link): Any?
}
