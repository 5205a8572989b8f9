package cn.briberia.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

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
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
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
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
