/*
 * Reads and writes whole text files as UTF-8. Both methods catch IO errors and print them, so
 * ReadFile then returns an empty string and fileSave simply returns.
 */
package cn.briberia.common.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文本文件读写（UTF-8）
 */
public class FileUtils {

    /**
     * 读取 path 目录下的 fileName，文件不存在时返回 ""
     */
    public static String ReadFile(String fileName, String path) {
        File file = new File(path, fileName);
        if (!file.exists()) {
            return "";
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            // The buffer is sized to the file's length, and readFully either fills it completely
            // or throws.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            in.close();
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 把 content 写入 path 目录下的 fileName，目录不存在时创建，文件已存在时覆盖
     */
    public static void fileSave(String fileName, String content, String path) {
        File dir = new File(path);
        // This creates any missing parent directories; its result is ignored, and a failure shows
        // up as an IOException when the file is opened.
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
