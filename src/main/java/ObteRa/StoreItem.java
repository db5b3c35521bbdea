package ObteRa;

/**
 * An item of a certificate store that a queued operation acts on; the owner gives it meaning.
 */
class StoreItem {
}
