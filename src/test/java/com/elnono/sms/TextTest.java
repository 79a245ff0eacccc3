/*
 * Checks text rules that hold beneath every screen: the Portuguese messages resource has every key
 * the main sources ask for by literal, and AppUtil.replace swaps every occurrence.
 */
package com.elnono.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnono.sms.util.AppUtil;
import com.elnono.sms.util.i18n.Messages;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/** Rules under every screen: each text the code asks for is in the resource; replace. */
public class TextTest {

    @Test
    public void everyKeyTheCodeAsksForIsInThePortugueseResource() throws Exception {
	Messages.setLocale("pt-BR");
	List<Path> sources;
	try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
	    sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
	}
	// Only calls with a literal key match, so a key built at run time is not checked.
	Pattern call = Pattern.compile("Messages\\.get\\(\"([^\"]+)\"\\)");
	int keys = 0;
	for (Path source : sources) {
	    Matcher m = call.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
	    while (m.find()) {
		// A lookup that gives back the key itself counts as missing.
		assertNotEquals(source + " asks for " + m.group(1), m.group(1), Messages.get(m.group(1)));
		keys++;
	    }
	}
	// Guards against a walk or pattern that finds nothing, which would otherwise pass.
	assertTrue(keys > 50);
	assertEquals("Olá!\nEstou", Messages.get("Share.By.Email.Text").substring(0, 10));
    }

    @Test
    public void replaceChangesEveryOccurrence() {
	assertEquals("a\\nb\\n\\n", AppUtil.replace("a\nb\n\n", "\n", "\\n"));
	assertEquals("xyz", AppUtil.replace("xyz", "q", "r"));
	// The replacement contains the target, and the result shows it is not searched again.
	assertEquals("bbbb", AppUtil.replace("aa", "a", "bb"));
    }
}
