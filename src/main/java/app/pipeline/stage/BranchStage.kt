/*
 * Abstract stage with lateinit children and a BranchEmitter link; reading either before assignment
 * throws.
 */
package app.pipeline.stage

import core.runtime.emitters.BranchEmitter

abstract class BranchStage : Stage<Any> {
    lateinit var children: Array<Stage<Any>>
    lateinit var link: BranchEmitter

    abstract override suspend fun process(target: Link): Any?
}
