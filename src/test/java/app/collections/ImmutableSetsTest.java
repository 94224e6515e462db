/*
 * Plain JUnit tests, with no Robolectric runner, of ImmutableSets.ofUnique and of the
 * PayConstant.PayItem lookups by pay id and by sku.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.common.ad.googlepay.PayConstant;

import org.junit.Test;

import java.util.Set;

public class ImmutableSetsTest {

    @Test
    public void ofUniqueKeepsElementsAndRejectsDuplicatesAndNulls() {
        Set<String> set = ImmutableSets.ofUnique(new String[]{"a", "b"});
        assertEquals(Set.of("a", "b"), set);
        // The returned set is unmodifiable; a repeated element raises IllegalArgumentException and
        // a null element NullPointerException, the same as Set.of.
        assertThrows(UnsupportedOperationException.class, () -> set.add("c"));
        assertThrows(IllegalArgumentException.class, () -> ImmutableSets.ofUnique(new String[]{"a", "a"}));
        assertThrows(NullPointerException.class, () -> ImmutableSets.ofUnique(new String[]{"a", null}));
    }

    @Test
    public void payItemsAreFoundByPayIdAndSku() {
        // getItemByPayId finds AdMove by its pay id and returns null for an unknown or null id.
        assertEquals(PayConstant.PayItem.AdMove, PayConstant.PayItem.getItemByPayId("item.fkxes.removeads"));
        assertEquals(2, PayConstant.PayItem.AdMove.type);
        assertNull(PayConstant.PayItem.getItemByPayId("missing"));
        assertNull(PayConstant.PayItem.getItemByPayId(null));
        // For the known sku shown, getProductIdBySku returns that same string, and for an unknown
        // sku an empty string rather than null.
        assertEquals("item.fkxes.360coins", PayConstant.PayItem.getProductIdBySku("item.fkxes.360coins"));
        assertEquals("", PayConstant.PayItem.getProductIdBySku("missing"));
    }
}
