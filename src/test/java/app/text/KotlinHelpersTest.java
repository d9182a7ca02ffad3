package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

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
    public void indexOfHonoursStartIndexOnlyWhenTheMaskKeepsIt() {
        assertEquals(-1, K1.e.l0("a@b", '@', 2, 4));
        assertEquals(1, K1.e.l0("a@b", '@', 2, 6));
        assertEquals(-1, K1.e.l0("abc", '@', 0, 6));
    }

    @Test
    public void portRangesAndPaddedNumbersAreNoInt() {
        assertEquals(Integer.valueOf(443), K1.l_2.V("443"));
        assertNull(K1.l_2.V("1000-2000"));
        assertNull(K1.l_2.V(" 443"));
        assertTrue(K1.e.e0("1000-2000", "-", false));
    }

    @Test
    public void linkPrefixAndHostStripping() {
        assertTrue(K1.m_2.c0("VLESS://id@host:443", "vless://", true));
        assertFalse(K1.m_2.c0("VLESS://id@host:443", "vless://", false));
        String host = (String) K1.e.w0(K1.m_2.Z(K1.m_2.Z(K1.e.A0(" https://panel.example/api ").toString(),
                "http://", "", false), "https://", "", false), new String[]{"/"}).get(0);
        assertEquals("panel.example", host);
        assertTrue(K1.e.o0(" \t"));
        assertFalse(text.TextChecks.isBlank(" x "));
    }

    @Test
    public void joinUsesOnlyTheSeparatorWhenTheMaskLeavesTheRestOut() {
        assertEquals("1.1.1.1, 8.8.8.8", w1.g_2.o(Arrays.asList("1.1.1.1", "8.8.8.8"), ", ", "[", "]", null, 62));
        assertEquals("[1.1.1.1]", w1.g_2.o(Arrays.asList("1.1.1.1"), ", ", "[", "]", null, 56));
        assertEquals("", w1.g_2.o(new ArrayList<String>(), "\n", null, null, null, 62));
    }

    @Test
    public void mapOfKeepsOrderAndALaterKeyReplacesTheEarlierOne() {
        Map map = w1.r_2.d(new v1.a_2("id", 1), new v1.a_2("name", "t"), new v1.a_2("id", 2));
        assertEquals(Arrays.asList("id", "name"), new ArrayList<Object>(map.keySet()));
        assertEquals(2, map.get("id"));
        assertTrue(w1.r_2.d().isEmpty());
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
        Function1 sameName = entry -> ((Map) entry).get("name").equals(original.get("name"));
        assertTrue(collections.ListFilters.removeIf(selected, sameName));
        assertEquals(Arrays.asList(other), selected);
        assertFalse(collections.ListFilters.removeIf(selected, sameName));
    }
}
