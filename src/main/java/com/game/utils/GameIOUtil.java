/*
 * Small static helpers for file and stream work: joining and splitting paths, copying or writing
 * files with cleanup on failure, recursive delete and size, and a length-prefixed binary format on
 * byte-array streams. The copy and write methods create missing parent folders through
 * createFolder and close every stream through closeQuietly. writeInt/readInt and
 * writeBytes/readBytes/writeNull are matching pairs, so data must be read back in the same order
 * and with the same methods it was written with.
 */
package com.game.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

/**
 * 文件IO的工具.
 */
public class GameIOUtil {

	/**
	 * buffer的大小
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * 永久化一个null
	 */
	private static final int NULL_MARKER = -1;
	/**
	 * 文件大小限制
	 */
	private static final long LARGE_FILE_SIZE = 8388608L;

	/**
	 * Every member is static; the private constructor keeps the class from being instantiated.
	 */
	private GameIOUtil() {
	}

	/**
	 * 连接路径
	 */
	public static String joinPath(String... paths) {
		StringBuilder sb = new StringBuilder();
		// A separator goes between two parts only when the earlier part does not already end in
		// one, and the last part is appended as is; e.g. ("a/", "b", "c.png") gives "a/b/c.png" on
		// Android. At least one path is required, because the last element is always read.
		for (int i = 0; i < paths.length - 1; i++) {
			sb.append(paths[i]);
			if (!endsWithSeparator(paths[i])) {
				sb.append(File.separator);
			}
		}
		sb.append(paths[paths.length - 1]);
		return sb.toString();
	}

	/**
	 * Both forward and backward slashes count as a trailing separator.
	 */
	private static boolean endsWithSeparator(String path) {
		return path.endsWith("/") || path.endsWith("\\");
	}

	public static String getCanonicalOrAbsolutePath(File file) {
		try {
			// Falls back to the absolute path when canonical resolution throws IOException or
			// NoSuchElementException.
			return file == null ? null : file.getCanonicalPath();
		} catch (IOException e) {
		} catch (NoSuchElementException e) {
		}
		return file.getAbsolutePath();
	}

	/**
	 * 从源文件拷贝到目标文件
	 * @param src 源文件
	 * @param dest 目标文件
	 * @throws IOException
	 */
	public static void copyFile(File src, File dest) throws IOException {
        FileInputStream srcStream;
        try {
            // The source is opened before the cleanup block, so a missing source throws a plain
            // IOException with the same message and leaves an existing dest untouched.
            srcStream = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            throw new IOException(e.getMessage());
        }

        FileOutputStream destStream = null;
        // 拷贝失败时删除目标文件
        boolean copied = false;
        try {
            File parent = dest.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                createFolder(parent);
            }
            destStream = new FileOutputStream(dest);
            byte[] buf = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = srcStream.read(buf)) > 0) {
                destStream.write(buf, 0, len);
            }
            // The flag is set only after the last chunk is written, so a failure while creating
            // folders, opening or copying deletes the partial dest in finally.
            copied = true;
        } catch (IOException e) {
        	e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(srcStream);
            closeQuietly(destStream);
            if (!copied) {
                dest.delete();
            }
        }
    }
	
	/**
	 * Takes ownership of input: the stream is read until read returns 0 or less and is closed here
	 * on success and on failure. A failed write deletes dest.
	 */
	public static void writeStreamToFile(InputStream input, File dest) throws IOException{
		FileOutputStream destStream = null;
		// 写入失败时删除目标文件
		boolean written = false;
        try {
            File parent = dest.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                createFolder(parent);
            }
            destStream = new FileOutputStream(dest);
            byte[] buf = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = input.read(buf)) > 0) {
                destStream.write(buf, 0, len);
            }
            written = true;
        } catch (IOException e) {
        	e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(input);
            closeQuietly(destStream);
            if (!written) {
                dest.delete();
            }
        }
	}

	/**
	 * 关闭某资源
	 */
	public static void closeQuietly(Closeable closable) {
        // Accepts null and ignores any IOException from close.
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException e) {
            }
        }
    }

	/**
	 * 创建文件夹
	 * @param file 文件
	 * @throws IOException
	 */
	public static void createFolder(File file) throws IOException {
        // Succeeds without doing anything when the path already exists; it throws only when mkdirs
        // reports failure.
        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("cannot create folder " + file.getAbsolutePath());
        }
    }
	
	/**
	 * 创建文件
	 * @param path 文件路径
	 * @throws IOException
	 */
	public static void createFile(String path) throws IOException{
		File newFile = new File(path);
		// 创建父目录
		File parent = newFile.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		
		// createNewFile leaves an existing file as it is.
		newFile.createNewFile();
	}

	/**
	 * 获取文件的扩展名
	 * @param filename 文件
	 */
	public static String getFileExtension(String filename) {
		String extension = null;
		int dot = filename.lastIndexOf(".");
		// Returns the text after the last dot, or null when there is no dot or the dot is the last
		// character; "a.tar.gz" gives "gz" and "name." gives null.
		if (dot != -1 && dot != (filename.length() - 1)) {
			extension = filename.substring(dot +1);
		}
		return extension;
	}

	/**
	 * 获取文件名
	 * @param filePath 文件路径
	 */
	public static String getFileName(String filePath) {
		int slash = filePath.lastIndexOf("/");
		// Keeps the part after the last "/", e.g. "x/y/a.png" gives "a.png"; a path with no slash,
		// or one ending in "/", is returned unchanged.
		if ((slash != -1) && (slash != (filePath.length() -1))) {
			filePath = filePath.substring(slash + 1);
		}
		return filePath;
	}

	/**
	 * 删除文件
	 * @param path 文件路径
	 */
	public static void deleteRecursively(String path) {
        deleteRecursively(new File(path));
    }

	/**
	 * 删除文件
	 * @param file 文件
	 */
    public static void deleteRecursively(File file) {
    	// Children are removed first, because File.delete cannot remove a directory that still has
    	// entries.
    	if (file.isDirectory()) {
    		File[] listFiles = file.listFiles();
    		for (File child : listFiles) {
    			deleteRecursively(child);
    		}
    	}
        file.delete();
    }
    
    public static void clearDirectory(String path) {
    	clearDirectory(new File(path));
    }
    
    public static void clearDirectory(File file) {
        // Deletes the contents but keeps the directory itself; a null listing (not a directory, or
        // not readable) deletes nothing.
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File child : listFiles) {
                deleteRecursively(child);
            }
        }
    }

    public static void writeInt(ByteArrayOutputStream output, int value) {
        // Little-endian, low byte first; ByteArrayOutputStream keeps only the low 8 bits of each
        // write, so 0x01020304 is written as 04 03 02 01.
        output.write(value);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    public static int readInt(ByteArrayInputStream input) {
        int ch4 = input.read();
        int ch3 = input.read();
        int ch2 = input.read();
        int ch1 = input.read();
        // The first byte read becomes the lowest byte, which reverses writeInt.
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    public static void writeBytes(ByteArrayOutputStream output, byte[] data) {
        if (data == null) {
            writeNull(output);
        } else {
            // Length prefix then raw bytes; an empty array writes a length of 0, while null writes
            // the -1 marker that readBytes turns back into null.
            writeInt(output, data.length);
            output.write(data, 0, data.length);
        }
    }

    public static byte[] readBytes(ByteArrayInputStream input) {
        int len = readInt(input);
        if (len == NULL_MARKER) {
            return null;
        } else {
            byte[] newData = new byte[len];
            input.read(newData, 0, newData.length);
            return newData;
        }
    }

    public static void writeNull(ByteArrayOutputStream output) {
        writeInt(output, NULL_MARKER);
    }
    
    public static BufferedReader openReader(File file) throws IOException {
        return new BufferedReader(new FileReader(file), BUFFER_SIZE);
    }

    /**
     * Adds up file lengths recursively, so directories count only their contents; null or missing
     * paths give 0.
     */
    public static long getTotalSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                for (File child : listFiles) {
                    size += getTotalSize(child);
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }
    
    public static boolean isLargeFile(String path) {
        // True only when the total is strictly over 8388608 bytes (8 MiB).
        return getTotalSize(new File(path)) > LARGE_FILE_SIZE;
    }
}
