package app.pipeline.stage

import core.runtime.emitters.SharedEmitter

/**
 * Abstract stage with lateinit children and a SharedEmitter named leaf; unassigned reads throw.
 */
abstract class TreeStage : Stage<Any> {
    lateinit var children: Array<Stage<Any>>
    lateinit var leaf: SharedEmitter

    abstract override suspend fun process(target: Link): Any?
}
