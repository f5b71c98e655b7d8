package es.lorlavan.paysys.codec;

/**
 * Subclass of MessageEncoder with no members of its own.
 */
final class LegacyMessageEncoder extends MessageEncoder {
}
