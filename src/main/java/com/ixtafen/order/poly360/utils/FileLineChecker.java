/*
 * Reports whether a text file holds a line exactly equal to a given string. It reads the file line
 * by line in the platform default charset and stops at the first match.
 */
package com.ixtafen.order.poly360.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileLineChecker {
    public static boolean containsLine(String targetLine, String filePath) {
        File file = new File(filePath);
        // A missing file returns false without opening anything.
        if (!file.exists()) {
            return false;
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String currentLine;
            while ((currentLine = br.readLine()) != null) {
                // The comparison is exact and case-sensitive, and readLine strips line
                // terminators, so the target must not include one. A null target throws
                // NullPointerException once any line is read.
                if (targetLine.equals(currentLine)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
