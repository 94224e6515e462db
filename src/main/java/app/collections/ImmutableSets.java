/*
 * Builds an unmodifiable set from an array, rejecting null or duplicate elements instead of
 * silently dropping them.
 */
package app.collections;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A utility class for {@link Set Sets}.
 */
public final class ImmutableSets {

	public static <E> Set<E> ofUnique(E[] elements) {
		Set<E> els = new HashSet<>(elements.length);
		for (E element : elements) {
			
			Objects.requireNonNull(element);
			// add returns false for an element equal to one already present, so {a, b, a} fails at
			// the second a.
			if (!els.add(element)) {
				throw new IllegalArgumentException("duplicate element: " + element);
			}
		}
		return Collections.unmodifiableSet(els);
	}
}
