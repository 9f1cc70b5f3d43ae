/*
 * Plain JUnit tests of FileHelper: byte-exact copies between streams, between File objects and
 * between path strings, and the splitting of an SQL script into statements. The temporary folder
 * gives each test fresh files.
 */
package com.soldelor.busdroid;

import com.soldelor.busdroid.SQLiteHandlers.FileHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;

/** Job 15: FileHelper's copies and its SQL script splitting. */
public class FileHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copiesStreamsAndFilesWhole() throws Exception {
        // Bytes cycle through all 256 values, so any lost, added or changed byte makes the arrays
        // differ.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileHelper.copyFile(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());

        File src = folder.newFile("a.db");
        File dst = new File(folder.getRoot(), "b.db");
        Files.write(src.toPath(), data);
        FileHelper.copyFile(src, dst);
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
        // The path-string copy must also create the target and match byte for byte.
        FileHelper.copyFile(src.getPath(), new File(folder.getRoot(), "c.db").getPath());
        assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "c.db").toPath()));
    }

    @Test
    public void splitsStatementsAndSkipsEveryKindOfComment() throws Exception {
        // Mixes line comments, one-line and multi-line block comments, brace comments on one and
        // two lines, a blank line and a statement over two lines.
        String script = "-- tabela\n"
                + "CREATE TABLE a (x INTEGER);\n"
                + "/* uma linha */\n"
                + "INSERT INTO a VALUES (1);\n"
                + "/* várias\n"
                + "   linhas */\n"
                + "{ chaves }\n"
                + "{ chaves em\n"
                + "  duas linhas }\n"
                + "\n"
                + "INSERT INTO a\n"
                + " VALUES (2);\n";
        // Statements come back without their semicolons, and the two lines of the last one are
        // trimmed and joined with nothing between them.
        assertArrayEquals(new String[]{"CREATE TABLE a (x INTEGER)", "INSERT INTO a VALUES (1)", "INSERT INTO aVALUES (2)"},
                FileHelper.parseSqlFile(new StringReader(script)));
        File file = folder.newFile("script.sql");
        Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
        // Reading from a path must give the same statements as reading from a Reader.
        assertArrayEquals(FileHelper.parseSqlFile(new StringReader(script)), FileHelper.parseSqlFile(file.getPath()));
    }
}
