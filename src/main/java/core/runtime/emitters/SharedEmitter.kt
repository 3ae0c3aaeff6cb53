package core.runtime.emitters

/**
 * Emitter shared by the leaves of a tree; the type of TreeStage.leaf.
 * Declared for the app.pipeline.stage classes, which only hold it.
 */
interface SharedEmitter
