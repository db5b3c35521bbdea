package ObteRa;

/**
 * Receiver of parse tracing, handed to the elements that accept one.
 */
interface Tracer {
}
