package app.pipeline.stage

import core.runtime.emitters.ConcurrentEmitter

/**
 * Abstract stage holding lateinit children and a ConcurrentEmitter link; both need assignment
 * before use.
 */
abstract class SplitStage : Stage<Any> {
    lateinit var children: Array<Stage<Any>>
    lateinit var link: ConcurrentEmitter

    abstract override suspend fun process(target: Link): Any?
}
