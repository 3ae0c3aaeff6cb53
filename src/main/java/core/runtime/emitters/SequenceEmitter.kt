package core.runtime.emitters

/**
 * Emitter that feeds children one after another; the type of ChainStage/GroupStage/RouteStage.link.
 * Declared for the app.pipeline.stage classes, which only hold it.
 */
interface SequenceEmitter
