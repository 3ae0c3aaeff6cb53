package core.runtime.emitters

/**
 * Emitter that picks one branch; the type of BranchStage.link.
 * Declared for the app.pipeline.stage classes, which only hold it.
 */
interface BranchEmitter
