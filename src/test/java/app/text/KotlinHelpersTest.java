package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.UninitializedPropertyAccessException;

import org.junit.Test;

/**
 * The rules that the app's config parsing rests on through the Kotlin helpers under short names:
 * proxy and header splitting (TunnelStarter, XrayRunner), port parsing (LocalTweakSaveListener),
 * link prefixes (ProfileSaveClickListener), Kotlin's default-argument masks and the tweak list
 * updates of TweakLoader.
 */
public class KotlinHelpersTest {

    @Test
    public void proxySplitsIntoHostAndPortAndAPortThatIsNoNumberIsNull() {
        List<String> parts = StringUtils.split("proxy.example:8080", new String[]{":"});
        assertEquals(Arrays.asList("proxy.example", "8080"), parts);
        assertEquals(Integer.valueOf(8080), IntParser.toIntOrNull(parts.get(1)));
        assertEquals(Arrays.asList("proxy.example"), StringUtils.split("proxy.example", new String[]{":"}));
        assertNull(IntParser.toIntOrNull("80a"));
    }

    @Test
    public void substringsWithoutTheDelimiterGiveTheWholeText() {
        assertEquals("10.0.0.1", StringUtils.substringBefore("10.0.0.1:53", ":"));
        assertEquals("53", StringUtils.substringAfter("10.0.0.1:53", ":"));
        assertEquals("1.1.1.1", StringUtils.substringBefore("1.1.1.1", ":"));
        assertEquals("1.1.1.1", StringUtils.substringAfter("1.1.1.1", ":"));
    }

    @Test
    public void payloadHeaderLineSplitsAtTheFirstColonAndPlaceholdersIgnoreCase() {
        String line = StringUtils.trim("  X-Host: [HOST_PORT]:443 ").toString();
        int idx = StringUtils.indexOf(line, ':', 99, 6);
        assertEquals(6, idx);
        assertEquals("X-Host", line.substring(0, idx));
        String value = StringUtils.trim(line.substring(idx + 1)).toString();
        assertEquals("a.com:443", StringReplaceKt.replace(value, "[host_port]", "a.com", true));
        assertTrue(StringReplaceKt.startsWith("get / HTTP/1.1", "GET", true));
        assertFalse(StringReplaceKt.startsWith("get / HTTP/1.1", "GET", false));
    }

    @Test
    public void tweakCopiesLeaveTheOriginalAndMatchingEntriesAreReplaced() {
        Map<String, Object> original = new LinkedHashMap<>();
        original.put("name", "fast");
        Map copy = collections.MapCopies.toMutableMap(original);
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
