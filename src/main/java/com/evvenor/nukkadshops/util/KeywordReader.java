package com.evvenor.nukkadshops.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the search keywords: one keyword per line, UTF-8. Blank lines are skipped and each line is
 * trimmed. The stream is closed after reading.
 */
public class KeywordReader {

    private final InputStream inputStream;

    public KeywordReader(InputStream aInputStream) {
        inputStream = aInputStream;
    }

    /**
     * Returns the keywords in file order. A read error ends the list at what was read so far.
     */
    public List<String> readKeywords() {
        List<String> keywords = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    keywords.add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return keywords;
    }
}
