package app.pipeline.stage

import core.runtime.emitters.SequenceEmitter

/**
 * Abstract stage holding lateinit children and a SequenceEmitter link; both must be assigned
 * before use.
 */
abstract class ChainStage : Stage<Any> {
    lateinit var children: Array<Stage<Any>>
    lateinit var link: SequenceEmitter

    abstract override suspend fun process(target: Link): Any?
}
