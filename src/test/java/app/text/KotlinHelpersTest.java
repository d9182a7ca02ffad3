package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.UninitializedPropertyAccessException;
import kotlin.collections.MapsKt;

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
        D1.l_2 sameName = entry -> ((Map) entry).get("name").equals(original.get("name"));
        assertTrue(collections.ListFilters.removeIf(selected, sameName));
        assertEquals(Arrays.asList(other), selected);
        assertFalse(collections.ListFilters.removeIf(selected, sameName));
    }

    @Test
    public void checksThrowWithTheNameTheCallerGives() {
        try {
            E1.e.h("dbHelper");
            fail();
        } catch (UninitializedPropertyAccessException e) {
            assertEquals("lateinit property dbHelper has not been initialized", e.getMessage());
        }
        try {
            checks.Checks.checkNotNullParameter(null, "msg");
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().contains("msg"));
        }
        assertTrue(E1.e.a(null, null));
        assertFalse(checks.Checks.areEqual("Connecté", null));
        assertTrue(E1.e.f('0', 48) == 0 && E1.e.f('+', 48) < 0);
    }
}
