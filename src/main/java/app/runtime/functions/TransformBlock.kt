package app.runtime.functions

/**
 * The combining function held by ProcessorFifteen.
 * Declared for the app.pipeline.stage classes, which only hold it.
 */
interface TransformBlock
