/*
 * Keeps one user's login name and password in an app-private internal file as a single record
 * joined by "##". PBESavePsw encrypts the password with a salt from PasswordUtil and hands name,
 * ciphertext and salt to the salted saveToRom, which writes them to psw.txt. The no-argument
 * readFile splits that record and decrypts with the stored salt, and deletePSW removes the file.
 * The filename overloads use the same layout without salt or encryption.
 */
package com.fennotec.ydac.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * @描述 保存密码类
 */
public class FileService {
    public Context context;
    /**
     * Fixed name shared by the salted save, the no-argument read and deletePSW, so all three act
     * on the same file.
     */
    private String pswFileName = "psw.txt";

    public FileService(Context context) {
        this.context = context;
    }

    /**
     * 保存密码(加密)
     *
     * @param name     用户名
     * @param password 密码
     * @param salt     盐值
     * @return 是否保存成功
     */
    public boolean saveToRom(String name, String password, byte[] salt) {
        try {
            // MODE_PRIVATE replaces any earlier content, so each save leaves one record.
            FileOutputStream outStream = context.openFileOutput(pswFileName,
                    Context.MODE_PRIVATE);
            // ISO-8859-1 maps every byte value to one character, so the salt can sit in the text
            // record and be turned back into bytes with the same charset in readFile.
            String encodeSalt = new String(salt, "ISO-8859-1");
            String content = name + "##" + password + "##" + encodeSalt;
            outStream.write(content.getBytes());
            outStream.flush();
            outStream.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存密码
     *
     * @param name     用户名
     * @param password 密码
     * @param filename 文件名
     * @return 是否保存成功
     */
    public boolean saveToRom(String name, String password, String filename) {
        try {
            FileOutputStream outStream = context.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            // For name "amy" and password "x1" the file holds "amy##x1", which readFile(filename)
            // splits back into the two fields.
            String content = name + "##" + password;
            outStream.write(content.getBytes());
            outStream.flush();
            outStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取密码方法
     *
     * @return 本地缓存的密码
     */
    public Map<String, String> readFile() {
        // Stays null when the file is absent or reading fails, since the catch returns whatever
        // was built so far.
        Map<String, String> psw = null;
        try {
            FileInputStream inStream = context.openFileInput(pswFileName);
            String result = StreamToolUtil.getValue(inStream);
            String[] split = result.split("##");
            if (split.length > 0) {
                psw = new HashMap<>();
                // The third field is the salt written alongside the ciphertext, handed to decrypt
                // together with it.
                byte[] salt = split[2].getBytes("ISO-8859-1");
                psw.put("name", split[0]);
                psw.put("pass", PasswordUtil.decrypt(split[1], salt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return psw;
    }

    /**
     * 获取密码方法
     *
     * @return 本地缓存的密码
     */
    public Map<String, String> readFile(String filename) {
        Map<String, String> psw = null;
        try {
            FileInputStream inStream = context.openFileInput(filename);
            String result = StreamToolUtil.getValue(inStream);
            String[] split = result.split("##");
            if (split.length > 0) {
                psw = new HashMap<>();
                psw.put("name", split[0]);
                psw.put("pass", split[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return psw;
    }

    /**
     * @param username    用户名
     * @param password    密码
     * @param fileService 本地存储服务对象
     * @return 是否保存成功
     * @描述 基于PBE加密的密码保存
     */
    public boolean PBESavePsw(String username, String password, FileService fileService) {
        boolean flag;

        try {
            //获取随机盐值
            byte[] bytes = PasswordUtil.getSalt();
            //根据用户密码和盐值加密
            String encryptionStr = PasswordUtil.encrypt(password, bytes);

            //将用户和加密过的密码保存到本地
            fileService.saveToRom(username, encryptionStr, bytes);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * 退出登录删除密码文件
     *
     * @return 是否删除成功
     */
    public boolean deletePSW() {
        // Returns true whatever deleteFile reports, including when no psw.txt existed.
        context.deleteFile(pswFileName);
        return true;
    }
}
