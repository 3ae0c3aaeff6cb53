package app.runtime.functions

/**
 * The combining function held by ProcessorSix, ProcessorEight and ProcessorNine.
 * Declared for the app.pipeline.stage classes, which only hold it.
 */
interface Transform
