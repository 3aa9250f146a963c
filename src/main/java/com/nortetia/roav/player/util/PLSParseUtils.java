package com.nortetia.roav.player.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a PLS playlist: the entries FileN=url of its [playlist] section, in file order. Other keys
 * (TitleN, LengthN, NumberOfEntries, Version) are skipped. An empty list is returned when the file
 * holds no entry; PLSMediaSource turns that into an error.
 */
public final class PLSParseUtils {

    private PLSParseUtils() {
    }

    public static List<String> parsePLS(InputStream inputStream) throws IOException {
        List<String> urls = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            int eq = line.indexOf('=');
            // eq <= 4 skips lines with no '=' and a bare "File=". The prefix match ignores case,
            // so "file1=x" counts.
            if (eq <= 4 || !line.regionMatches(true, 0, "File", 0, 4)) {
                continue;
            }
            String index = line.substring(4, eq).trim();
            // Only digits may sit between "File" and '=', so "FileName=x" is skipped. The number
            // does not set the order.
            if (index.isEmpty() || !index.chars().allMatch(Character::isDigit)) {
                continue;
            }
            String url = line.substring(eq + 1).trim();
            // A key with no value, such as "File2=", adds nothing.
            if (!url.isEmpty()) {
                urls.add(url);
            }
        }
        return urls;
    }
}
