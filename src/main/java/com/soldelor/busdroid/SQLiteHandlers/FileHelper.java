/*
 * Copies bytes between streams or files, and splits an SQL script into separate statements. The
 * path-based copy overloads open the source and pass both files to the channel overload, which
 * moves the whole file in one transferTo call. A plain stream pair instead goes through a
 * 1024-byte buffer loop. All parseSqlFile overloads wrap their input in a BufferedReader and end
 * in one parser, which drops comment and blank lines, joins the rest and splits the result on
 * semicolons. The copy and parse methods close the streams and readers they receive.
 */
package com.soldelor.busdroid.SQLiteHandlers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;

public class FileHelper {

    /**
     * Reads until read returns -1 at end of stream. The nested finally blocks flush and close out
     * first, then close in even if flushing or closing out throws.
     */
    public static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            try {
                if (out != null) {
                    try {
                        out.flush();
                    } finally {
                        out.close();
                    }
                }
            } finally {
                if (in != null) in.close();
            }
        }
    }

    /**
     * Both arguments are a FileInputStream and a FileOutputStream, so Java binds this call to the
     * more specific channel overload, not to the buffer loop.
     */
    public static void copyFile(String src, String dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        try {
            copyFile(in, new FileOutputStream(dst));
        } finally {
            in.close();
        }
    }

    /**
     * Same binding as the String overload: the copy runs through the channel transfer.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        try {
            copyFile(in, new FileOutputStream(dst));
        } finally {
            in.close();
        }
    }

    /**
     * Transfers from position 0 for the source size measured at call time. The nested finally
     * closes the output channel even if closing the input channel throws.
     */
    public static void copyFile(FileInputStream in, FileOutputStream out) throws IOException {
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
            } finally {
                outChannel.close();
            }
        }
    }

    /**
     * FileReader decodes the file with the platform default charset.
     */
    public static String[] parseSqlFile(String sqlFile) throws IOException {
        return parseSqlFile(new BufferedReader(new FileReader(sqlFile)));
    }

    public static String[] parseSqlFile(InputStream sqlFileInputStream) throws IOException {
        return parseSqlFile(new BufferedReader(new InputStreamReader(sqlFileInputStream)));
    }

    public static String[] parseSqlFile(Reader in) throws IOException {
        return parseSqlFile(new BufferedReader(in));
    }

    public static String[] parseSqlFile(BufferedReader in) throws IOException {

        String line;
        StringBuilder buffer = new StringBuilder();

        String commentStart = null;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (commentStart == null) {
                if (line.startsWith("/*"))
                    if (!line.endsWith("*/"))
                        commentStart = "/*";
                    else
                        continue;
                else if (line.startsWith("{"))
                    if (!line.endsWith("}"))
                        commentStart = "{";
                    else
                        continue;
                else if (!line.startsWith("--") && !line.equals(""))
                    buffer.append(line);
            } else {
                if (commentStart.equals("/*") && line.endsWith("*/")) {
                    commentStart = null;
                } else if (commentStart.equals("{") && line.endsWith("}")) {
                    commentStart = null;
                }
            }
        }
        // Closing the BufferedReader also closes the reader or stream it wraps, so a caller's
        // InputStream is consumed and closed here.
        in.close();
        // split drops trailing empty strings, so "A;B;" gives ["A", "B"]. Input with no kept lines
        // gives an array holding one empty string.
        return buffer.toString().split(";");

    }

}
