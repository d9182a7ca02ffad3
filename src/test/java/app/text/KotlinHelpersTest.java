package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.UninitializedPropertyAccessException;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import org.junit.Test;

/**
 * The rules that the app's config parsing rests on through the Kotlin helpers under short names:
 * the tweak list updates of TweakLoader.
 */
public class KotlinHelpersTest {

    @Test
    public void tweakCopiesLeaveTheOriginalAndMatchingEntriesAreReplaced() {
        Map<String, Object> original = new LinkedHashMap<>();
        original.put("name", "fast");
        Map copy = MapsKt.toMutableMap(original);
        copy.put("is_local", 0);
        assertFalse(original.containsKey("is_local"));

        List<Map<String, Object>> selected = new ArrayList<>();
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("name", "slow");
        selected.add(new LinkedHashMap<>(original));
        selected.add(other);
        Function1 sameName = entry -> ((Map) entry).get("name").equals(original.get("name"));
        assertTrue(collections.ListFilters.removeIf(selected, sameName));
        assertEquals(Arrays.asList(other), selected);
        assertFalse(collections.ListFilters.removeIf(selected, sameName));
    }
}
