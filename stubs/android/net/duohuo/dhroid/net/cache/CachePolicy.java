// Replacement for part of the dhroid library: the cache policies a list may ask for.
package net.duohuo.dhroid.net.cache;

public enum CachePolicy {
	POLICY_NOCACHE
}
