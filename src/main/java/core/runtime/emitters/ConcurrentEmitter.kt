package core.runtime.emitters

/**
 * Emitter that feeds children at the same time; the type of SplitStage.link.
 * Declared for the app.pipeline.stage classes, which only hold it.
 */
interface ConcurrentEmitter
